/*
 * Holds one comment as plain strings: the author's avatar and nickname, the content, a formatted
 * time, guid, id, and the nickname of the user being replied to. Each field has a getter and a
 * setter, and nothing is validated.
 */
package com.rd.model;

public class Comment {
    private String avatar;//评论头像

    private String nickname;//评论昵称
    private String content;//评论内容
    /**
     * Kept as text; this class does no date parsing or formatting.
     */
    private String formattime;
    private String guid;//评论guid值
    private String id;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getFormattime() {
        return formattime;
    }

    public void setFormattime(String formattime) {
        this.formattime = formattime;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTonickname() {
        return tonickname;
    }

    public void setTonickname(String tonickname) {
        this.tonickname = tonickname;
    }

    /**
     * Declared after its accessors. Field order has no effect, so it behaves like the other fields
     * and starts null.
     */
    private String tonickname;//评论对象的昵称


}
