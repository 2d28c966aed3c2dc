package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

/*
Resources for discovery call.
*/
data class Resources(
        @SerializedName("discovery")
        val discovery: Discovery,
        @SerializedName("folders")
        val folders: Folders,
        @SerializedName("users")
        val users: Users,
        @SerializedName("assets")
        val assets: Assets,
        @SerializedName("jobs")
        val jobs: Jobs,
        @SerializedName("operations")
        val operations: Operations,
        @SerializedName("system")
        val system: DcSystem,
        @SerializedName("feedback")
        val feedback: Feedback
)
