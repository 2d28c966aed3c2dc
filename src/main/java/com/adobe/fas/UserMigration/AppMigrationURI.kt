/*
 * Holds the release and debug forms of each app migration link.
 */
package com.adobe.fas.UserMigration

enum class AppMigrationURI(val releaseURI: String, val debugURI: String) {
    BRANCH_LINK("https://app-link.example/release-link", "https://test-app-link.example/debug-link");
}
