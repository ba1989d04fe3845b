/*
 * Holds one third-party account record for a user: a numeric platform code, uid and token, plus
 * token secret, refresh token and expiry fields that only toString reads here. UserInfo keeps
 * these records keyed by platform code, and UserPrefs fills and saves only the platform, uid and
 * token.
 */
package com.rd.user;

import java.io.Serializable;

public final class AccountInfo implements Serializable {
    private int platform;
    private String uid;
    private String token;
    private String tokenSecret;
    private String refreshToken;
    private long expiresIn;

    public final int getPlatform() {
        return platform;
    }

    public final void setPlatform(int platform) {
        this.platform = platform;
    }

    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    @Override
    public final String toString() {
        // Prints every field, including the ones without accessors, so a record built only through
        // the setters shows a null secret, a null refresh token and an expiry of 0.
        StringBuilder sb = new StringBuilder();
        sb.append("TPPAccoutInfo [");
        sb.append("select=");
        sb.append(platform);
        sb.append(", uid=");
        sb.append(uid);
        sb.append(", token=");
        sb.append(token);
        sb.append(", expiresIn=");
        sb.append(expiresIn);
        sb.append(", tokensecret=");
        sb.append(tokenSecret);
        sb.append(", refreshToken=");
        sb.append(refreshToken);
        sb.append("]");
        return sb.toString();
    }

}
