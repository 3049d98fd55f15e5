// Stand-in for the Spotlight guide sequence, names as the app calls them: shows each step once per
// usage id (shown ids kept in the SharedPreferences file "spotlight_stub") as a plain mask dialog
// with the title and subtitle; a tap on it stands for a tap on the target: it closes the step,
// clicks the target when the config says performClick, and shows the next step.
package com.wooplr.spotlight.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.SpotlightConfig;

import java.util.ArrayDeque;
import java.util.Queue;

public class SpotlightSequence {

    private static final String PREFS = "spotlight_stub";

    private static SpotlightSequence instance;

    private Activity activity;
    private SpotlightConfig config;
    private final Queue<Step> steps = new ArrayDeque<>();

    private SpotlightSequence(Activity activity, SpotlightConfig config) {
        this.activity = activity;
        this.config = config != null ? config : new SpotlightConfig();
    }

    /** One sequence at a time: a new call starts over with this activity and config. */
    public static SpotlightSequence getInstance(Activity activity, SpotlightConfig config) {
        instance = new SpotlightSequence(activity, config);
        return instance;
    }

    public SpotlightSequence addSpotlight(View target, String title, String subtitle, String usageId) {
        steps.add(new Step(target, title, subtitle, usageId));
        return this;
    }

    /** Shows the first step whose usage id has not been shown yet. */
    public void startSequence() {
        showNext();
    }

    /** Forgets every shown usage id, so the steps show again. */
    public static void resetSpotlights(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void showNext() {
        if (activity == null || activity.isFinishing()) {
            steps.clear();
            return;
        }
        final SharedPreferences prefs = prefs(activity);
        Step step = steps.poll();
        while (step != null && prefs.getBoolean(step.usageId, false)) {
            step = steps.poll();
        }
        if (step == null) {
            return;
        }
        prefs.edit().putBoolean(step.usageId, true).commit();
        show(step);
    }

    private void show(final Step step) {
        // Unlike the library, which cuts a lit hole around the target and draws an animated line
        // and arc to it, nothing here points at the target, and the config's animation durations,
        // arc colour and reveal setting go unused.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(config.getMaskColor());
        int pad = config.getPadding() + dp(24);
        root.setPadding(pad, pad, pad, pad);

        TextView heading = new TextView(activity);
        heading.setText(step.title);
        heading.setTextColor(config.getHeadingTvColor());
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getHeadingTvSize());
        root.addView(heading);

        TextView subHeading = new TextView(activity);
        subHeading.setText(step.subtitle);
        subHeading.setTextColor(config.getSubHeadingTvColor());
        subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getSubHeadingTvSize());
        root.addView(subHeading);

        final boolean[] tapped = new boolean[1];
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapped[0] = true;
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        dialog.setCancelable(config.isDismissOnBackpress());
        dialog.setCanceledOnTouchOutside(config.isDismissOnTouch());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (tapped[0] && config.isPerformClick() && step.target != null) {
                    step.target.performClick();
                }
                showNext();
            }
        });
        dialog.show();
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    private static final class Step {
        final View target;
        final String title;
        final String subtitle;
        final String usageId;

        Step(View target, String title, String subtitle, String usageId) {
            this.target = target;
            this.title = title;
            this.subtitle = subtitle;
            this.usageId = usageId;
        }
    }
}
