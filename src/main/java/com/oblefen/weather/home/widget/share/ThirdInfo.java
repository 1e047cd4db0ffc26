package com.oblefen.weather.home.widget.share;

/**
 * What to share and how: a picture (imageLink is a local file path), a text with optional title
 * and detail, or a web link.
 */
public class ThirdInfo {

    public enum SHARETYPE {imageLinke, text, url}

    public SHARETYPE sharetype;
    public String imageLink;
    public String text;
    public String title;
    public String detail;
    public String url;

    /** thumbLink is accepted for the call form but no share view reads it. */
    public ThirdInfo(SHARETYPE sharetype, String imageLink, String text, String title, String detail, String url, String thumbLink) {
        this.sharetype = sharetype;
        this.imageLink = imageLink;
        this.text = text;
        this.title = title;
        this.detail = detail;
        this.url = url;
    }
}
