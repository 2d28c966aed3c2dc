// Stand-in for androidx.databinding:databinding-runtime (not served on Maven Central; databinding-common is):
// only the members the first commit's generated binding classes call, doing the real work.
package androidx.databinding;

/** Supplies binding adapters to the bindings; the app names none. */
public interface DataBindingComponent {
}
