/*
 * Plain holder for one published post. dateline is a String that IssuePostAdapter parses as
 * seconds since the epoch, so it must be numeric.
 */
package com.zalbera.module.person.bean;

/**
 * 用户发布的帖子
 */
public class IssuePost {
    private String tid;
    private String subject;
    private String dateline;
    /**
     * Appended to the row text as is, so a null shows as "null".
     */
    private String replies;
    private String views;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
