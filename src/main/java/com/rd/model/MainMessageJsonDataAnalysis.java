/*
 * Supplies only the two form fields. Loading, parsing and callbacks all come from
 * JsonDataAnalysis.
 */
package com.rd.model;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The messages of the signed-in user of one kind: type "p" comments, "a" follows, "x" likes.
 * POST url with guid and type.
 */
public class MainMessageJsonDataAnalysis extends JsonDataAnalysis {
    private final String guid;
    private final String type;

    public MainMessageJsonDataAnalysis(String url, String guid, String type) {
        super(url);
        this.guid = guid;
        this.type = type;
    }

    @Override
    protected NameValuePair[] getParams() {
        // A null guid or type is sent as an empty field rather than left out.
        return new NameValuePair[] {
                new BasicNameValuePair("guid", guid == null ? "" : guid),
                new BasicNameValuePair("type", type == null ? "" : type)};
    }
}
