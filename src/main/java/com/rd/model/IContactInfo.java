/*
 * The contract for a contact record. BaseContactHandler fills guid, head image URL, nickname, info
 * and time from JSON, and ContactEntity backs every accessor with a plain field. Sex, idol and
 * observer are ints, while distance and time are text.
 */
package com.rd.model;

/**
 * @todo Interface for contact Info of friend
 * 
 */
public interface IContactInfo {
    public String getContactGuid();

    public void setContactGuid(String guid);

    public String getContactHeadImageUrl();

    public void setContactHeadImageUrl(String headImageUrl);

    public String getContactNickName();

    public void setContactNickName(String nickName);

    public String getContactInfo();

    public void setContactInfo(String info);

    public String getContactTime();

    public void setContactTime(String time);

    public int getContactSex();

    public void setContactSex(int sex);

    public int getContactIdol();

    public void setContactIdol(int value);

    public String getContactVideoImageUrl();

    public void setContactVideoImageUrl(String videoImageUrl);

    public String getContactDistance();

    public void setContactDistance(String distance);

    public void setContactVid(String vid);

    public String getContactVid();

    /**
     * ContactEntity.toEMChatUser copies this id into the chat user's username.
     */
    public String getHXUserID();

    public void setHXUserID(String usrID);

    public int getContactObserver();

    public void setContactObserver(int value);
}
