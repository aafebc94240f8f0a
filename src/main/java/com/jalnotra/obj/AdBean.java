/*
 * A plain mutable holder: each of the five fields has one getter and one setter that store and
 * return the value as given, with no checks, copying or defaults beyond Java's null and 0.
 */
package com.jalnotra.obj;

/**
 * An ad's texts, action type and click URL, as shown by AdLayout.
 */
public class AdBean {

    private String title;
    private String subTitle;
    private String description;
    /**
     * Any int is accepted; no action codes are defined or checked in this class.
     */
    private int actionType;
    private String clickUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
