/*
 * One gallery photo: its URL and the id the adapter sends when requesting the next page.
 */
package com.bk.gallery;

public class ImageItem   {

    private long id;
    private String url;


    public String getUrl() {return url;}


    public void setId(long id){this.id=id;}
    public void setUrl(String url) {this.url = url;}


    public long getId(){return id;}




}
