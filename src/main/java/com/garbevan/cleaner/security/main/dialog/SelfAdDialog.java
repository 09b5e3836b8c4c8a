/*
 * Shows a dialog whose panel plays a show animation and then loops a light frame animation over
 * it. On a hide request it stops the lights, plays a hide animation and dismisses itself. onCreate
 * loads the layout, both view animations and the frame animation, creates the handler and timer,
 * hides the panel and starts the two runnables on new threads. The handler is created in onCreate,
 * so showAd and hideAd run on that thread, not on the worker threads. dismiss also cancels the
 * timer created in onCreate.
 */
package com.garbevan.cleaner.security.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbevan.cleaner.security.R;

import java.util.Timer;

public class SelfAdDialog extends Dialog {
    Runnable backgroundRunnable;
    private ViewGroup.LayoutParams layoutParams;
    private Context context;
    private LinearLayout layout;
    private AnimationDrawable frameAnimation;
    private ImageView image;
    private Animation showAnimation, hideAnimation;

    protected SelfAdDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void showAd() {
        try {
            layout.setVisibility(View.VISIBLE);
            // Keeps the panel at the animation's end state after it finishes instead of snapping
            // back.
            showAnimation.setFillAfter(true);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        image.setImageDrawable(frameAnimation);
                        image.setVisibility(View.VISIBLE);
                        frameAnimation.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            layout.startAnimation(showAnimation);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }
    private Timer timer;
    Runnable animationRunnable;
    /** Set in onCreate; the runnables send it message 0 or 1 to show or hide the layout. */
    Handler animationHandler;
    private void hideAd() {
        try {
            // The lights are hidden and stopped first so they are not running during the hide
            // animation.
            image.setVisibility(View.GONE);
            frameAnimation.stop();
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dismissal waits until the hide animation has ended.
                    layout.setVisibility(View.GONE);
                    SelfAdDialog.this.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            layout.startAnimation(hideAnimation);
        } catch (Exception e) {
            e.printStackTrace();
            SelfAdDialog.this.dismiss();
        }
    }

    /**
     * Builds a back-and-forth sequence: frames 11 down to 1, then 1 up to 11, each shown for 100
     * ms, so one cycle of 22 frames takes 2200 ms.
     */
    private AnimationDrawable createLightFrames() {
        AnimationDrawable animation = new AnimationDrawable();
        try {
            for (int i = 11; i >= 1; i--) {
                // getIdentifier returns 0 for a missing drawable name, and getDrawable(0) throws a
                // RuntimeException that the inner catch absorbs, so a missing frame is skipped and
                // the rest still play.
                int id = context.getResources().getIdentifier("self_ad_light_" + i, "drawable",
                        context.getPackageName());
                try {
                    animation.addFrame(context.getResources().getDrawable(id), 100);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }

            for (int i = 1; i <= 11; i++) {
                int id = context.getResources().getIdentifier("self_ad_light_" + i, "drawable",
                        context.getPackageName());
                try {
                    animation.addFrame(context.getResources().getDrawable(id), 100);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }

            // false makes the sequence repeat until hideAd calls stop.
            animation.setOneShot(false);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
        return animation;
    }

    @Override
    public void dismiss() {
        timer.cancel();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When layoutParams is non-null it sizes the inflated content; otherwise the layout's own
        // parameters apply.
        if (layoutParams != null) {
            setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_self_ad, null),
                    layoutParams);
        } else {
            setContentView(R.layout.dialog_self_ad);
        }

        layout = (LinearLayout) findViewById(R.id.self_ad_layout);
        image = (ImageView) findViewById(R.id.self_ad_image);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_self_ad_show);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_self_ad_hide);
        frameAnimation = createLightFrames();
        animationHandler = new AnimationHandler();
        timer = new Timer();
        // Starts hidden so the show animation in showAd is what first reveals the panel.
        layout.setVisibility(View.GONE);
        new Thread(backgroundRunnable).start();
        new Thread(animationRunnable).start();
    }


    private class AnimationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message codes other than 0 and 1 are ignored.
            switch (msg.what) {
                case 0:
                    showAd();
                    break;
                case 1:
                    hideAd();
                    break;
            }
        }
    }
}
