// Stand-in for the LeCloud SDK's parsed reply: holds the data a parser produced.
package com.lecloud.common.base.net.json;

public class ResultJson<T> {
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
