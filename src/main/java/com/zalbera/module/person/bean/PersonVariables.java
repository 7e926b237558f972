/*
 * Generic holder for the Variables section of person-module data, where T is the item type. It has
 * two separate lists, data and list, each null until set, plus int paging and flag fields that
 * default to 0.
 */
package com.zalbera.module.person.bean;

import java.util.List;

/**
 * 个人模块论坛数据的Variables部分
 */
public class PersonVariables<T> {
    private List<T> data;
    private List<T> list;
    private int count;
    private int perpage;
    private int friend;
    private int onlyacceptfriendpm;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPerpage() {
        return perpage;
    }

    public void setPerpage(int perpage) {
        this.perpage = perpage;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public int getOnlyacceptfriendpm() {
        return onlyacceptfriendpm;
    }

    public void setOnlyacceptfriendpm(int onlyacceptfriendpm) {
        this.onlyacceptfriendpm = onlyacceptfriendpm;
    }

    @Override
    public String toString() {
        // Prints both lists through their own toString, so each T's toString decides how the items
        // appear.
        return "PersonVariables{data=" + data + ", list=" + list + ", count=" + count + ", perpage=" + perpage
                + ", friend=" + friend + ", onlyacceptfriendpm=" + onlyacceptfriendpm + "}";
    }
}
