/*
 * Parses a plain upload reply into code, message and file id.
 */
package com.media.upload.sdk.core.result;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResult extends BaseResult {

    /**
     * Never returns null, since both branches create a result. Text with no '{' gives an empty
     * result, and a JSON error keeps whichever fields were already set.
     */
    public static UploadResult parseUpload(String content) {
        UploadResult result = null;
        if (content.indexOf("{") >= 0) {
            result = new UploadResult();
            try {
                JSONObject obj = new JSONObject(content);
                result.setCode(obj.optString("code"));
                result.setMsg(obj.optString("msg"));
                result.setFileId(obj.optString("file_id"));
            } catch (JSONException e) {
                e.printStackTrace();
                
            }
        } else {
            result = new UploadResult();
        }
        return result;
    }
}
