/*
 * Animates a view's layout height by rewriting its LayoutParams height on each animation frame and
 * asking for a new layout. setHeightRange must be called before the animation starts, or both
 * fields stay zero and the height is forced to 0.
 */
package com.garbevan.cleaner.security.aisecurity.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    private View target;
    private int startHeight;
    private int heightDelta;

    public HeightAnimation(View view) {
        this.target = view;
    }
    
    public void setHeightRange(int startHeight, int endHeight){
    	this.startHeight = startHeight;
        // Only the difference is kept; for example, 100 to 300 stores delta 200, so interpolated
        // time 0.25 gives 100 + 50 = 150.
        this.heightDelta = endHeight - this.startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.height = (int) (startHeight + heightDelta * interpolatedTime);
        target.requestLayout();
    }
    
    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the view's bounds change while the animation runs.
        return true;
    }
}
