/*
 * Holds one client's id, secret and token and sends all three in a single authorize request. The
 * server's reply goes to the callback the caller passes in.
 */
package com.rd.COn;

import android.content.Context;

import com.rd.http.AuthCallback;
import com.rd.http.RequestParams;

public final class AuthClient {
	
	private String clientId = null;
	private String clientSecret = null;
	private String clientName = null;
	private String clientToken = null;
	private Context context = null;
	
	public AuthClient(String clientId, String clientSecret, Context context) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.context = context;
	}
	
	/**
	 * Call this before authorize, because authorize reads this field as it stands and it starts
	 * out null.
	 */
	public final void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}
	
	public final void authorize(AuthCallback responseHandler) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("client_id", this.clientId);
		requestParams.put("client_secret", this.clientSecret);
		requestParams.put("client_token", this.clientToken);
		UploadUtil.request("https://upload.example/openapi/oauth2/authorize", requestParams, responseHandler);
	}
	
}
