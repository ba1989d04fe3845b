/*
 * Base for parsed server results: the code and message live in a Status object, next to a file id
 * that subclasses fill.
 */
package com.media.upload.sdk.core.result;

import com.media.upload.sdk.core.common.Status;

public class BaseResult {
    protected Status status = Status.obtain();

    protected String fileId = "";
    
    public BaseResult() {
        fileId = "";
        status = Status.obtain();
    }

    /**
     * Writes into the Status made by the field initializer; fileId stays empty.
     */
    public BaseResult(String errorCode, String errorMsg) {

        status.setCode(errorCode);
        status.setMsg(errorMsg);
    }

    public final String getCode() {
        return status.getCode();
    }
    public final void setCode(String code) {
        status.setCode(code);
    }
    
    public final void setMsg(String msg) {
        status.setMsg(msg);
    }

    public final void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public final Status getStatus() {
        return status;
    }
}
