/*
 * Installs a JVM-wide default handler for uncaught exceptions when Robolectric prepares
 * application state, and only when no default is set yet. A thread that dies with an exception
 * then just prints it, and the remaining tests keep running.
 */
package com.adobe.fas;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The crash reporter the app starts (App Center Crashes) hands an exception that no thread catches to the handler
 * that was there before it, or, with none, ends the process with System.exit(10). On Android that handler is the
 * runtime's; the test JVM has none, so one exception on a background thread would end every test still to run.
 * This handler, set before the first application is created (registered in src/test/resources/META-INF/services),
 * prints the exception as the JVM does for a thread that dies, and the run goes on.
 */
public final class HostUncaughtExceptions implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // The null check leaves in place any default handler set earlier in the same JVM, so this
        // one is installed at most once.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.println("Exception in thread \"" + thread.getName() + "\"");
                e.printStackTrace();
            });
        }
    }
}
