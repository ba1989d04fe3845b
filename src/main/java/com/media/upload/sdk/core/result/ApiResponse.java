/*
 * Holds the code and message of a server reply plus its data object, all built from the raw reply
 * text by parse.
 */
package com.media.upload.sdk.core.result;

import com.media.upload.sdk.core.model.ResultData;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse extends BaseResult {
    private ResultData data;
    
    public ApiResponse() {
    
    }
    
    public ApiResponse(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
    
    public final ResultData getData() {
        return data;
    }

    /**
     * Text with no '{' gives an empty response. Code and msg are set before "data" is read, so a
     * missing or non-object "data" throws a JSONException that is swallowed. The result then keeps
     * code and msg, and getData returns null.
     */
    public static ApiResponse parse(String post) {
        ApiResponse resp;
        if (post.indexOf("{") >= 0) {
            resp = new ApiResponse();
            try {
                JSONObject obj = new JSONObject(post);
                resp.setCode(obj.optString("code"));
                resp.setMsg(obj.optString("msg"));
                JSONObject objData = obj.getJSONObject("data");
                resp.data = new ResultData(objData);
            } catch (JSONException e) {
            }
        } else {
            resp = new ApiResponse();
        }

        return resp;
    }
}
