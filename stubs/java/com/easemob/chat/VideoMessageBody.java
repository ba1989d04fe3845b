// Stand-in for the chat SDK's VideoMessageBody: a video in a chat message, by local path, remote address and the
// secret that the remote address needs.
package com.easemob.chat;

public class VideoMessageBody extends MessageBody {

    private final String localUrl;
    private final String remoteUrl;
    private final String secret;

    public VideoMessageBody(String localUrl, String remoteUrl, String secret) {
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
        this.secret = secret;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return secret;
    }
}
