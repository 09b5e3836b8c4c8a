/*
 * Places a ring of glowing StarView children around the layout's center, with one star per evenly
 * spaced direction and a random distance from the center for each. init builds the unit direction
 * vectors and adds the stars once. onLayout then positions them by hand on every layout pass,
 * overriding where LinearLayout put them. When the layout is inflated with the tag "animation",
 * each star also slides toward the center forever, each with its own random duration.
 */
package com.garbevan.cleaner.security.scan.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

public class StarLinearLayout extends LinearLayout {
    /**
     * This is the number of stars per direction, and the star count is pointCount times this
     * value. The stars are used in direction order, one direction at a time, to match the nested
     * loops in onLayout.
     */
    private static int starMultiplier       = 1;

    private ArrayList<StarView> stars        = new ArrayList<>();
    private ArrayList<PointF> directions    = new ArrayList<>();
    private int pointCount                  = 10;

    private boolean animated                = false;

    public StarLinearLayout(Context context) {
        super(context);

        init(context);
    }

    public StarLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);

        init(context);

        // The tag comes from the XML attributes read by the super constructor, so it is already
        // set here. Only the exact string "animation" turns the slide on.
        String tag = (String) getTag();

        if(tag != null && tag.equals("animation")){
            animated = true;
        } else {
            animated = false;
        }
    }

    /**
     * Returns min plus a value in [0, range), so max itself never comes back. A range of zero or
     * less returns min, which keeps a non-positive bound away from Random.nextInt. For example, in
     * a view smaller than 8 pixels baseRadius / 4 is 0, so the offset is 0.
     */
    private int randomInRange(int min, int max) {
        int range = max - min;
        if(range > 0) {
            return min + new Random().nextInt(range);
        } else {
            return min;
        }
    }

    private void init(Context context){
        // With pointCount 10 the step is 36 degrees.
        double interval = 360d / pointCount;

        for(int i = 0; i < pointCount; i++){
            // x uses sin and y uses cos, so direction 0 is (0, 1), straight below the center
            // because screen y grows downward. The next direction, at 36 degrees, is about (0.588,
            // 0.809), below and to the right.
            directions.add(new PointF((float) Math.sin(Math.toRadians(interval * i)), (float) Math.cos(Math.toRadians(interval * i))));
        }

        for(int i = 0; i < pointCount * starMultiplier; i++){
            StarView star = new StarView(context);
            stars.add(star);
        }

        for(StarView view : stars){
            addView(view);
        }

        // measure(0, 0) passes UNSPECIFIED specs, so each StarView reports its fixed size of twice
        // its radius before any parent layout.
        measure(0, 0);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int width   = getWidth();
        int height  = getHeight();

        int index   = 0;
        // A 400x600 view gives baseRadius 200 and an offset from 0 to 49.
        int baseRadius = Math.min(width, height) / 2;

        for(PointF pt : directions){
            for(int i = 0; i < starMultiplier; i++){
                int offset = randomInRange(0, baseRadius / 4);
                // Even i pushes a star outward and odd i pulls it inward. With starMultiplier 1
                // only i = 0 occurs, so every star sits at or beyond baseRadius.
                int radius = i % 2 == 0 ? baseRadius + offset : baseRadius - offset;

                // Example: in a 400x600 view, direction (0, 1) with radius 220 gives x = 0 + 200 =
                // 200 and y = 220 + 300 = 520.
                int x   = (int)(pt.x * radius) + width / 2;
                int y   = (int)(pt.y * radius) + height / 2;

                StarView view = stars.get(index);

                float starRadius = view.getRadius();
                // The star is centered on (x, y) in a square whose side is twice starRadius,
                // matching StarView's measured size. The offsets are drawn again on each layout
                // pass, so the stars move whenever layout reruns.
                view.layout((int)(x - starRadius), (int)(y - starRadius), (int)(x + starRadius), (int)(y + starRadius));

                index++;

                if(animated) {
                    // The deltas carry the star from its laid-out spot to the layout center, and
                    // each repeat starts again from that spot. Each layout pass starts a new
                    // animation that replaces the star's previous one.
                    TranslateAnimation animation = new TranslateAnimation(0f, width / 2 - x, 0f, height / 2 - y);
                    animation.setDuration(randomInRange(500, 3000));
                    animation.setRepeatCount(Animation.INFINITE);

                    view.startAnimation(animation);
                }
            }
        }
    }
}
