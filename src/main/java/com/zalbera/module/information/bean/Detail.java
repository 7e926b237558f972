/*
 * Holds one article's details as plain String fields, each with a getter and setter. Nothing is
 * parsed or checked, so number-like values such as the click count stay as text, and any field
 * that is not set remains null.
 */
package com.zalbera.module.information.bean;

/**
 * 文章详情
 */
public class Detail {
    private String id;
    private String classid;
    private String title;
    private String writer;
    private String newstime;
    /**
     * Kept as a String, so callers must parse it themselves before doing any arithmetic.
     */
    private String onclick;
    private String titleurl;
    private String titlepic;
    /**
     * The article body as delivered, stored unchanged with no trimming or escaping here.
     */
    private String newstext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public String getNewstime() {
        return newstime;
    }

    public void setNewstime(String newstime) {
        this.newstime = newstime;
    }

    public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getTitleurl() {
        return titleurl;
    }

    public void setTitleurl(String titleurl) {
        this.titleurl = titleurl;
    }

    public String getTitlepic() {
        return titlepic;
    }

    public void setTitlepic(String titlepic) {
        this.titlepic = titlepic;
    }

    public String getNewstext() {
        return newstext;
    }

    public void setNewstext(String newstext) {
        this.newstext = newstext;
    }
}
