// Stand-in for the data-binding library's runtime: an activity's content from a layout, with the
// binding that the app's generated mapper names for that layout.
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        // Only the first child is bound here; the library also binds several added children
        // together.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (T) new DataBinderMapperImpl().getDataBinder(null, root, layoutId);
    }
}
