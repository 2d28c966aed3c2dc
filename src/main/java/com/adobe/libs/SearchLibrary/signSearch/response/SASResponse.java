/*
 * Gson model of a sign search answer. result_sets becomes a list of SASResultSet, each holding
 * agreements in items and a count in total_hits. Missing arrays stay null and a missing total_hits
 * stays 0, so callers must check the lists before using them.
 */
package com.adobe.libs.SearchLibrary.signSearch.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A sign search answer. */
public class SASResponse {
    @Expose
    @SerializedName("result_sets")
    private List<SASResultSet> resultSets;

    public List<SASResultSet> getResultSets() {
        return resultSets;
    }

    /**
     * Takes an ArrayList though the field and getter use List, so a plain List must be copied into
     * one first.
     */
    public void setResultSets(ArrayList<SASResultSet> resultSets) {
        this.resultSets = resultSets;
    }

    /** The agreements found, with how many there are in all. */
    public static class SASResultSet {
        @Expose
        @SerializedName("items")
        private List<SASSignAgreement> items;

        @Expose
        @SerializedName("total_hits")
        private int totalHits;

        public List<SASSignAgreement> getItems() {
            return items;
        }

        public void setItems(List<SASSignAgreement> items) {
            this.items = items;
        }

        public int getTotalHits() {
            return totalHits;
        }

        public void setTotalHits(int totalHits) {
            this.totalHits = totalHits;
        }
    }
}
