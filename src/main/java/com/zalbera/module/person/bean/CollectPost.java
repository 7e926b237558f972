/*
 * Plain holder for one collected post; every field, including dateline and replies, is a String.
 * dateline must hold seconds since the epoch, because CollectPostAdapter parses it as a long.
 */
package com.zalbera.module.person.bean;

/**
 * 用户收藏的帖子
 */
public class CollectPost {
    private String tid;
    private String title;
    private String author;
    private String dateline;
    /**
     * Appended to the row text as is, so a null shows as "null".
     */
    private String replies;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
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
}
