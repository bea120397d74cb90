package com.dalteria.atam.model;

/**
 * One row of the info list: a label with either a version text or an icon resource (0 = none).
 */
public class Info {
    private String txt;
    private String version;
    private int imgResource;

    public Info(String txt, String version) {
        this.txt = txt;
        this.version = version;
    }

    public Info(String txt, int imgResource) {
        this.txt = txt;
        this.imgResource = imgResource;
    }

    public String getTxt() {
        return txt;
    }

    public String getVersion() {
        return version;
    }

    public int getImgResource() {
        return imgResource;
    }
}
