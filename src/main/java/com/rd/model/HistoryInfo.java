/*
 * Pairs a text content with an int id. The only constructor needs both values, and the setters can
 * change either one later.
 */
package com.rd.model;

public class HistoryInfo  {
    String content;
    int id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public HistoryInfo(String content, int id) {
        this.content = content;
        this.id = id;
    }
}
