/*
 * Wraps the list of banners; the list stays null until setList is called.
 */
package com.zalbera.module.information.bean;

import java.util.List;

public class BannerList {
    private List<Banner> list;

    public List<Banner> getList() {
        return list;
    }

    public void setList(List<Banner> list) {
        this.list = list;
    }
}
