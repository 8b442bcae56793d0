// Stand-in for the SVGA player's view (com.opensource.svgaplayer): plays no animation file, it keeps
// whether it is animating and shows it as the view's description.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private boolean animating;

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        animating = true;
        setContentDescription("animating");
    }

    public void stopAnimation() {
        animating = false;
        setContentDescription(null);
    }

    /** clear: the last frame goes too (there is none here). */
    public void stopAnimation(boolean clear) {
        stopAnimation();
    }
}
