/*
 * Static HTTP helpers built around two lazily created shared clients. The blocking HttpClient
 * serves post, postForm, get and isUrlReachable. The DeviceInfo object receives asynchronous posts
 * and per-Activity cancellations. Both are created on first use under the class lock and reused.
 * shutdownClients closes them and clears the fields, so the next call builds fresh ones. The
 * blocking calls log and swallow failures, returning "" or null instead of throwing.
 */
package com.rd.net2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.rd.http.AuthCallback;
import com.rd.http.DeviceInfo;
import com.rd.http.RequestParams;
import com.rd.lib.token.TokenUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Null until getHttpClient first runs, and null again after shutdownClients.
	 */
	protected static HttpClient httpClient;
	/**
	 * The object that async posts and cancelRequests are delegated to; it is recreated on demand
	 * after shutdownClients.
	 */
	protected static DeviceInfo asyncClient;

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	private static synchronized DeviceInfo getAsyncClient() {
		if (asyncClient == null) {
			asyncClient = new DeviceInfo();
		}
		return asyncClient;
	}

	/**
	 * Built once with HTTP/1.0, a UTF-8 content charset, expect-continue and the device user
	 * agent. It uses 20-second limits for waiting on a pooled connection, connecting and reading.
	 * The thread-safe connection manager lets callers on several threads share this single client.
	 */
	protected static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			final BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params, DeviceInfo.getUserAgent());
			ConnManagerParams.setTimeout(params, 20 * 1000);
			HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
			HttpConnectionParams.setSoTimeout(params, 20 * 1000);
			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Plain http is mapped to port 80 and https to 443 using the default SSL socket
			// factory.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}

	public static String post(String url, NameValuePair... params) {
		return postForm(url, false, params);
	}

	/**
	 * Sends the params as a UTF-8 form body and returns the decoded response text. When the body
	 * is empty, it returns the status code as a string if withStatusCode is true, otherwise "".
	 * Any exception gives "".
	 */
	public static String postForm(String url, boolean withStatusCode, NameValuePair... params) {
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (NameValuePair param : params) {
				nvps.add(param);
			}
			HttpEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Connection", "Keep-Alive");
			httpPost.addHeader("Accept-Encoding", "gzip");

			// The same timestamp string goes into the nbtime header and into the token
			// computation, so the two headers stay paired.
			String nbtime = Long.toString(System.currentTimeMillis());
			httpPost.addHeader("nbtime", nbtime);
			httpPost.addHeader("nbtoken", TokenUtils.createToken(nbtime));
			httpPost.setEntity(entity); // 设置POST请求的实体
			HttpResponse httpResponse = getHttpClient().execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				Log.d("RdHttpClient", "请求失败:" + httpPost.toString());
			}
			// Falls back to UTF-8 when the response declares no charset.
			String charset = EntityUtils.getContentCharSet(httpResponse.getEntity());
			if (TextUtils.isEmpty(charset)) {
				charset = HTTP.UTF_8;
			}
			String text = null;
			StringBuffer resultStr = new StringBuffer();
			Header contentEncoding = httpResponse.getEntity().getContentEncoding();
			// In the gzip path, text is read line by line and each line gets "\r\n" appended. Line
			// endings are therefore normalised and a trailing CRLF is added; for example "a\nb"
			// becomes "a\r\nb\r\n".
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				InputStream is = new GZIPInputStream(httpResponse.getEntity().getContent());
				InputStreamReader isr = new InputStreamReader(is, charset);
				BufferedReader br = new BufferedReader(isr);
				try {
					String tempLine;
					while ((tempLine = br.readLine()) != null) {
						resultStr.append(tempLine).append("\r\n");
					}
					text = resultStr.toString();
				} finally {
					is.close();
					isr.close();
					br.close();
				}
			} else {
				// A read failure here is ignored and leaves text null, so the status-code fallback
				// below decides the result.
				try {
					text = EntityUtils.toString(httpResponse.getEntity(), charset);
				} catch (Exception e) {
				}
			}
			// For example, a 500 response with an empty body returns "500" when withStatusCode is
			// true, and "" otherwise.
			String statusCode = withStatusCode ? new StringBuilder(String.valueOf(httpResponse.getStatusLine().getStatusCode())).toString() : "";
			return TextUtils.isEmpty(text) ? statusCode : text;
		} catch (Exception e) {
			if (!TextUtils.isEmpty(e.getMessage())) {
				Log.w("RdHttpClient", e.getMessage());
			}
			return "";
		}
	}

	public static void postAsyncWithParams(String url, RequestParams params, AuthCallback callback) {
		getAsyncClient().post(url, params, callback);
	}

	public static void postAsyncForActivity(Activity activity, String url, AuthCallback callback, NameValuePair... nameValuePairs) {
		RequestParams params = new RequestParams();
		for (NameValuePair nvp : nameValuePairs) {
			params.put(nvp.getName(), nvp.getValue());
		}
		getAsyncClient().post(activity, url, params, callback);
	}

	public static void cancelRequests(Activity activity) {
		getAsyncClient().cancelRequests(activity);
	}

	/**
	 * Copies each pair into RequestParams; a repeated name is passed to put again.
	 */
	public static void postAsync(String url, AuthCallback callback, NameValuePair... nameValuePairs) {
		RequestParams params = new RequestParams();
		for (NameValuePair nvp : nameValuePairs) {
			params.put(nvp.getName(), nvp.getValue());
		}
		postAsyncWithParams(url, params, callback);
	}

	/**
	 * Decodes the response the same way as postForm but sends no token headers. It returns the
	 * body even for non-200 statuses, and null after an encoding, protocol or I/O error.
	 */
	public static String get(String url) {
		String text = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Connection", "Keep-Alive");
			httpGet.addHeader("Accept-Encoding", "gzip");
			HttpResponse httpResponse = getHttpClient().execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				Log.d("RdHttpClient", "请求失败:" + httpGet.toString());
			}
			String charset = EntityUtils.getContentCharSet(httpResponse.getEntity());
			if (TextUtils.isEmpty(charset)) {
				charset = HTTP.UTF_8;
			}
			String content;
			StringBuffer resultStr = new StringBuffer();
			Header contentEncoding = httpResponse.getEntity().getContentEncoding();
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				InputStream is = new GZIPInputStream(httpResponse.getEntity().getContent());
				InputStreamReader isr = new InputStreamReader(is, charset);
				BufferedReader br = new BufferedReader(isr);
				try {
					String tempLine;
					while ((tempLine = br.readLine()) != null) {
						resultStr.append(tempLine).append("\r\n");
					}
					content = resultStr.toString();
				} finally {
					is.close();
					isr.close();
					br.close();
				}
			} else {
				content = EntityUtils.toString(httpResponse.getEntity(), charset);
			}
			text = content;
		} catch (UnsupportedEncodingException e) {
			if (!TextUtils.isEmpty(e.getMessage())) {
				Log.w("RdHttpClient", e.getMessage());
			}
		} catch (ClientProtocolException e) {
			if (!TextUtils.isEmpty(e.getMessage())) {
				Log.w("RdHttpClient", e.getMessage());
			}
		} catch (IOException e) {
			if (!TextUtils.isEmpty(e.getMessage())) {
				Log.w("RdHttpClient", e.getMessage());
			}
		}
		return text;
	}

	/**
	 * Returns true only for a 2xx status whose entity declares a positive Content-Length. A
	 * response with unknown length reports -1 and counts as unreachable.
	 */
	public static boolean isUrlReachable(String url) {
		boolean success = false;
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = getHttpClient().execute(httpGet);
			if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
				if (response.getEntity().getContentLength() > 0) {
					success = true;
				}
			}
			// The body is consumed so that the pooled connection can be reused by later requests
			// on the shared client.
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				entity.consumeContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Shuts down each connection manager and clears the field, so the getters build new clients on
	 * their next call.
	 */
	public static void shutdownClients() {
		if (asyncClient != null) {
			asyncClient.getHttpClient().getConnectionManager().shutdown();
			asyncClient = null;
		}
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}
}
