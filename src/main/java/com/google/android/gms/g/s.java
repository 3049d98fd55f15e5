/*
 * Built on er under the CONTAINS key, it answers true when value contains part case-sensitively,
 * so an empty part always matches.
 */
package com.google.android.gms.g;

import com.google.android.gms.internal.ir;
import com.google.android.gms.internal.zzbg;

import java.util.Map;

final class s extends er {
    private static final String a;

    static {
        a = zzbg.CONTAINS.toString();
    }

    public s() {
        super(a);
    }

    @Override
    protected final boolean a(String value, String part, Map<String, ir> map) {
        return value.contains(part);
    }
}
