/*
 * Runs a resumable video upload as a chain of request steps. The inner StepHandler receives each
 * server reply and reads the step number stored in UploadParams to pick the next method; that
 * method records the results, sets the next step and sends the next request. A fresh upload goes
 * through authorize, open upload, set info, thumbnail upload, chunked upload and finish, while a
 * resume jumps to the chunk loop using values parsed from upload_info. One Bundle posts progress
 * (what 3), success (1) and failure (2) to the caller's Handler, and clearing the running flag
 * halts the chain.
 */
package com.rd.COn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rd.http.JsonResponseHandler;
import com.rd.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class SliceUploader {

	public static String TAG = "RD_Uploader";
	
	private Handler handler;
	private int sliceCount;
	
	/**
	 * These step numbers are stored in UploadParams before each request, and StepHandler.onSuccess
	 * switches on them to decide which method handles the reply.
	 */
	private final int STEP_INFO 		= 0;
	private final int STEP_CHUNK_1 		= 1;
	private final int STEP_CHUNK_2 		= 2;
	private final int STEP_CHUNK_3 		= 3;
	private final int STEP_CHUNK_4 		= 4;
	private final int STEP_CHUNK_5 		= 5;
	private final int STEP_CHUNK_6 		= 6;
	private final int STEP_CHUNK_7 		= 7;
	private final int STEP_CHUNK_8 		= 8;
	private final int STEP_CHUNK_9 		= 9;
	private final int STEP_CHUNK_10 	= 10;
	private final int STEP_CHUNK_11 	= 11;
	
	private String accessToken = null;
	private String refreshToken = null;
	private int expiresIn = 0;
	private String fileId;
	private String range;
	private String percent;
	private String picsUrl;
	private String filesUrl;
	private int uploadedSize = 0;
	
	private AuthClient authClient = null;
	private UploadParams uploadParams = null;
	private Bundle bundle = null;
	/**
	 * Checked at the top of each callback and on every pass of the chunk loop, so clearing it
	 * stops work at the next check rather than at once.
	 */
	private Boolean running = false;
	private ChunkUploader chunkUploader;
	
	public SliceUploader(String clientId, String clientSecret, Context context) {
		// md5Hex returns uppercase hex, so each round is lowercased: the token is the lowercase
		// MD5 of the lowercase MD5 of clientId + "_tk_" + clientSecret.
		String clientToken = UploadUtil.md5Hex(UploadUtil.md5Hex(clientId + "_tk_" + clientSecret).toLowerCase()).toLowerCase();
		authClient = new AuthClient(clientId, clientSecret, context); 
		authClient.setClientToken(clientToken);
		chunkUploader = new ChunkUploader(context);
	}
	
	/**
	 * Each call replaces the handler, Bundle, running flag and params, so calling it again during
	 * an upload overwrites the state the first upload is using.
	 */
	public final void start(HashMap<String, String> configs, HashMap<String, String> params, Handler handler) {
		this.handler = handler;
		this.bundle = new Bundle();
		this.running = true;
		this.uploadParams = new UploadParams(params);
		
		// prepareFile also fills in file_size, file_md5 and ext, which later requests read. The
		// Bundle has to exist before this point because fail writes to it.
		if (!this.uploadParams.prepareFile()) {
			this.fail("视频文件不存在!");
			return;
		}

		if (configs.get("debug") != null) {
			Settings2.enabled = true;
		}
		
		UploadUtil.getClient().setTimeout(10000);
		boolean uploadResumeable = false;
		String uploadInfoStr = this.uploadParams.getParam("upload_info");
		// The resume data is the JSON that the cancel path of onUploadSlices reports. If the
		// fileid, range or upload URL is missing, or the JSON cannot be parsed, the code falls
		// back to a fresh upload.
		if (!TextUtils.isEmpty(uploadInfoStr)) {
			try {
				LenientJsonObject uploadInfo = new LenientJsonObject(uploadInfoStr);
				this.fileId = uploadInfo.has("uploadFileid") ? uploadInfo.getString("uploadFileid") : "";
				this.range = uploadInfo.has("uploadRange") ? uploadInfo.getString("uploadRange") : "";
				this.percent = uploadInfo.has("uploadPercent") ? uploadInfo.getString("uploadPercent") : "";
				this.uploadedSize = uploadInfo.has("uploadedSize") ? Integer.parseInt(uploadInfo.getString("uploadedSize")) : 0;
				this.filesUrl = uploadInfo.has("uploadUrl") ? uploadInfo.getString("uploadUrl") : "";
				
				if (TextUtils.isEmpty(this.fileId) || TextUtils.isEmpty(this.range) || TextUtils.isEmpty(this.filesUrl)) {
					uploadResumeable = false;
				} else {
					uploadResumeable = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				uploadResumeable = false;
			}
		}
		
		// A fresh upload discards any saved size and begins with authorize; the step set here
		// makes StepHandler route that reply to onAuthorized.
		if (!uploadResumeable) {
			this.uploadedSize = 0;
			UploadUtil.logError(TAG, "STEP_AUTHORIZE_CODE");
			this.uploadParams.setStep(STEP_CHUNK_8);
			this.authClient.authorize(new StepHandler(uploadParams));
		} else {
			// A resume skips authorize, open upload and set info, and the synthetic reply with
			// code "0" lets onUploadSlices pass its code check and reuse the restored fileId,
			// range and upload URL.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.onUploadSlices(jsonObject, new StepHandler(uploadParams));
		}		
	}
	
	/**
	 * This only clears the flag: a chunk already uploading finishes, then the loop reports the
	 * resume data through fail.
	 */
	public final void cancel() {
		this.running = false;	
	}
	
	/**
	 * Clearing running makes StepHandler drop any later replies; the message is posted under
	 * "failed" with what 2.
	 */
	private void fail(String errorMsg) {
		this.running = false;
		this.uploadParams = null;
		this.bundle.putString("failed", errorMsg);
		UploadUtil.sendProgress(2, this.bundle, this.handler);	
	}
	
	/**
	 * Keeps the tokens and opens the upload with the file's suffix, size, product, vtime and guid.
	 * The handler's UploadParams is the same object start stored, so setting STEP_INFO on it is
	 * what routes this request's reply to onSetInfo.
	 */
	public final void onAuthorized(JSONObject response, StepHandler responseHandler) {
		try {
			JSONObject result = new LenientJsonObject(response.toString());
			if (result.getInt("code") == 0) {
				this.bundle.putString("progress", "0");
				UploadUtil.sendProgress(3, this.bundle, this.handler);
				JSONObject data = result.getJSONObject("data");
				this.accessToken = data.getString("access_token");
				this.refreshToken = data.getString("refresh_token");
				this.expiresIn = data.getInt("expires_in");
				responseHandler.getUploadParams().setStep(STEP_INFO);
				RequestParams requestParams = new RequestParams();
				requestParams.put("access_token", this.accessToken);
				requestParams.put("filesuffix", this.uploadParams.getParam("ext"));
				requestParams.put("filesize", this.uploadParams.getParam("file_size"));
				requestParams.put("product", this.uploadParams.getParam("product_label"));
				requestParams.put("vtime", this.uploadParams.getParam("vtime"));
				requestParams.put("os", "2");
				requestParams.put("guid", this.uploadParams.getParam("guid"));
				UploadUtil.request("https://upload.example/openapi/upfile/openupload", requestParams, responseHandler);
			} else {
				this.fail("authorize_ret: code != 0" + (response!=null?response.toString(): "null"));
			}
		} catch (JSONException e) {
			this.fail("authorize_ret: " + e.getMessage());
		}
	}
	
	/**
	 * Stores the fileid, the chunk size (range) and both upload URLs, then sends the title and
	 * description with STEP_CHUNK_10 set so that reply reaches onUploadPics.
	 */
	public final void onSetInfo(JSONObject response, StepHandler responseHandler) {
		try {
			JSONObject result = new LenientJsonObject(response.toString());
			if (result.getInt("code") == 0) {
				this.bundle.putString("progress", "0");
				UploadUtil.sendProgress(3, this.bundle, this.handler);
				JSONObject data = result.getJSONObject("data");
				this.fileId = data.getString("fileid");
				this.range = data.getString("range");
				// For example, file_size 2500 and range 1000 give 2500 / 1000 + 1 = 3.
				this.sliceCount = (Integer.parseInt(this.uploadParams.getParam("file_size")) / Integer.parseInt(this.range)) + 1;
				this.picsUrl = data.getString("upload_pics_url");
				this.filesUrl = data.getString("upload_files_url");
				responseHandler.getUploadParams().setStep(STEP_CHUNK_10);
				RequestParams requestParams = new RequestParams();
				requestParams.put("fileid", this.fileId);
				requestParams.put("title", this.uploadParams.getParam("title"));
				requestParams.put("description", this.uploadParams.getParam("description"));
				UploadUtil.request("https://upload.example/openapi/upfile/setinfo", requestParams, responseHandler);
			} else {
				this.fail("setInfo_ret: code != 0"+ response.toString() + (response!=null?response.toString(): "null"));
			}
		} catch (JSONException e) {
			this.fail("setInfo_ret: " + e.getMessage());
		}
	}
	
	@SuppressLint("NewApi")
	public final void onUploadPics(JSONObject response, StepHandler responseHandler) {
		if (!this.running) return;
		List<NameValuePair> picsNameValuePairs = new ArrayList<NameValuePair>();
		try {
			JSONObject result = new LenientJsonObject(response.toString());
			if (result.getInt("code") == 0) {
				responseHandler.getUploadParams().setStep(STEP_CHUNK_11);
				String thumbnailPath = this.uploadParams.getParam("thumbnail_path") + "/";
				
				String filePath = thumbnailPath + this.uploadParams.getParam("thumbnail_name1");
				String slPath = thumbnailPath + this.fileId + "-sl1.jpg";
				// copyFile does nothing when the source is missing, so the File made from slPath
				// may not exist.
				SliceUploader.copyFile(filePath, slPath);
				File newfile1 = new File(slPath);
				new File(filePath).delete();
				
				filePath = thumbnailPath + this.uploadParams.getParam("thumbnail_name2");
				slPath = thumbnailPath + this.fileId + "-sl2.jpg";
				SliceUploader.copyFile(filePath, slPath);
				File newfile2 = new File(slPath);
				new File(filePath).delete();
				
				filePath = thumbnailPath + this.uploadParams.getParam("thumbnail_name3");
				slPath = thumbnailPath + this.fileId + "-sl3.jpg";
				SliceUploader.copyFile(filePath, slPath);
				File newfile3 = new File(slPath);
				new File(filePath).delete();
				
				picsNameValuePairs.add(new BasicNameValuePair("upfile", newfile1.getAbsolutePath().trim()));
				picsNameValuePairs.add(new BasicNameValuePair("upfile", newfile2.getAbsolutePath().trim()));
				picsNameValuePairs.add(new BasicNameValuePair("upfile", newfile3.getAbsolutePath().trim()));

				// Only the first thumbnail is uploaded; all three copies are deleted afterwards.
				List<NameValuePair> uploadPairs = new ArrayList<NameValuePair>();
				uploadPairs.add(new BasicNameValuePair("upfile", newfile1.getAbsolutePath().trim()));
				String picsContent = HttpUploader.upload(this.picsUrl, uploadPairs, new BasicNameValuePair("fileid", this.fileId));
				this.bundle.putString("progress", "0");
				UploadUtil.sendProgress(3, this.bundle, this.handler);
				LenientJsonObject picsResult = new LenientJsonObject(picsContent);
				// This runs once the picture reply has parsed; the catch below repeats the cleanup
				// when parsing fails.
				for (int i = 0; i < picsNameValuePairs.size(); i ++) {
					new File(picsNameValuePairs.get(i).getValue()).delete();
				}
				this.onUploadSlices(picsResult, responseHandler);
			} else {
				this.fail("UploadPic_ret: code != 0");
			}
		} catch (JSONException e) {
			for (int i = 0; i < picsNameValuePairs.size(); i ++) {
				new File(picsNameValuePairs.get(i).getValue()).delete();
			}
			this.fail("UploadPic_ret: " + e.getMessage());
		}
	}	
	
	/**
	 * Reads the file in range-sized blocks on the calling thread, skips the blocks already sent
	 * and uploads the rest through ChunkUploader. It stops when the server reports 100 percent (it
	 * then sends uploadfinish under STEP_CHUNK_5), at end of file, on cancel or on an error.
	 */
	public final void onUploadSlices(JSONObject response, StepHandler responseHandler) {
		if (!this.running) return;
		FileInputStream fis = null;
		Boolean isFailed = false;
		String errorMsg = "";
		// Progress is tracked in these locals, so the fields keep their resume values and the
		// locals are what gets reported if the loop stops early.
		int uploadedSize = this.uploadedSize;
		boolean cancel = false;
		String percent = this.percent;
		
		try {
			JSONObject result = new LenientJsonObject(response.toString());			
			if (result.getInt("code") == 0) {
				fis = new FileInputStream(this.uploadParams.getParam("file_name"));
				Map<String, String> params = new HashMap<String,String>();
				params.put("fileid", this.fileId);
				byte[] buffer = new byte[Integer.parseInt(this.range)];
				// This is the count of whole blocks already on the server: uploadedSize 3000 with
				// range 1000 gives 3, so blocks 1 to 3 are read but not sent, and block 4 goes out
				// with start 3000.
				int start = this.uploadedSize / Integer.parseInt(this.range); // 开始分片位置
				int i = 0;
				int offset = 0;
				boolean hasnextsl=true;
				responseHandler.getUploadParams().setStep(STEP_CHUNK_4);
				while (hasnextsl){
					if(this.running){
						// read may fill less than the whole buffer on the last block; that count
						// is sent as length.
						offset = fis.read(buffer);
						// 读取到文件结尾offset == -1
						if (offset != -1) {
							i ++;
							if (i > start) {
								params.put("length", String.valueOf(offset));
								// start is this block's byte offset in the file, which equals the
								// bytes already sent.
								params.put("start", String.valueOf(uploadedSize));
								String chunkContent = this.chunkUploader.upload(this.filesUrl, params, buffer, offset, this.uploadParams.getParam("file_name"));
								Log.d(TAG, "---------正在上传文件------------------>");
								Log.d(TAG, "上传结果返回："+chunkContent);
								LenientJsonObject chunkJsonContent = new LenientJsonObject(chunkContent);
								JSONObject chunkData = chunkJsonContent.getJSONObject("data");
								// 文件上传进度
								uploadedSize += offset;
								Log.d(TAG, "已上传文件大小："+uploadedSize);
								double parseDouble = Double.parseDouble(chunkData.getString("percent"));
								// The server's percent, not the local byte count, decides when the
								// upload is complete; break skips the progress message below.
								if (parseDouble >=100) {
									percent = "100";
									hasnextsl = false;
									Log.d(TAG, "上传视频成功%100");
									responseHandler.getUploadParams().setStep(STEP_CHUNK_5);
									RequestParams requestParams = new RequestParams();
									requestParams.put("fileid", this.fileId);
									UploadUtil.request("https://upload.example/openapi/upfile/uploadfinish", requestParams, responseHandler);
									break;
								}
								// 非100%进度
								percent = chunkData.getString("percent");
								this.bundle.putString("progress", percent);
								UploadUtil.sendProgress(3, this.bundle, this.handler);
								
							} else if (i == start) {
								// Resumed upload: report the saved progress once.
								this.bundle.putString("progress", percent);
								UploadUtil.sendProgress(3, this.bundle, this.handler);
							}
						}else{
							hasnextsl = false;
							Log.d(TAG, "数据已经读完");
						}
					}else{
						cancel= true;
						hasnextsl=false;
						errorMsg = "cancel";
						Log.d(TAG, "数据已经读完");
					}
				}
			} else {
				isFailed = true;
			}
		} catch (JSONException e) {
			// Parse and I/O errors take the same path as cancel, so the caller still receives
			// resume data.
			cancel = true;
			errorMsg = e.getMessage();
		} catch (IOException e) {
			cancel = true;
			errorMsg = e.getMessage();
			e.printStackTrace();
		} 
		
		if (isFailed) {
			this.fail("UploadPic_ret: " + response.toString());
		}
		if (cancel) {
			// The keys match the ones start reads from upload_info, and the values are the local
			// byte count and percent. Passing this JSON back therefore resumes from the first
			// block that was not confirmed.
			JSONObject uploaderInfo = new JSONObject();
			try {
				uploaderInfo.put("uploadFileid", this.fileId);
				uploaderInfo.put("uploadedSize", String.valueOf(uploadedSize));
				uploaderInfo.put("uploadPercent", percent);
				uploaderInfo.put("uploadRange", this.range);
				uploaderInfo.put("uploadUrl", this.filesUrl);
				uploaderInfo.put("uploadedFileName", this.uploadParams.getParam("file_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.fail("UploadSlice_ret: " + errorMsg + "uploadInfo:" + uploaderInfo.toString());
		}
	}	

	/**
	 * A code of 0 stops the run, drops the params and posts the fileId under "success" with what
	 * 1; any other code or a parse error goes to fail.
	 */
	public final void onUploadFinished(JSONObject result) {
		try {
			JSONObject jsonResult = new LenientJsonObject(result.toString());
			if (jsonResult.getInt("code") == 0) {
				this.running = false;
				this.uploadParams = null;
				this.bundle.putString("success", this.fileId);
				UploadUtil.sendProgress(1, this.bundle, this.handler);
			} else {
				this.fail("setInfo_ret: " + jsonResult.toString());
			}
		} catch (JSONException e) {
			this.fail("setInfo_ret: " + e.getMessage());
		}
	}
	
	/**
	 * One instance serves every request of an upload; the step set just before each request tells
	 * onSuccess where its reply goes.
	 */
	final class StepHandler extends JsonResponseHandler {
		private UploadParams uploadParams;
		
		StepHandler(UploadParams uploadParams) {
			this.uploadParams = uploadParams;
		}
		
		public final UploadParams getUploadParams() {
			return this.uploadParams;
		}
		
		/**
		 * Transport errors and HTTP status errors fail the upload; HttpResponseException is itself
		 * an IOException.
		 */
		@Override
		protected final void handleFailureMessage(Throwable error, String content) {
			super.handleFailureMessage(error, content);
			UploadUtil.logError("upload failuer", error.toString());
			UploadUtil.logError("upload failuer error", content);
			
			// Errors that are not IOExceptions are only logged: no step runs and running stays
			// true.
			if (error instanceof IOException) {
				SliceUploader.this.fail("uploader连接异常" + error.getMessage());
			}
		}
		
		@Override
		protected final void handleSuccessJsonMessage(int statusCode, Object response) {
			super.handleSuccessJsonMessage(statusCode, response);
		}
		
		@Override
		public final void onSuccess(int statusCode, JSONObject result) {
			UploadUtil.logError("result", result.toString());
			
			if (!SliceUploader.this.running) {
				return;
			}
			
			// STEP_CHUNK_7 and STEP_INFO both lead to onSetInfo. A step with no case, such as
			// STEP_CHUNK_4, leaves its reply unhandled.
			switch (this.uploadParams.getStep()) {
				case STEP_CHUNK_8:
					SliceUploader.this.onAuthorized(result, this);
					break;	
				case STEP_CHUNK_10:
					SliceUploader.this.onUploadPics(result, this);
					break;		
				case STEP_CHUNK_11:
					SliceUploader.this.onUploadSlices(result, this);
					break;
				case STEP_CHUNK_7:
					SliceUploader.this.onSetInfo(result, this);
					break;
				case STEP_CHUNK_5:
					SliceUploader.this.onUploadFinished(result);
					break;
				case STEP_INFO:
					SliceUploader.this.onSetInfo(result, this);
					break;
			}
		}
	}
	
	/**
	 * Copies in 1444-byte blocks. A missing source returns without creating dest, and any
	 * exception is printed and then swallowed.
	 */
	private static void copyFile(String source, String dest) {
		try {
			if (!new File(source).exists()) {
				return;
			} else {
				InputStream inputStream = new FileInputStream(source);
				FileOutputStream fileOutputStream = new FileOutputStream(dest);
				byte[] b = new byte[1444];
				int i;
				while ((i = inputStream.read(b)) != -1) {
					fileOutputStream.write(b, 0, i);
				}
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
