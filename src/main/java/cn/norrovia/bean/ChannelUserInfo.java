/*
 * Holds a channel user's profile (channel uid, nickname, an int gender and avatar URL) as public
 * fields with matching getters and setters and no validation.
 */
package cn.norrovia.bean;

public class ChannelUserInfo {
    /**
     * 渠道ID
     */
    public String uid;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * 性别
     */
    public int gender;
    /**
     * 头像地址
     */
    public String avatarUrl;

    public ChannelUserInfo() {
    }

    /**
     * The flag argument is ignored; the result is the same as the no-argument constructor, with
     * null strings and gender 0.
     */
    public ChannelUserInfo(int flag) {
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getGender() {
        return gender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUid() {
        return uid;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // The label printed here is "ULChannelUserInfo", not the class name.
        return "ULChannelUserInfo{" +
                "uid='" + uid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender=" + gender +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }
}
