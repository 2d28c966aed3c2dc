package com.adobe.libs.buildingblocks.config;

/**
 * This class contains variables configuring the behaviour of the building
 * blocks library.
 */

public final class BBConfig {
    /**
     * Starts false and only enablePreRC changes it. Nothing turns it back off, so once enabled it
     * stays on for the rest of the process.
     */
    private static boolean PRE_RC_ONLY = false;

    private BBConfig() {
    }

    /**
     * See if the library is configured to be used in Pre RC mode.
     *
     * @return returns true if the library is configured to be used as PreRC,
     * otherwise it returns false
     */
    public static boolean isPreRC() {
        return PRE_RC_ONLY;
    }

    /**
     * Sets the library in Pre RC mode, so that {@link #isPreRC()} returns
     * true:
     *
     * <pre>
     * <code>
     * <p/>
     *     BBConfig.enablePreRC();
     * <p/>
     * </code>
     * </pre>
     */
    public static void enablePreRC() {
        PRE_RC_ONLY = true;
    }
}
