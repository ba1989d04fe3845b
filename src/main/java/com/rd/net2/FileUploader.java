/*
 * Builds a multipart POST from file name/path pairs and string fields, sends it through the shared
 * blocking client from HttpUtil, and returns the response body as text. It returns null when the
 * file list is null and "" when any step throws.
 */
package com.rd.net2;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public final class FileUploader extends HttpUtil {
	public static String upload(String url, List<NameValuePair> filePairs, NameValuePair... params) {
		if (filePairs == null) {
			return null;
		}

		try {
			// The listener only logs the percentage; its boolean result is never read by the
			// entity.
			ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
				@Override
				public final boolean onProgress(int progress) {
					Log.d("RdHttpClient", "progress:" + progress);
					return false;
				}
			});
			for (NameValuePair filePair : filePairs) {
				// Each pair's value is used as a local file path and sent with a generic binary
				// content type.
				FileBody binaryBody = new FileBody(new File(filePair.getValue()), "application/octet-stream");
				multipartEntity.addPart(filePair.getName().trim(), binaryBody);
			}
			for (NameValuePair param : params) {
				StringBody stringBody = new StringBody(param.getValue());
				multipartEntity.addPart(param.getName(), stringBody);
			}
			// This runs after every part is added and before execute, because
			// ProgressMultipartEntity divides bytes written by this length while the body streams
			// out.
			multipartEntity.setContentLength(multipartEntity.getContentLength());
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(multipartEntity);
			HttpResponse httpResponse = getHttpClient().execute(httpPost);
			// A non-200 status is only logged, and the body is still read and returned.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				Log.d("RdHttpClient", "上传失败:" + multipartEntity.toString());
			}
			String html = EntityUtils.toString(httpResponse.getEntity());
			return html != null ? html : "";
		} catch (Exception e) {
			if (!TextUtils.isEmpty(e.getMessage())) {
				Log.w("RdHttpClient", e.getMessage());
			}
			return "";
		}
	}
}
