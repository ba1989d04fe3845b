/*
 * Parses the reply to a ranged upload into code, message, file id, the range's MD5 and the
 * accepted-range value. Each of these starts as an empty string.
 */
package com.media.upload.sdk.core.result;

import org.json.JSONException;
import org.json.JSONObject;

public final class RangeUploadResult extends UploadResult {
	private String rangeMd5 = "";
    private String rangeAccepted = "";
    
    public final String getRangeMd5() {
        return rangeMd5;
    }
    
    public final String getRangeAccepted() {
        return rangeAccepted;
    }
    
    /**
     * Missing keys read as empty strings through optString. A JSON error drops any fields already
     * set and returns a fresh empty result, and text with no '{' gives the same.
     */
    public static RangeUploadResult parseRange(String content) {
        RangeUploadResult result;
        if (content.indexOf("{") >= 0) {
            try {
                result = new RangeUploadResult();
                JSONObject obj = new JSONObject(content);
                result.setCode(obj.optString("code"));
                result.setMsg(obj.optString("msg"));
                result.rangeMd5 = obj.optString("range_md5");
                result.rangeAccepted = obj.optString("file_range_accepted");
                result.fileId = obj.optString("file_id");
                
            } catch (JSONException e) {
                e.printStackTrace();
                result = new RangeUploadResult();
            }
        } else {
            result = new RangeUploadResult();
        }
        
        return result;
    }
}
