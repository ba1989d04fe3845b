package com.rd.model;

import com.rd.user.UserInfo;

/**
 * 
 * 用户信息加载监听器
 * 
 */

public interface UserInfoLoadListener {

	/**
	 * 获得用户信息
	 * 
	 * @param info
	 *            -用户信息
	 */
	public void getUser(UserInfo info, boolean isNewUser);

	/**
	 * 获取失败
	 */
	public void error();

	/**
	 * 其他登录身份信息
	 */
	public void otherdata(String otherdata);
	
	/**
	 * login返回信息
	 * 
	 */
	public void onTokenFailed();
}
