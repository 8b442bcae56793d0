// Stand-in for the data-binding library's runtime (android.databinding, not served on Maven
// Central): finds a layout's bound views by their binding tags or ids, runs the generated
// executeBindings when a binding asks for a rebind, and rebinds when an observed LiveData changes.
package android.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    /** The layouts a layout includes (none here). */
    public static class IncludedLayouts {
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final View root;
    private final LiveData<?>[] observed;
    private final Observer<Object>[] observers;
    private LifecycleOwner lifecycleOwner;
    private boolean rebindPending;

    @SuppressWarnings("unchecked")
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.observed = new LiveData<?>[localFieldCount];
        this.observers = new Observer[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Observed LiveData follow the owner's lifecycle; a rebind waits for it to be started. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        lifecycleOwner = owner;
        for (int i = 0; i < observed.length; i++) {
            LiveData<?> data = observed[i];
            observed[i] = null;
            updateLiveDataRegistration(i, data);
        }
    }

    /** Binds what changed, on the main thread, soon. */
    protected void requestRebind() {
        if (!rebindPending) {
            rebindPending = true;
            // Posts whatever state the owner is in; the library skips the rebind until the
            // lifecycle owner is started and, where it can, waits for the next frame instead.
            MAIN.post(this::executePendingBindings);
        }
    }

    public void executePendingBindings() {
        rebindPending = false;
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** No one listens for the binding's own properties here. */
    protected void notifyPropertyChanged(int fieldId) {
    }

    /** Observes data as local field localFieldId (null stops observing); a change rebinds through onFieldChange. */
    @SuppressWarnings("unchecked")
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> data) {
        if (observed[localFieldId] == data) {
            return false;
        }
        if (observed[localFieldId] != null) {
            ((LiveData<Object>) observed[localFieldId]).removeObserver(observers[localFieldId]);
        }
        observed[localFieldId] = data;
        if (data != null && lifecycleOwner != null) {
            observers[localFieldId] = value -> {
                if (onFieldChange(localFieldId, data, 0)) {
                    requestRebind();
                }
            };
            ((LiveData<Object>) data).observe(lifecycleOwner, observers[localFieldId]);
        }
        return true;
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * The bound views of a layout, by slot: the root's tag "layout/NAME_0" is slot 0, a view tagged
     * "binding_N" slot N, a view with an id that viewsWithIds lists its slot there.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        map(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void map(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        int slot = -1;
        // Any view tagged layout/ takes a slot here; the library reads that tag as a slot only on
        // the root and treats it on a child as an included layout.
        if (tag instanceof String && ((String) tag).startsWith("layout/")) {
            String name = (String) tag;
            slot = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        } else if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            slot = Integer.parseInt(((String) tag).substring(8));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            slot = viewsWithIds.get(view.getId(), -1);
        }
        if (slot >= 0 && bindings[slot] == null) {
            bindings[slot] = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                map(((ViewGroup) view).getChildAt(i), bindings, viewsWithIds);
            }
        }
    }
}
