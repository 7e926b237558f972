/*
 * Describes one photo gallery: text fields for its title, time, click count and caption, plus the
 * ordered list of its pictures as PhotoModel items.
 */
package com.zalbera.module.information.bean;

import java.util.ArrayList;

/**
 * 图集
 */
public class GalleryModel {
    private String title;
    private String newstime;
    private String onclick;
    private String picsay;
    /**
     * Declared as ArrayList rather than List; it stays null until setMorepic is called.
     */
    private ArrayList<PhotoModel> morepic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getPicsay() {
        return picsay;
    }

    public void setPicsay(String picsay) {
        this.picsay = picsay;
    }

    public ArrayList<PhotoModel> getMorepic() {
        return morepic;
    }

    public void setMorepic(ArrayList<PhotoModel> morepic) {
        this.morepic = morepic;
    }
}
