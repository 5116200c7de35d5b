/*
 * Plain holder for one tag as parsed from the server response: a display title, a page segment,
 * two base URLs used to build the web address, a key appended to loaded URLs, and an int type that
 * chooses which base URL applies. Fields stay null or 0 until their setters run.
 */
package com.app.Instagram;

public class TagInfo {
    private String title;
    private int tagType;
    private String page;
    private String pageUrl;
    private String parseKey;
    private String tagUrl;


    public String getTitle() {
        return title;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }

    public String getParseKey() {
        return parseKey;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getTagUrl() {
        return tagUrl;
    }

    public void setParseKey(String parseKey) {
        this.parseKey = parseKey;
    }

    public String getPageUrl() {
        return pageUrl;
    }
}
