/*
 * Nulls static singletons by reflection so that the next application start rebuilds them, as in a
 * fresh process. It also empties FileProvider's static root cache, so each test resolves its own
 * folders.
 */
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

    /**
     * Clears the global app context, the document store and the crash manager. Each is rebuilt
     * only when the app next needs it, so call this before the application is created.
     */
    public static void reset() throws Exception {
        clear(SVContext.class, "sGlobalAppContext");
        clear(FASDocStore.class, "sDocStore");
        clear(ESCrashManager.class, "instance");
    }

    /**
     * FileProvider keeps the folders it resolved for the whole process; every Robolectric test has folders of its
     * own, as a new process would.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        // Both reads return the same static map; its monitor is held while it is emptied.
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
    }

    /**
     * getDeclaredField sees only fields declared on that exact class and throws
     * NoSuchFieldException if the name is absent; the null receiver works because the field is
     * static.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
