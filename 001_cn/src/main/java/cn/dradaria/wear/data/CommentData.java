package cn.dradaria.wear.data;

import java.io.Serializable;

public class CommentData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int commentId;
    private String content;
    private int createTime;
    private int currentVersion;
    private String nickName;
    private int official;
    private int star;
    private String timeText;
    private int type;
    private int uid;
    private String userIcon;
    private String versionName;

    public String getAvatarUrl() {
        return userIcon;
    }

    public String getContent() {
        return content;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getOfficialFlag() {
        return official;
    }

    public float getRating() {
        return star;
    }

    /** 0 marks hot comments, 1 the others (the presenter sets it as the type). */
    public int getSortType() {
        return type;
    }

    public String getTime() {
        return timeText;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return uid;
    }

    public String getUserName() {
        return nickName;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isCurrentVersion() {
        return currentVersion != 0;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOfficial(int official) {
        this.official = official;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
