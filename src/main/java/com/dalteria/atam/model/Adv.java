package com.dalteria.atam.model;

/**
 * A banner slot answer. The typology says who fills it: "nativeAdmob" or "admob" for the ad
 * network, anything else for the house banner built from the image URL and link.
 */
public class Adv {
    private Long id;
    private String typology;
    private String bannerImageUrl;
    private String bannerLink;

    public Long getId() {
        return id;
    }

    public String getTypology() {
        return typology;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getBannerLink() {
        return bannerLink;
    }
}
