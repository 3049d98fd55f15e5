// Stand-in for a tag manager resource type that the app's gms.g interfaces only name (no members used).
package com.google.android.gms.internal;

public final class qv {
}
