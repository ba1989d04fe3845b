/*
 * Links the logged-in local account to a third-party platform account through ShareSDK and the
 * server. bindWeibo first has the platform follow official accounts, then gathers ids, tokens and
 * expiry from the platform's local store and posts them. unbindWeibo posts only the guid, the
 * platform code and the product. Platform codes come from UserSession.platformCode, and a code of
 * -1 stops either call. The UserPrefs session state picks which official accounts to follow and is
 * sent as product.
 */
package com.rd.user;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.rd.http.RequestParams;
import com.rd.dialog.Logger2;
import com.rd.dialog.TimeUtil;
import com.rd.net2.HttpUtil;
import com.rd.net2.TextResponseHandler;

import org.apache.http.message.BasicNameValuePair;

/**
 * 本地帐号与第三方平台帐号进行互动
 * <ul>
 *     <li>用户自动关注官方微博</li>
 *     <li>关联本地用户与第三方平台帐号,或解除关联</li>
 * </ul>
 * 平台代码:
 * <ul>
 * 	   <li>1:新浪微博(SinaWeibo)</li>
 * 	   <li>2:腾讯微博(TencentWeibo)</li>
 * 	   <li>3:QQ</li>
 *     <li>4:微信</li>
 * </ul>
 */
public final class ThirdPartyBinder {

    /**
     * Called with the platform code and the raw server reply once the bind request succeeds;
     * nothing is called on failure.
     */
    public static interface BindCallback {
        void onBound(int platform, String result);
    }

    /**
     * Same contract as BindCallback, for the unbind request.
     */
    public static interface UnbindCallback {
        void onUnbound(int platform, String result);
    }

    /**
     * 用户自动关注新浪、腾讯官方微博
     *
     * @param thirdPartyPlatform 当前用户所登录第三方平台
     */
    public static void followOfficialAccounts(Platform thirdPartyPlatform) {
        String platformName = thirdPartyPlatform.getName();
        // Nothing happens unless the platform is authorized and the session state is 1 or 2; each
        // state has its own pair of account names.
        if (UserPrefs.getInstance().getSessionState() == 1
                && thirdPartyPlatform.isValid()) {
            // Only Sina Weibo and Tencent Weibo are handled; other platforms, such as QQ or
            // WeChat, fall through without any follow.
            if (platformName.equals(SinaWeibo.NAME)) {
                try {
                    // A failed follow is printed and swallowed, so it never stops the bind that
                    // calls this method.
                    thirdPartyPlatform.followFriend("示例APP");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (platformName.equals(TencentWeibo.NAME)) {
                try {
                    thirdPartyPlatform.followFriend("example_app");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (UserPrefs.getInstance().getSessionState() == 2
                && thirdPartyPlatform.isValid()) {
            if (platformName.equals(SinaWeibo.NAME)) {
                try {
                    thirdPartyPlatform.followFriend("示例视频");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (platformName.equals(TencentWeibo.NAME)) {
                try {
                    thirdPartyPlatform.followFriend("example-official");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 自动关注官方微博后,将当前登录用户与第三方平台帐号绑定
     *
     * @param thirdPartyPlatform 当前用户所登录第三方平台
     * @param callback           绑定请求成功后回调
     */
    public static void bindWeibo(final Platform thirdPartyPlatform,
                                 final BindCallback callback) {

        // The follow attempt runs before the login and validity checks below, so it can happen
        // even when no bind request is sent.
        followOfficialAccounts(thirdPartyPlatform);

        if (UserPrefs.getInstance().isLoggedIn() &&
                thirdPartyPlatform.isValid()) {
    		final int select = UserSession
                    .platformCode(thirdPartyPlatform);
            // A code of -1 means the platform has no code, and no request is made.
            if (-1 != select) {
                RequestParams params = new RequestParams();
                // Both ids start as the platform's user id; the branches below replace them for
                // Tencent Weibo and WeChat.
                String weiboUid = thirdPartyPlatform.getDb()
                        .getUserId();
                String openId = thirdPartyPlatform
                        .getDb().getUserId();
                if (TextUtils.equals(TencentWeibo.NAME, thirdPartyPlatform.getName())) {
                    // For Tencent Weibo, the stored name is sent as weibouid and the stored openid
                    // as openid.
                    weiboUid = thirdPartyPlatform.getDb().get("name");
                    openId = thirdPartyPlatform.getDb().get("openid");
                } else if (TextUtils.equals(Wechat.NAME, thirdPartyPlatform.getName())) {
                    // For WeChat, the unionid is sent as weibouid and the openid as openid.
                    openId = thirdPartyPlatform.getDb().get("openid");
                    weiboUid = thirdPartyPlatform.getDb().get("unionid");
                }
                params.put("guid",
                        UserPrefs.getInstance().getGuid());
                params.put("select", select + "");
                params.put("token", thirdPartyPlatform.getDb()
                        .getToken());
                params.put("expired",
                        TimeUtil.formatExpires(thirdPartyPlatform
                                .getDb().getExpiresTime()));
                String refreshToken = thirdPartyPlatform
                        .getDb().get("refresh_token");
                // A platform that stores no refresh token sends its access token in that place
                // instead, so the field is empty only when the token is empty too.
                if (TextUtils.isEmpty(refreshToken)) {
                    refreshToken = thirdPartyPlatform.getDb()
                            .getToken();
                }
                // Built by plain concatenation; for example, user name Ann and refresh token r1
                // give {name:Ann,refresh_token:r1}.
                params.put(
                        "extinfo",
                        "{name:"
                                + thirdPartyPlatform.getDb()
                                .getUserName()
                                + ",refresh_token:"
                                + refreshToken + "}");
                params.put("weibouid", weiboUid);
                params.put("openid", openId);
                params.put(
                        "nickname",
                        thirdPartyPlatform.getDb()
                                .getUserName());
                // Sends the current session state as a decimal string; for example, state 1 sends
                // "1".
                params.put(
                        "product",
                        Integer.toString(UserPrefs
                                .getInstance().getSessionState()));
                Logger2.log("ThirdPartyPlatformAuthUtils",
                        "bind,select:" + select);
                HttpUtil.postAsyncWithParams(
                        "http://api.example/app/openapi/user/updateuserweibo", params,
                        new TextResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                // A null callback is allowed, in which case the reply is dropped.
                                if (callback != null) {
                                    callback.onBound(select, response);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 第三方平台，解除绑定
     *
     * @param thirdPartyPlatform
     */
    public static void unbindWeibo(final Platform thirdPartyPlatform,
                                   final UnbindCallback callback) {
        // Unlike binding, this checks only the login and not whether the platform is still
        // authorized, so a platform whose authorization has lapsed can still be unbound.
        if (UserPrefs.getInstance().isLoggedIn()) {
            final int select = UserSession
                    .platformCode(thirdPartyPlatform);
            if (select != -1) {
                TextResponseHandler handler = new TextResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        if (callback != null) {
                            callback.onUnbound(select, response);
                        }
                    }
                };
                // The server identifies the binding by guid, platform code and product alone; no
                // token from the platform is sent.
                HttpUtil.postAsync("http://api.example/app/openapi/user/unbinduserweibo",
                        handler,
                        new BasicNameValuePair("guid", UserPrefs.getInstance().getGuid()),
                        new BasicNameValuePair("select", select + ""),
                        new BasicNameValuePair("product", Integer.toString(UserPrefs.getInstance().getSessionState()))
                );
            }
        }
    }
}
