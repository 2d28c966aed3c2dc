package com.adobe.fas;

import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.appcenter.ESCrashManager;
import com.adobe.libs.services.content.SVContext;

import java.lang.reflect.Field;

/**
 * Robolectric runs many tests in one class loader, where Android would start a new process for
 * each launch. Tests that let the app's own application start (with @LazyApplication, before the
 * first getApplication()) first clear the app's once-per-process state here.
 */
public final class NewProcess {

    private NewProcess() {}

    public static void reset() throws Exception {
        clear(SVContext.class, "sGlobalAppContext");
        clear(FASDocStore.class, "sDocStore");
        clear(ESCrashManager.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
