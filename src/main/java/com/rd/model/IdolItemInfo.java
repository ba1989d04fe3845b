/*
 * Implements IUserInfo for a followed user. On top of nick, avatar, guid, sex and idol, it adds a
 * summary, a fan count and a video count. Sex and fans start at 0 explicitly; idol and videos
 * start at 0 as Java defaults, and the strings start null.
 */
package com.rd.model;

public class IdolItemInfo implements IUserInfo {


    int idol;
    String nick;
    String avatar;
    String guid;
    String summary;
    int sex = 0;
    /**
     * A plain int with no bounds check, so the setter accepts any value, including negative ones.
     */
    int fans = 0;
    int videos;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getVideos() {
        return videos;
    }

    public void setVideos(int videos) {
        this.videos = videos;
    }

    public int getIdol() {
        return idol;
    }

    public void setIdol(int idol) {
        this.idol = idol;
    }


    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int getSex() {
        return sex;
    }

    /**
     * Same as in FanItemInfo: this overload writes sex, just as setSex does.
     */
    @Override
    public void setAvatar(int sex) {
        this.sex = sex;
    }

    @Override
    public String getNick() {
        return nick;
    }

    @Override
    public void setNick(String nick) {
        this.nick = nick;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

}
