package com.rd.model;

/**
 * 
 * 积分列表加载监听器
 * 
 */

public interface ScoreItemInfoLoadListener {
	/**
	 * Called before loading starts; the page callbacks below are documented as running on the UI
	 * main thread.
	 */
	public void onStart();

	/**
	 * 开始启动信息获取 - UI主线程
	 */
	public void onGetPageStart();

	/**
	 * 本页信息获取完毕 - UI主线程
	 */
	public void onGetPageFinish();

	/**
	 * 获取结束 - UI主线程
	 */
	public void onFinish();

	public void onError(String error);

	/**
	 * 获得一条积分信息
	 * 
	 * @param info
	 *            -积分信息
	 */
	public void onGotVideoItem(ScoreInfo info);

	/**
	 * 获得分数
	 */
	public void getScore(int score,int nextscore);

	/**
	 * 获得VIP图片
	 */
	public void getVipimg(String Vipimg);

	/**
	 * 前景贴图
	 */
	public void getVipfg(String Vipfg);

	/**
	 * 背景贴图
	 */
	public void getVipbg(String Vipbg);
}
