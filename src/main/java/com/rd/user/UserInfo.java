/*
 * Holds one user's profile fields and a table of AccountInfo entries keyed by an int platform
 * code, and all of it can be saved and restored with Java serialization. The getters and setters
 * read and write each field directly, with no checks. The account table is a SparseArray subclass
 * that serializes itself by hand, writing its size and then each key and value pair, and reading
 * them back in the same order.
 */
package com.rd.user;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class UserInfo implements Serializable {
    private String id;
    private String uid;
    private String token;
    String audioUrl;
    private String uname;
    private String lastReadId;
    private String birthday;
    private String remark;
    private String guid;
    private String phone;
    private int sex;
    private String address;
    private String email;
    private String avstar;
    private String info;
    private int haspwd;
    private String nickname;

    private String arear;

    /**
     * Serializing a Serializable subclass of a non-serializable parent runs the parent's
     * no-argument constructor on restore. So a restored instance starts as an empty SparseArray,
     * and readObject then refills it.
     */
    private static final class AccountArray extends SparseArray<AccountInfo>
            implements Serializable {
        private AccountArray() {
        }

        // SparseArray itself is not Serializable, so the entries are written here.
        private void writeObject(ObjectOutputStream out) throws IOException {
            // The count goes first so that readObject knows how many key and value pairs follow.
            out.writeInt(size());
            for (int i = 0; i < size(); i++) {
                // keyAt walks the keys in ascending order, so the stream holds the pairs sorted by
                // key.
                out.writeInt(keyAt(i));
                out.writeObject(valueAt(i));
            }
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            // If the stored count is zero or negative, the loop never runs and the array stays
            // empty.
            for (int n = in.readInt(); n > 0; n--) {
                // append is cheap here because the keys arrive in the ascending order they were
                // written. Each new key is larger than the last, so it is added at the end without
                // a search.
                append(in.readInt(), (AccountInfo) in.readObject());
            }
        }
    }

    /**
     * key: platform select code <br>
     * value: AccountInfo
     */
    private AccountArray accounts = new AccountArray();

    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUname() {
        return uname;
    }

    public final void setUname(String uname) {
        this.uname = uname;
    }

    public final int getSex() {
        return sex;
    }

    public final void setSex(int sex) {
        this.sex = sex;
    }

    public final String getBirthday() {
        return birthday;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getAvstar() {
        return avstar;
    }

    public final void setAvstar(String avstar) {
        this.avstar = avstar;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getGuid() {
        return guid;
    }

    public final void setGuid(String guid) {
        this.guid = guid;
    }

    public final String getArear() {
        return arear;
    }

    public final void setArear(String arear) {
        this.arear = arear;
    }

    public final String getAudioUrl() {
        return audioUrl;
    }

    public final void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public final String getLastReadId() {
        return lastReadId;
    }

    public final void setLastReadId(String lastReadId) {
        this.lastReadId = lastReadId;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final int getHaspwd() {
        return haspwd;
    }

    public final void setHaspwd(int haspwd) {
        this.haspwd = haspwd;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getInfo() {
        return info;
    }

    public final void setInfo(String info) {
        this.info = info;
    }


    /**
     * store AccountInfo with key (platform select code)
     */
    public final void putAccount(int key, AccountInfo info) {
        // append falls back to a normal put when the key is not larger than the last key. A
        // repeated key replaces the old value, so after putAccount(3, a) and then putAccount(3,
        // b), getAccount(3) returns b.
        this.accounts.append(key, info);
    }

    /**
     * @param key: platform select code
     */
    public final AccountInfo getAccount(int key) {
        // Returns null when no account has been stored under this key.
        return this.accounts.get(key);
    }

}
