package com.google.firebase.internal;

import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class e {
    private String a;

    public e(@Nullable String token) {
        this.a = token;
    }

    @Nullable
    public final String a() {
        return this.a;
    }

    @Override
    public final boolean equals(Object o) {
        // Equal only to another e whose token Objects.equal reports equal; hashCode uses the same single
        // field, so the two agree.
        return !(o instanceof e) ? false : Objects.equal(this.a, ((e) o).a);
    }

    @Override
    public final int hashCode() {
        // Hashes only the token; a null token is allowed.
        return Arrays.hashCode(new Object[]{this.a});
    }

    @Override
    public final String toString() {
        return Objects.toStringHelper(this).add("token", this.a).toString();
    }
}
