/*
 * Exposes a nullable String from a() and a Task of auth a_2 from a(forceRefresh).
 */
package com.google.firebase.internal;

import android.support.annotation.Nullable;

import com.google.android.gms.tasks.Task;

@com.google.android.gms.common.annotation.a_2
public interface b {
    @Nullable
    String a();

    Task<com.google.firebase.auth.a_2> a(boolean forceRefresh);
}
