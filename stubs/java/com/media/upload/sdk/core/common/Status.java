// Stand-in for the upload SDK's status: a reply's code and message.
package com.media.upload.sdk.core.common;

public class Status {
	private String code = "";
	private String msg = "";

	public static Status obtain() {
		return new Status();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
