package com.adobe.fas.model

/**
 * A class for encapsulating the profile body
 * @property version - version of the profile body
 * @property profiles - a list of [Profile] stored in the profile body
 * @constructor Creates ProfileBody object
 */
data class ProfileBody(
        val version: Int,
        val profiles: List<Profile>
)
