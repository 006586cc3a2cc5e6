package com.xiaomi.ad.mediation;

/** STAND-IN for an image of a native ad: its address. */
public class MMAdImage {
    private final String url;

    public MMAdImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
