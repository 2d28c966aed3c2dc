/*
 * Model for one recent search query. The creation time and a nested query packet are marked with
 * Gson annotations that map them to the JSON keys "created" and "uss_packet", and the packet holds
 * the query text and a list of scopes. queryType has no Gson annotations, defaults to ONLINE and
 * records which of the QUERY_TYPES states the search is in.
 */
package com.adobe.libs.SearchLibrary.recentSearches.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SLRecentSearch {
    @Expose
    @SerializedName("created")
    private long createDate;

    /**
     * This flag tells if a recent search is Offline/Signed out or Online
     */
    private int queryType = QUERY_TYPES.ONLINE;

    /**
     * With source retention the annotation is not kept at run time, and setQueryType takes a plain
     * int, so nothing here rejects values other than 0, 1 or 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface QUERY_TYPES {
        int OFFLINE = 0;
        int ONLINE = 1;
        int SIGNED_OUT = 2;
    }

    /**
     * A new instance starts with an empty packet, so getUssPacket returns non-null until
     * setUssPacket is given null.
     */
    public SLRecentSearch() {
        ussPacket = new UssPacket();
    }

    @Expose
    @SerializedName("uss_packet")
    private UssPacket ussPacket;

    public UssPacket getUssPacket() {
        return ussPacket;
    }

    public void setUssPacket(UssPacket ussPacketCurrent) {
        ussPacket = ussPacketCurrent;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public static class UssPacket {

        @SerializedName("q")
        @Expose
        private String q;

        @SerializedName("scope")
        @Expose
        List<String> scope;

        /**
         * The default packet has an empty query and an empty, mutable scope list.
         */
        public UssPacket() {
            q = "";
            scope = new ArrayList<>();
        }

        /**
         * The scope list given is stored as is, so later changes to it by the caller show up in
         * this packet.
         */
        public UssPacket(String query, List<String> scope) {
            q = query;
            this.scope = scope;
        }

        public void setQ(String q) {
            this.q = q;
        }

        public void setScope(List<String> scope) {
            this.scope = scope;
        }

        public String getQ() {
            return q;
        }

        private List<String> getScope() {
            return scope;
        }
    }
}
