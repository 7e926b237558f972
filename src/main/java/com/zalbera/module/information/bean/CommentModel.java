/*
 * Holds one comment as plain String fields with getters and setters and no checks or conversions,
 * so counts and times arrive as text and any parsing belongs to the caller. Replies nest through
 * subComments, which holds further instances of the same class, so one model can head a tree of
 * any depth that a reader walks recursively.
 */
package com.zalbera.module.information.bean;

import java.util.List;

public class CommentModel {

    private String aid;
    private String classid;
    private String plid;
    private String userid;
    private String username;//评论人昵称
    private String saytime;
    /**
     * Stored as text like every other field, so a caller must parse it before adding or comparing
     * counts.
     */
    private String zcnum; //点赞数-回复数
    private String saytext; // 留言内容
    private String articleTitle;//文章标题
    private String quoteUserName
            ;//引用人昵称
    private String topid;
    /**
     * Nothing creates this list, so getSubComments returns null until setSubComments runs; the
     * setter keeps the caller's list object, so later changes to that list show through this
     * model.
     */
    private List<CommentModel> subComments;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getPlid() {
        return plid;
    }

    public void setPlid(String plid) {
        this.plid = plid;
    }

    public String getTopid() {
        return topid;
    }

    public void setTopid(String topid) {
        this.topid = topid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getQuoteUserName() {
        return quoteUserName;
    }

    public void setQuoteUserName(String quoteUserName) {
        this.quoteUserName = quoteUserName;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSaytime() {
        return saytime;
    }

    public void setSaytime(String saytime) {
        this.saytime = saytime;
    }

    public String getZcnum() {
        return zcnum;
    }

    public void setZcnum(String zcnum) {
        this.zcnum = zcnum;
    }

    public String getSaytext() {
        return saytext;
    }

    public void setSaytext(String saytext) {
        this.saytext = saytext;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public List<CommentModel> getSubComments() {
        return subComments;
    }

    public void setSubComments(List<CommentModel> subComments) {
        this.subComments = subComments;
    }
}
