/*
 * Posts the client id, the secret and the token to the authorize endpoint through
 * UploadUtils.post, and passes the AuthCallback on to receive the result.
 */
package com.rd.net;

import android.content.Context;

import com.rd.http.AuthCallback;
import com.rd.http.RequestParams;

public final class OAuthClient {
	private String							clientId		= null;
	private String							clientSecret	= null;
	private String							clientToken		= null;
	private Context							context			= null;

	public OAuthClient(String id, String secret, Context context) {
		this.clientId = id;
		this.clientSecret = secret;
		this.context = context;
	}

	/**
	 * Call this before authorize; otherwise client_token is sent as null.
	 */
	public final void setClientToken(String token) {
		this.clientToken = token;
	}

	public final void authorize(final AuthCallback authback) {
		String url = "https://service.example/openapi/oauth2/authorize";

		RequestParams params = new RequestParams();
		params.put("client_id", this.clientId);
		params.put("client_secret", this.clientSecret);
		params.put("client_token", this.clientToken);

		UploadUtils.post(url, params, authback);
	}

}
