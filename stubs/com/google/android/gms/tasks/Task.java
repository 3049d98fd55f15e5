// Stand-in for Play services' Task type, as firebase.internal.b names it as a return type (no members called).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
}
