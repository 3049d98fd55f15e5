package com.google.android.gms.g;

import com.google.android.gms.internal.ir;
import com.google.android.gms.internal.zzbg;

import java.util.Map;

final class r extends av {
    private static final String a;
    private final String b;

    static {
        a = zzbg.CONTAINER_VERSION.toString();
    }

    public r(String version) {
        super(a);
        this.b = version;
    }

    @Override
    public final ir a(Map<String, ir> map) {
        return this.b == null ? fb.g() : fb.a((Object) this.b);
    }

    @Override
    public final boolean a() {
        return true;
    }
}
