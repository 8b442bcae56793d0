/*
 * A plain bean for a room's share info, with one getter and one setter per field and no checks.
 * Strings start null and numbers start at 0 until set. A reader checks result before reading the
 * rest.
 */
package com.yy.yinfu.room.api.share;

/**
 * A room's share information from the server: result 0 when the rest is filled.
 */
public class ShareInfo {
    /**
     * The other fields are meant to be read only when this is 0.
     */
    private int result;
    private String url;
    private String name;
    private String bulletin;
    private String cover;
    /**
     * ownerUid and onlineNum are longs, so an unset value reads as 0, not null.
     */
    private long ownerUid;
    private String ownerAvatar;
    private long onlineNum;
    private String uidName;
    private String shareUrlPrefix;

    public int getResult() {
        return result;
    }

    /**
     * Each setter stores what it is given as is, null included.
     */
    public void setResult(int result) {
        this.result = result;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(long ownerUid) {
        this.ownerUid = ownerUid;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public long getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(long onlineNum) {
        this.onlineNum = onlineNum;
    }

    public String getUidName() {
        return uidName;
    }

    public void setUidName(String uidName) {
        this.uidName = uidName;
    }

    public String getShareUrlPrefix() {
        return shareUrlPrefix;
    }

    public void setShareUrlPrefix(String shareUrlPrefix) {
        this.shareUrlPrefix = shareUrlPrefix;
    }
}
