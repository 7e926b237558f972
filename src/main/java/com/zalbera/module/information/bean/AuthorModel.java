/*
 * Holds an author's columnid, name, userpic, position and description as plain Strings. Each field
 * has its own getter and setter, with no checks, so any of them may be null.
 */
package com.zalbera.module.information.bean;

/**
 * 作者
 */
public class AuthorModel {
    private String columnid;
    private String name;
    private String userpic;
    /**
     * A text field of the author, unrelated to adapter positions.
     */
    private String position;
    private String description;

    public String getColumnid() {
        return columnid;
    }

    public void setColumnid(String columnid) {
        this.columnid = columnid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
