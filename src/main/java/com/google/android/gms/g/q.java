/*
 * Computes randomized delays that grow with the recorded share of forbidden responses. The counts
 * live in SharedPreferences, in a file named from a fixed prefix plus the container id. c()
 * records a forbidden response and d() a successful one, and each keeps both counts within 0 to 10
 * with their sum at most 10. a() and b() scale their own range through the private a(long, long)
 * and add a fixed floor.
 */
package com.google.android.gms.g;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public final class q {

    private final Context a;

    private final String c;

    private final Random b;

    public q(Context context, String containerId) {
        this(context, containerId, new Random());
    }

    @android.support.annotation.VisibleForTesting
    private q(Context context, String containerId, Random random) {
        this.a = com.google.android.gms.common.internal.Preconditions.checkNotNull(context);
        this.c = (String) com.google.android.gms.common.internal.Preconditions.checkNotNull((Object) containerId);
        this.b = random;
    }

    /**
     * 根据被禁止次数与成功次数的比例，在区间内计算随机延迟
     */
    private final long a(long minDelay, long maxDelay) {
        SharedPreferences preferences = e();
        long max = Math.max(0L, preferences.getLong("FORBIDDEN_COUNT", 0L));
        long successful = Math.max(0L, preferences.getLong("SUCCESSFUL_COUNT", 0L));
        // The +1 avoids a zero divisor, and with no records the result is minDelay times
        // nextFloat. Example: a() with forbidden 3 and successful 0 takes 3/4 of 252000000, adds
        // 7200000, and scales 196200000 by a float in [0, 1).
        return (long) (((long) ((float) max / (successful + max + 1L) * (maxDelay - minDelay)) + minDelay) * this.b.nextFloat());
    }

    private final SharedPreferences e() {
        return this.a.getSharedPreferences(new StringBuilder(String.valueOf("_gtmContainerRefreshPolicy_").length() + 31 + String.valueOf(this.c).length()).append("_gtmContainerRefreshPolicy_").append(this.c).toString(), 0);
    }

    public final long a() {
        return a(7200000L, 259200000L) + 43200000L;
    }

    public final long b() {
        return a(600000L, 86400000L) + 3600000L;
    }

    /**
     * 记录一次被禁止的响应
     */
    @SuppressLint({"CommitPrefEdits"})
    public final void c() {
        SharedPreferences preferences = e();
        long forbidden = preferences.getLong("FORBIDDEN_COUNT", 0L);
        long successful = preferences.getLong("SUCCESSFUL_COUNT", 0L);
        SharedPreferences.Editor edit = preferences.edit();
        // The first forbidden result jumps straight to 3, and later ones add 1 up to 10.
        forbidden = forbidden == 0 ? 3 : Math.min(10, forbidden + 1);
        edit.putLong("FORBIDDEN_COUNT", forbidden);
        // Successes are trimmed so the two counts sum to at most 10, and d() trims forbidden the
        // same way.
        edit.putLong("SUCCESSFUL_COUNT", Math.max(0L, Math.min(successful, 10 - forbidden)));
        edit.apply();
    }

    /**
     * 记录一次成功的响应
     */
    @SuppressLint({"CommitPrefEdits"})
    public final void d() {
        SharedPreferences preferences = e();
        long successful = preferences.getLong("SUCCESSFUL_COUNT", 0L);
        long forbidden = preferences.getLong("FORBIDDEN_COUNT", 0L);
        long min = Math.min(10, successful + 1);
        long max = Math.max(0L, Math.min(forbidden, 10 - min));
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("SUCCESSFUL_COUNT", min);
        edit.putLong("FORBIDDEN_COUNT", max);
        edit.apply();
    }
}
