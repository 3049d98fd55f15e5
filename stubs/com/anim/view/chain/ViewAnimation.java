// Stand-in for the ViewAnimation chain library, names as the app calls them: rotates the views with
// ObjectAnimator, repeating as asked (-1 = without end).
package com.anim.view.chain;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimation {

    private final View[] views;
    private final List<ObjectAnimator> animators = new ArrayList<>();
    private int repeatCount = 0;
    private long duration = 1000L;

    private ViewAnimation(View[] views) {
        this.views = views;
    }

    public static ViewAnimation animate(View[] views) {
        return new ViewAnimation(views);
    }

    /** Repeats after the first run; -1 repeats without end (ValueAnimator.INFINITE). */
    public ViewAnimation repeatCount(int count) {
        this.repeatCount = count;
        return this;
    }

    /** Rotation in degrees through the given values. */
    public ViewAnimation rotation(float... values) {
        for (View view : views) {
            if (view != null) {
                animators.add(ObjectAnimator.ofFloat(view, "rotation", values));
            }
        }
        return this;
    }

    public AnimatorSet start() {
        List<Animator> list = new ArrayList<>();
        for (ObjectAnimator animator : animators) {
            animator.setRepeatCount(repeatCount);
            animator.setDuration(duration);
            list.add(animator);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(list);
        set.start();
        return set;
    }
}
