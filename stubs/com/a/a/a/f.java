// Stand-in for a chained view animator (obfuscated `f`), names as the app calls them: animates the
// views' translationY / alpha with an AnimatorSet and calls the start / stop listeners.
package com.a.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class f {

    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = 300L;
    private b.a_2 startListener;
    private b.b_2 stopListener;

    private f(View... views) {
        this.views = views;
    }

    /** Starts a chain over the given views. */
    public static f a(View... views) {
        return new f(views);
    }

    /** translationY through the given values (pixels). */
    public f c(float... values) {
        return property("translationY", values);
    }

    /** alpha through the given values. */
    public f d(float... values) {
        return property("alpha", values);
    }

    /** Duration in milliseconds for every property of this chain. */
    public f a(long duration) {
        this.duration = duration;
        return this;
    }

    public f a(b.a_2 listener) {
        this.startListener = listener;
        return this;
    }

    public f a(b.b_2 listener) {
        this.stopListener = listener;
        return this;
    }

    /** Starts all the properties together; returns the running set. */
    public AnimatorSet g() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.a();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.a();
                }
            }
        });
        set.start();
        return set;
    }

    private f property(String name, float... values) {
        for (View view : views) {
            if (view != null) {
                animators.add(ObjectAnimator.ofFloat(view, name, values));
            }
        }
        return this;
    }
}
