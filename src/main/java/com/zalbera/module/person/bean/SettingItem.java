/*
 * Describes one row of a settings-style list as a plain mutable holder, with defaults chosen for
 * an ordinary row: no icon (-1), empty title, right arrow and bottom divider shown, and no
 * notifications. PersonAboutActivity builds its rows with the two-argument constructor and reads
 * iconId back to decide what a tap does.
 */
package com.zalbera.module.person.bean;

/**
 * 设置界面列表数据项
 */
public class SettingItem {
    /**
     * When true the row stands for a blank spacer area rather than a data row.
     */
    private boolean isEmpty = false;//是否为空白区域
    /**
     * PersonAboutActivity stores negative action codes here (-1 to -5) instead of a drawable id.
     * The default -1 is the same value as its WELCOME code.
     */
    private int iconId = -1;//数据项 图标id
    private String title = "";//数据项标题
    private String message;//数据项 消息简介
    /**
     * An int rather than a boolean, so callers can encode more than on/off.
     */
    private int switchValue;//数据项 是否有switch按钮
    private boolean hasRightIcon = true;//数据项 是否有右箭头
    private int notifyNum = 0;//是否有通知
    private boolean hasBottomLine = true;//是否有底部divider

    /**
     * blockTitle and blockTip describe the section a row belongs to, separately from the row's own
     * title and message.
     */
    private String blockTitle;//数据区域的标题
    private String blockTip;//数据区域的提示语

    public SettingItem() {
    }

    public SettingItem(int iconId, String title) {
        this.iconId = iconId;
        this.title = title;
    }

    public int getSwitchValue() {
        return switchValue;
    }

    public void setSwitchValue(int switchValue) {
        this.switchValue = switchValue;
    }

    public String getBlockTitle() {
        return blockTitle;
    }

    public void setBlockTitle(String blockTitle) {
        this.blockTitle = blockTitle;
    }

    public String getBlockTip() {
        return blockTip;
    }

    public void setBlockTip(String blockTip) {
        this.blockTip = blockTip;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isHasRightIcon() {
        return hasRightIcon;
    }

    public void setHasRightIcon(boolean hasRightIcon) {
        this.hasRightIcon = hasRightIcon;
    }

    public int getNotifyNum() {
        return notifyNum;
    }

    public void setNotifyNum(int notifyNum) {
        this.notifyNum = notifyNum;
    }

    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
