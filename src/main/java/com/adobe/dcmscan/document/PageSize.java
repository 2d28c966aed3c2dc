package com.adobe.dcmscan.document;

import android.text.TextUtils;

/**
 * Properties, types, predefined parameters, and transcoding operations of PDF output pages.
 */
public class PageSize {

    private static final String COUNTRY_CODE_US = "US";

    private static final String COUNTRY_CODE_CANADA = "CA";

    private static final String COUNTRY_CODE_MEXICO = "MX";

    /**
     * Page sizes are in PDF points (72 per inch). Letter is 8.5 x 11 in, giving 612 x 792.
     */
    private static final double PORTRAIT_MEDIA_WIDTH_LETTER = 612.0;

    private static final double PORTRAIT_MEDIA_HEIGHT_LETTER = 792.0;

    /**
     * A4 is 210 x 297 mm converted at 72 / 25.4 points per millimetre.
     */
    private static final double PORTRAIT_MEDIA_WIDTH_A4 = 595.2755905511812;

    private static final double PORTRAIT_MEDIA_HEIGHT_A4 = 841.8897637795276;

    /**
     * 3.5 x 2.25 in. The height is passed first because it is the short edge.
     */
    private static final double BUSINESS_CARD_WIDTH = 252.0;

    private static final double BUSINESS_CARD_HEIGHT = 162.0;

    private final double mShortEdgeMax;

    private final double mLongEdgeMax;

    /**
     * Types of instances that can be created.
     */
    public enum Type {
        AUTO,
        LETTER,
        A4,
        BUSINESS_CARD
    }

    /**
     * Returns a determined PageSize.Type instance based on user's intent and location.
     * @param pageSize If not automatic, this argument is returned.
     * @param countryIso United States, Canada and Mexico will have portrait Letter.
     *                   International scans will result in portrait A4.
     * @return PageSize.Type LETTER, A4, or BUSINESS_CARD
     */
    public static Type resolveType(Type pageSize, String countryIso, boolean isCrop) {
        if (pageSize != Type.AUTO) {
            return pageSize;
        }
        // Cropping takes precedence over location.
        if (isCrop) {
            return Type.BUSINESS_CARD;
        } else if (TextUtils.isEmpty(countryIso)
                || countryIso.equals(COUNTRY_CODE_US)
                || countryIso.equals(COUNTRY_CODE_CANADA)
                || countryIso.equals(COUNTRY_CODE_MEXICO)) {

            return Type.LETTER;
        } else {
            return Type.A4;
        }
    }

    /**
     * Creates a PageSize instance for a named predefined page size and orientation.
     * @param type One of AUTO, LETTER, A4, BUSINESS_CARD
     * @return Instance with parameters for short and long edge dimension.
     */
    public static PageSize createNamed(Type type) {
        switch (type) {
            case BUSINESS_CARD:
                return new PageSize(BUSINESS_CARD_HEIGHT, BUSINESS_CARD_WIDTH);
            case A4:
                return new PageSize(PORTRAIT_MEDIA_WIDTH_A4, PORTRAIT_MEDIA_HEIGHT_A4);
            // AUTO and LETTER both give Letter. Callers should resolve AUTO with resolveType()
            // first.
            default:
                return new PageSize(PORTRAIT_MEDIA_WIDTH_LETTER, PORTRAIT_MEDIA_HEIGHT_LETTER);
        }
    }

    private PageSize(double shortEdgeMax, double longEdgeMax) {
        mShortEdgeMax = shortEdgeMax;
        mLongEdgeMax = longEdgeMax;
    }

    public Output getOutput(int inputWidth, int inputHeight) {
        return new Output(this, inputWidth, inputHeight);
    }

    /**
     * Output aspect ratio of a pdf page.
     */
    public static class Output {
        public final int width;
        public final int height;

        private Output(PageSize pageSize, int width, int height) {
            // Comparing short edge to short edge keeps the input orientation, so landscape input
            // stays landscape.
            double shortEdge = Math.min(width, height);
            double longEdge = Math.max(width, height);
            // bound the size to fit
            double ratio = Math.min(pageSize.mShortEdgeMax / shortEdge, pageSize.mLongEdgeMax / longEdge);
            this.width = (int)Math.round(ratio * width);
            this.height = (int)Math.round(ratio * height);
        }
    }
}
