/*
 * Plain data holder for one headline slide, filled through its setters and read back through
 * getters; each field is a String and stays null until it is set.
 */
package com.zalbera.module.information.bean;

/**
 * 头条幻灯片：图片、标题，点击打开的文章 id
 */
public class Banner {
    private String id;
    private String title;
    private String titlepic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlepic() {
        return titlepic;
    }

    public void setTitlepic(String titlepic) {
        this.titlepic = titlepic;
    }
}
