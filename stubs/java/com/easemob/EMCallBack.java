// Stand-in for the chat SDK's EMCallBack: how the chat stand-in reports the end of a call.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
