/*
 * Holds the image settings nested in an export PDF body under "image_params". Callers fill it
 * through chained with* calls or setters, and Gson writes each field under its @SerializedName
 * key. Its two enums carry their wire strings: Gson uses the constant's @SerializedName, and
 * value(), toString() and fromValue() convert between constant and string through a map built once
 * at class load.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.exportPdf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 *  DC Image Params Object
 *  Pojo class for getting and setting image params
 */

public class DCImageParams {

    /**
     * Typed as the enum, so Gson writes its lowercase string; for example, PNG becomes "png".
     * Under Gson's default settings, a null value leaves the key out.
     */
    @SerializedName("image_format")
    @Expose
    private ImageFormat imageFormat;
    /**
     * Boxed Integers, where null means not set. No range is checked here, so zero or negative
     * numbers are sent as given.
     */
    @SerializedName("resolution_dpi")
    @Expose
    private Integer resolutionDpi;
    @SerializedName("max_dimension")
    @Expose
    private Integer maxDimension;
    @SerializedName("quality")
    @Expose
    private Quality quality;
    @SerializedName("draw_annotations")
    @Expose
    private Boolean drawAnnotations;
    @SerializedName("use_transparent_background")
    @Expose
    private Boolean useTransparentBackground;
    /**
     * A raw String passed through unchanged; this class does not parse or validate it.
     */
    @SerializedName("pages")
    @Expose
    private String pages;

    public ImageFormat getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }

    /**
     * Returns this so settings chain, as in new
     * DCImageParams().withImageFormat(ImageFormat.JPEG).withQuality(Quality.HIGH). The result can
     * then be handed to DCExportPdfBody.withImageParams.
     */
    public DCImageParams withImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }

    public Integer getResolutionDpi() {
        return resolutionDpi;
    }

    public void setResolutionDpi(Integer resolutionDpi) {
        this.resolutionDpi = resolutionDpi;
    }

    public DCImageParams withResolutionDpi(Integer resolutionDpi) {
        this.resolutionDpi = resolutionDpi;
        return this;
    }

    public Integer getMaxDimension() {
        return maxDimension;
    }

    public void setMaxDimension(Integer maxDimension) {
        this.maxDimension = maxDimension;
    }

    public DCImageParams withMaxDimension(Integer maxDimension) {
        this.maxDimension = maxDimension;
        return this;
    }

    public Quality getQuality() {
        return quality;
    }

    public void setQuality(Quality quality) {
        this.quality = quality;
    }

    public DCImageParams withQuality(Quality quality) {
        this.quality = quality;
        return this;
    }

    public Boolean getDrawAnnotations() {
        return drawAnnotations;
    }

    public void setDrawAnnotations(Boolean drawAnnotations) {
        this.drawAnnotations = drawAnnotations;
    }

    public DCImageParams withDrawAnnotations(Boolean drawAnnotations) {
        this.drawAnnotations = drawAnnotations;
        return this;
    }

    public Boolean getUseTransparentBackground() {
        return useTransparentBackground;
    }

    public void setUseTransparentBackground(Boolean useTransparentBackground) {
        this.useTransparentBackground = useTransparentBackground;
    }

    public DCImageParams withUseTransparentBackground(Boolean useTransparentBackground) {
        this.useTransparentBackground = useTransparentBackground;
        return this;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public DCImageParams withPages(String pages) {
        this.pages = pages;
        return this;
    }

    public enum ImageFormat {

        @SerializedName("jpeg")
        JPEG("jpeg"),
        @SerializedName("png")
        PNG("png"),
        @SerializedName("tiff")
        TIFF("tiff");
        private final String value;
        private final static Map<String, ImageFormat> CONSTANTS = new HashMap<String, ImageFormat>();

        static {
            // Runs after the three constants exist, so the map ends up with the keys "jpeg", "png"
            // and "tiff".
            for (ImageFormat c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        ImageFormat(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * The lookup is exact and case-sensitive: "tiff" gives TIFF, while "TIFF", "gif" or null
         * throws IllegalArgumentException.
         */
        public static ImageFormat fromValue(String value) {
            ImageFormat constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * Declared from MIN to MAX, so ordinal() runs from 0 to 4 and compareTo follows that order;
     * each wire value is the lowercase name.
     */
    public enum Quality {

        @SerializedName("min")
        MIN("min"),
        @SerializedName("low")
        LOW("low"),
        @SerializedName("medium")
        MEDIUM("medium"),
        @SerializedName("high")
        HIGH("high"),
        @SerializedName("max")
        MAX("max");
        private final String value;
        private final static Map<String, Quality> CONSTANTS = new HashMap<String, Quality>();

        static {
            for (Quality c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        Quality(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * Returns the constant for an exact match such as "medium"; any other string throws
         * IllegalArgumentException with that string as the message.
         */
        public static Quality fromValue(String value) {
            Quality constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
