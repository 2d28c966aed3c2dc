// Stand-in for androidx.databinding:databinding-runtime (not served on Maven Central; databinding-common is):
// only the members the first commit's generated binding classes call, doing the real work.
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

/** An object whose property changes (by BR id) reach the callbacks registered on it. */
public class BaseObservable implements Observable {
    private final List<OnPropertyChangedCallback> mCallbacks = new ArrayList<>();

    @Override
    public synchronized void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
    }

    @Override
    public synchronized void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        mCallbacks.remove(callback);
    }

    public void notifyPropertyChanged(int fieldId) {
        List<OnPropertyChangedCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (OnPropertyChangedCallback c : callbacks) c.onPropertyChanged(this, fieldId);
    }

    public void notifyChange() {
        notifyPropertyChanged(0);
    }
}
