// Stand-in for ViewAnimator: animates the views' translationY / alpha with an AnimatorSet and calls
// the start / stop listeners.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = 300L;
    private AnimationListener.Start startListener;
    private AnimationListener.Stop stopListener;

    private ViewAnimator(View... views) {
        this.views = views;
    }

    /** Starts a chain over the given views. */
    public static ViewAnimator animate(View... views) {
        return new ViewAnimator(views);
    }

    /** translationY through the given values (pixels). */
    public ViewAnimator translationY(float... values) {
        return property("translationY", values);
    }

    /** alpha through the given values. */
    public ViewAnimator alpha(float... values) {
        return property("alpha", values);
    }

    /** Duration in milliseconds for every property of this chain. */
    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator onStart(AnimationListener.Start listener) {
        this.startListener = listener;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop listener) {
        this.stopListener = listener;
        return this;
    }

    /** Starts all the properties together; returns the running set. */
    public AnimatorSet start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        set.start();
        return set;
    }

    private ViewAnimator property(String name, float... values) {
        for (View view : views) {
            if (view != null) {
                animators.add(ObjectAnimator.ofFloat(view, name, values));
            }
        }
        return this;
    }
}
