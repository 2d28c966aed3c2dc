/*
 * Gson model of the user's conversion limits. Six counted operations share the Limit shape of
 * remaining and limit, and the combine maximum file size uses SizeLimit with a Long. Each section
 * is null when the body lacks it.
 */
package com.adobe.dcapilibrary.dcapi.model.user.getUser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** What the user may still convert. */
public class DCLimitsConversions {
    @Expose
    @SerializedName("export_pdf_conversions")
    private Limit exportPdfConversions;

    @Expose
    @SerializedName("create_pdf_conversions")
    private Limit createPdfConversions;

    @Expose
    @SerializedName("optimize_pdf_ops")
    private Limit optimizePdfOps;

    @Expose
    @SerializedName("organize_pdf_conversions")
    private Limit organizePdfConversions;

    @Expose
    @SerializedName("combine_pdf_conversions")
    private Limit combinePdfConversions;

    @Expose
    @SerializedName("combine_pdf_documents")
    private Limit combinePdfDocuments;

    @Expose
    @SerializedName("combine_pdf_max_file_size")
    private SizeLimit combinePdfMaxFileSize;

    public Limit getExportPdfConversions() {
        return exportPdfConversions;
    }

    public Limit getCreatePdfConversions() {
        return createPdfConversions;
    }

    public Limit getOptimizePdfOps() {
        return optimizePdfOps;
    }

    public Limit getOrganizePdfConversions() {
        return organizePdfConversions;
    }

    public Limit getCombinePdfConversions() {
        return combinePdfConversions;
    }

    public Limit getCombinePdfDocuments() {
        return combinePdfDocuments;
    }

    public SizeLimit getCombinePdfMaxFileSize() {
        return combinePdfMaxFileSize;
    }

    /**
     * Uses primitive ints, so a missing remaining or limit reads as 0, not null, and a caller
     * cannot tell an absent value from a real zero. For example, {"limit": 10} gives remaining 0
     * and limit 10.
     */
    public static class Limit {
        @Expose
        @SerializedName("remaining")
        private int remaining;

        @Expose
        @SerializedName("limit")
        private int limit;

        public int getRemaining() {
            return remaining;
        }

        public int getLimit() {
            return limit;
        }
    }

    /**
     * Long rather than int, so values above 2147483647 fit; boxed, so an absent limit reads as
     * null.
     */
    public static class SizeLimit {
        @Expose
        @SerializedName("limit")
        private Long limit;

        public Long getLimit() {
            return limit;
        }
    }
}
