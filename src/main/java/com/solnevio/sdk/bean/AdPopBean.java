/*
 * Holds one pop-up ad parsed by LoginTask from the login response. The id is used to skip ads
 * already stored, title and titleIcon fill ADPopwindowDialog, and url opens when the banner is
 * tapped.
 */
package com.solnevio.sdk.bean;

/**
 * 弹窗广告
 */
public class AdPopBean {
    public String id;
    private String title;
    private String url;
    private String titleIcon;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitleIcon() {
        return titleIcon;
    }

    public void setTitleIcon(String titleIcon) {
        this.titleIcon = titleIcon;
    }
}
