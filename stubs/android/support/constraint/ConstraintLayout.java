// Stand-in for ConstraintLayout (served by Google's repository only, not Maven Central): lays its
// children out one under another, as a vertical LinearLayout; constraints are not read.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConstraintLayout extends LinearLayout {
    /**
     * Only the inflation constructor exists here; the library also has one taking just a context.
     */
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
