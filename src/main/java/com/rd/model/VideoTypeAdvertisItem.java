/*
 * Holds one banner as plain fields filled by whoever parses it; nothing is checked or derived
 * here.
 */
package com.rd.model;

/**
 * A banner of the home page. type: 1 plays the video vId, 2 opens or downloads the app
 * (apk_package, fileurl, filesize, filemd5), 3 opens the page jumpUr.
 */
public class VideoTypeAdvertisItem {
    /**
     * Kept as text, so the banner kinds 1, 2 and 3 arrive as the strings "1", "2" and "3".
     */
    private String type;
    private String product;
    private String bigTitle;
    private String smallTitle;
    private String imgUrl;
    /**
     * A second picture URL kept beside imgUrl; this class never chooses between the two.
     */
    private String imgUrlHd;
    private String jumpUr;
    private String vId;
    /**
     * Names the host of vId, so a video banner carries both values.
     */
    private VideoPlatform mPlatform;
    private String apk_package;
    private String fileurl;
    /**
     * filesize and filemd5 describe the file at fileurl, and this class stores them without
     * checking them.
     */
    private long filesize;
    private String filemd5;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getBigTitle() {
        return bigTitle;
    }

    public void setBigTitle(String bigTitle) {
        this.bigTitle = bigTitle;
    }

    public void setSmallTitle(String smallTitle) {
        this.smallTitle = smallTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrlHd() {
        return imgUrlHd;
    }

    public void setImgUrlHd(String imgUrlHd) {
        this.imgUrlHd = imgUrlHd;
    }

    public String getJumpUr() {
        return jumpUr;
    }

    public void setJumpUr(String jumpUr) {
        this.jumpUr = jumpUr;
    }

    public String getvId() {
        return vId;
    }

    public void setvId(String vId) {
        this.vId = vId;
    }

    public void setmPlatform(VideoPlatform platform) {
        this.mPlatform = platform;
    }

    public String getApk_package() {
        return apk_package;
    }

    public void setApk_package(String apk_package) {
        this.apk_package = apk_package;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getFilemd5() {
        return filemd5;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }
}
