package com.rd.model;

/**
 * 
 * 视频列表加载监听器
 * 
 */

public interface VideoItemInfoLoadListener {
	public void onStart();

	/**
	 * 开始启动视频信息获取 - UI主线程
	 */
	public void onGetPageStart();

	/**
	 * 本页视频信息获取完毕 - UI主线程
	 */
	public void onGetPageFinish(boolean first);

	/**
	 * 视频…… - UI主线程
	 */
	public void onFinish();

	/**
	 * The boolean tells whether the failure hit the first page; MyVideoItems passes its firstPage
	 * flag here.
	 */
	public void onError(String error,boolean frist);

	/**
	 * 获得一个视频信息
	 * 
	 * @param info
	 *            -视频信息
	 */
	public void onGotVideoItem(IVideoItemInfo info);
	/**
	 * 视频个数
	 */
	public void onGetCount(int count);

}
