/*
 * Posts local files and text fields to a URL as one multipart request and returns the response
 * body as text. Every call shares one lazily built HttpClient with a thread-safe connection
 * manager. upload builds a ProgressMultipartEntity, stores its length in it, then executes the
 * POST.
 */
package com.rd.COn;

import android.text.TextUtils;
import android.util.Log;

import com.rd.http.DeviceInfo;

import java.io.File;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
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
import org.apache.http.util.EntityUtils;


public final class HttpUploader {

	private static HttpClient client;
	
	/**
	 * Synchronized so that concurrent first calls create only one client. Later calls reuse it and
	 * its pooled connections.
	 */
	private static synchronized HttpClient getClient() {
		if (client == null) {
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params, DeviceInfo.getUserAgent());
			 // The twenty-second limits cover waiting for a pooled connection, opening a
			 // connection, and each socket read.
			 ConnManagerParams.setTimeout(params, 20 * 1000);  
		        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);  
		        HttpConnectionParams.setSoTimeout(params, 20 * 1000); 
			// Plain sockets serve http on port 80, and the default SSL factory serves https on
			// port 443.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			client = new DefaultHttpClient(manager, params);
		}
		return client;
	}
	
	public static String upload(final String url,
			List<NameValuePair> files,
			NameValuePair... pageParams) {
		HttpResponse response = null;
		String result = null;
		// A null file list returns null, while the failures handled below return an empty string.
		if (files == null) {
			return result;
		}
		try {
			ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(
					new ProgressMultipartEntity.ProgressListener() {
						@Override
						public boolean onProgress(int i) {
							Log.d("KXHttpClient", "progress:" + i);
							return false;
						}
					});
			// Each pair holds a form field name, trimmed here, and a file path. Every file is sent
			// as application/octet-stream.
			for (NameValuePair file : files) {
				org.apache.http.entity.mime.content.FileBody fileBody = new org.apache.http.entity.mime.content.FileBody(
						new File(file.getValue()), "application/octet-stream");
				mpEntity.addPart(file.getName().trim(), fileBody);
			}
			for (NameValuePair param : pageParams) {
				org.apache.http.entity.mime.content.StringBody bodyPart = new org.apache.http.entity.mime.content.StringBody(
						param.getValue());
				mpEntity.addPart(param.getName(), bodyPart);
			}
			// The total length is stored back into the entity so its output stream can turn bytes
			// written into a percentage.
			mpEntity.setContentLength(mpEntity.getContentLength());

			HttpPost post = new HttpPost(url);
			post.setEntity(mpEntity);
			response = getClient().execute(post);

			// A non-200 status is only logged, and its body is still read and returned the same
			// way as a success.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.d("KXHttpClient", "上传失败:" + mpEntity.toString());
			}

			result = EntityUtils.toString(response.getEntity());
			if (result == null) {
				result = "";
			}
		} catch (Exception e) {
			if (!TextUtils.isEmpty(e.getMessage())) {
				Log.w("KXHttpClient", e.getMessage());
			}
			result = "";
		}
		return result;
	}
}
