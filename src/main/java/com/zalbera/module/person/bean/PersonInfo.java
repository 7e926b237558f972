/*
 * Holds a forum member's profile, counts and relation flags. It is Serializable, so it can be
 * placed in a Bundle whole, as PersonDetailActivity reads it under the key personinfo. The nested
 * Group must be Serializable too, because serializing a PersonInfo writes its group object along
 * with it. int fields default to 0 and String fields to null when never set.
 */
package com.zalbera.module.person.bean;

import java.io.Serializable;

/**
 * 论坛个人资料(Variables.space)
 */
public class PersonInfo implements Serializable {
    private String uid;
    private String username;
    private String avatar;
    /**
     * PersonDetailActivity reads 0 as secret, 1 as male and any other value as female.
     */
    private int gender;
    private Group group;
    private int credits;
    /**
     * Shown by PersonDetailActivity as the second currency after credits.
     */
    private int extcredits5;
    private int following;
    private int follower;
    private int friends;
    /**
     * PersonDetailActivity shows this and falls back to birthprovince when it is null or empty.
     */
    private String resideprovince;
    private String birthprovince;
    private int isfollow;
    private int isfriend;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public int getExtcredits5() {
        return extcredits5;
    }

    public void setExtcredits5(int extcredits5) {
        this.extcredits5 = extcredits5;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getFollower() {
        return follower;
    }

    public void setFollower(int follower) {
        this.follower = follower;
    }

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public String getResideprovince() {
        return resideprovince;
    }

    public void setResideprovince(String resideprovince) {
        this.resideprovince = resideprovince;
    }

    public String getBirthprovince() {
        return birthprovince;
    }

    public void setBirthprovince(String birthprovince) {
        this.birthprovince = birthprovince;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public int getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(int isfriend) {
        this.isfriend = isfriend;
    }

    @Override
    public String toString() {
        // Leaves out group, both provinces and the two relation flags; for example, uid "7" with
        // gender 1 prints as PersonInfo{uid='7', ..., gender=1, ...}.
        return "PersonInfo{uid='" + uid + "', username='" + username + "', avatar='" + avatar + "', gender=" + gender
                + ", credits=" + credits + ", following=" + following + ", follower=" + follower + ", friends=" + friends + "}";
    }

    /**
     * 用户组
     */
    public static class Group implements Serializable {
        /**
         * The only field of Group; PersonDetailActivity puts it first in the summary line.
         */
        private String grouptitle;

        public String getGrouptitle() {
            return grouptitle;
        }

        public void setGrouptitle(String grouptitle) {
            this.grouptitle = grouptitle;
        }
    }
}
