package com.rd.model;

/**
 * @todo Interface for contact Info of friend
 * 
 */
public interface IContactInfo {
    /**
     * Implementers must keep these exact names, which differ between pairs: getContactInfor with
     * setContactInfo, and getContactSex and getContactIdol with setContextSex and setContextIdol.
     */
    public String getContactGuid();

    public void setContactGuid(String guid);

    public String getContactHeadImageUrl();

    public void setContactHeadImageUrl(String headImageUrl);

    public String getContactNickName();

    public void setContactNickName(String nickName);

    public String getContactInfor();

    public void setContactInfo(String info);

    public String getContactTime();

    public void setContactTime(String time);

    public int getContactSex();

    public void setContextSex(int sex);

    public int getContactIdol();

    public void setContextIdol(int value);

    public String getContactVideoImageUrl();

    public void setContactVideoImageUrl(String videoImageUrl);

    public String getContactDistance();

    public void setContactDistance(String distance);

    public void setContactVid(String vid);

    public String getContactVid();

    /**
     * ContactEntity.toEMChatUser uses this value as the chat username.
     */
    public String getHXUserID();

    public void setHXUserID(String usrID);

    public int getContactObserver();

    public void setContactObserver(int value);
}
