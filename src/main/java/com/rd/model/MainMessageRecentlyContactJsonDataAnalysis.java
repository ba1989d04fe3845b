/*
 * Builds only the form; JsonDataAnalysis posts it and hands back each contact. Both values are
 * fixed at construction, so a new object is needed for each new set of names.
 */
package com.rd.model;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The users behind the signed-in user's recent chats. POST url with guid and names (the chat
 * user names of the conversations, comma-joined); the reply lists one contact per known name.
 */
public class MainMessageRecentlyContactJsonDataAnalysis extends JsonDataAnalysis {
    private final String guid;
    private final String names;

    public MainMessageRecentlyContactJsonDataAnalysis(String url, String guid, String names) {
        super(url);
        this.guid = guid;
        this.names = names;
    }

    @Override
    protected NameValuePair[] getParams() {
        // Null values go out as empty fields.
        return new NameValuePair[] {
                new BasicNameValuePair("guid", guid == null ? "" : guid),
                new BasicNameValuePair("names", names == null ? "" : names)};
    }
}
