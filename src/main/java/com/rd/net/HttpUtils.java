/*
 * Sends form posts, multipart file uploads and URL checks through one shared Apache HttpClient
 * that is built on first use. getClient sets it up once with HTTP/1.0, UTF-8, the DeviceInfo user
 * agent and 20-second timeouts, and every public method runs its request on it. postForm and
 * uploadFiles return the response body as text and turn any caught exception into an empty string.
 * checkUrl reports whether a GET got a 2xx answer with a positive declared length.
 */
package com.rd.net;

import android.text.TextUtils;
import android.util.Log;

import com.rd.lib.token.TokenUtils;
import com.rd.http.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {
	private static HttpClient	client	= null;

	/**
	 * Synchronized so that concurrent first calls build only one client; the thread-safe
	 * connection manager then lets many threads share it.
	 */
	private static synchronized HttpClient getClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params, DeviceInfo.getUserAgent());
			// All three timeouts are 20000 ms: waiting for a pooled connection, connecting, and
			// waiting between reads.
			ConnManagerParams.setTimeout(params, 20000);
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			client = new DefaultHttpClient(cm, params);
		}
		return client;
	}

	/**
	 * httpPost请求
	 * 
	 * @param url
	 *            地址
	 * @param param
	 *            参数，[name,value]
	 */
	public static String postForm(String url, NameValuePair... param) {
		String result = "";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (NameValuePair p : param) {
				params.add(p);
			}
			UrlEncodedFormEntity encode_body = new UrlEncodedFormEntity(params,
					"UTF-8");

			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Connection", "Keep-Alive");
			httpPost.addHeader("Accept-Encoding", "gzip");
			String timeStr = Long.toString(System.currentTimeMillis());
			// nbtoken is made from the same timestamp string sent in nbtime, so both headers carry
			// one shared time value.
			httpPost.addHeader("nbtime", timeStr);
			httpPost.addHeader("nbtoken", TokenUtils.createToken(timeStr));
			httpPost.setEntity(encode_body);
			HttpResponse httpResponse = HttpUtils.getClient().execute(httpPost);
			// A non-200 status is only logged; the body is still read and returned.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.d("KXHttpClient", "请求失败:" + httpPost.toString());
			}
			String paramCode = EntityUtils.getContentCharSet(httpResponse
					.getEntity());
			// With no charset in the response, the body is decoded as UTF-8.
			if (TextUtils.isEmpty(paramCode)) {
				paramCode = "UTF-8";
			}
			StringBuffer sb = new StringBuffer();
			Header header = httpResponse.getEntity().getContentEncoding();
			// The body is unzipped by hand only when the server marks it gzip, since the header
			// above asks for it but the client does not decode it.
			if ((header != null)
					&& header.getValue().equalsIgnoreCase("gzip")) {
				InputStream in = new GZIPInputStream(httpResponse.getEntity()
						.getContent());
				InputStreamReader isr = new InputStreamReader(in, paramCode);
				BufferedReader br = new BufferedReader(isr);
				String line;
				try {
					while ((line = br.readLine()) != null) {
						sb.append(line);
						// Every line gets CRLF appended, so a body "a\nb" comes back as
						// "a\r\nb\r\n".
						sb.append("\r\n");
					}
					result = sb.toString();
				} finally {
					in.close();
					isr.close();
					br.close();
				}
			} else {
				// A failed read is swallowed here and leaves result as the empty string.
				try {
					result = EntityUtils.toString(httpResponse.getEntity(),
							paramCode);
				} catch (Exception e) {
				}
			}
			if (TextUtils.isEmpty(result))
				result = "";
		} catch (Exception ex) {
			if (!TextUtils.isEmpty(ex.getMessage()))
				android.util.Log.w("KXHttpClient", ex.getMessage());
			result = "";
		}
		return result;
	}

	/**
	 * 上传文件及参数到服务器
	 * 
	 * @param request_url
	 *            地址
	 * @param files
	 *            需上传的文件，[formName,filePath]
	 * @param params
	 *            参数，[name,value]
	 */
	@SuppressWarnings("deprecation")
	public static String uploadFiles(String request_url,
			List<NameValuePair> files, NameValuePair... params) {
		String result = "";
		// A null file list returns null, while a failure later returns an empty string.
		if (files == null) {
			return null;
		}
		try {
			// The listener only logs; its return value is not used by ProgressMultipartEntity.
			ProgressMultipartEntity multipartContent = new ProgressMultipartEntity(
					new ProgressMultipartEntity.ProgressListener() {
						@Override
						public boolean onProgress(int percentage) {
							Log.d("KXHttpClient", "progress:" + percentage);
							return false;
						}
					});

			for (NameValuePair p : files) {
				FileBody fileBody = new FileBody(new File(p.getValue()),
						"application/octet-stream");
				// File form names are trimmed, but the names of plain parameters are kept as
				// given.
				multipartContent.addPart(p.getName().trim(),
						fileBody);
			}

			for (NameValuePair p : params) {
				StringBody stringBody = new StringBody(p.getValue());
				multipartContent.addPart(p.getName(), stringBody);
			}
			// The length has to be stored before execute, because ProgressOutputStream computes
			// each percentage from it.
			multipartContent.setContentLength(multipartContent
					.getContentLength());
			HttpPost httpPost = new HttpPost(request_url);
			httpPost.setEntity(multipartContent);
			HttpResponse httpResponse = HttpUtils.getClient().execute(httpPost);
			int statuscode = httpResponse.getStatusLine().getStatusCode();
			if (statuscode != HttpStatus.SC_OK) {
				Log.d("KXHttpClient", "上传失败:" + multipartContent.toString());
			}
			result = EntityUtils.toString(httpResponse.getEntity());
			if (result == null) {
				result = "";
			}
		} catch (Exception ex) {
			if (!TextUtils.isEmpty(ex.getMessage()))
				android.util.Log.w("KXHttpClient", ex.getMessage());
			result = "";
		}
		return result;
	}

	/**
	 * 测试某个URL地址是否有效
	 * 
	 * @param url
	 *            地址
	 */
	public static boolean checkUrl(String url) {
		boolean isValid = false;
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient client = HttpUtils.getClient();
			HttpResponse response = client.execute(httpGet);
			// A 2xx answer of unknown length reports -1 and so counts as invalid.
			if (response.getStatusLine().getStatusCode() >= 200
					&& response.getStatusLine().getStatusCode() < 300
					&& response.getEntity().getContentLength() > 0) {
				isValid = true;
			} else {
				isValid = false;
			}
			// Aborting frees the connection without reading the body; on an I/O or protocol error
			// the method returns false.
			httpGet.abort();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isValid;
	}
}
