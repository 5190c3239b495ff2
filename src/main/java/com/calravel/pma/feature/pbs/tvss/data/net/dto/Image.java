package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * An image of a TVSS listing: its url, aspect ratio (e.g. "16:9") and the profile it was made for
 * (e.g. "Banner-16x9", "Staple", "Iconic").
 */
public class Image implements Serializable {
    @Nullable
    public String image;
    @Nullable
    public String ratio;
    @Nullable
    public String external_profile;

    public Image() {

    }

    Image(Image image) {
        this.image = image.image;
        this.ratio = image.ratio;
        this.external_profile = image.external_profile;
    }

    @Override
    public String toString() {
        return String.format("Image{image='%s', ratio='%s', external_profile='%s'}",
                image, ratio, external_profile);
    }
}
