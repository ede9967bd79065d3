/*
 * Mutable bean with a url and a content string; only url has a getter.
 */
package com.welvevia.kuaiqu.model;

/**
 * 轮播广告：图片地址和说明
 */
public class ADInfo {
    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
