// Stand-in for Fast Image Loader (com.theartofdev.fastimageloader.adapter.IdentityAdapter): leaves the URL as it is.
package com.theartofdev.fastimageloader.adapter;

public class IdentityAdapter {

    public String enhance(String url) {
        return url;
    }
}
