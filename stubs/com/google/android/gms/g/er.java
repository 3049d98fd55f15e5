// Stand-in for the tag manager's two-string predicate base (as s extends it): reads ARG0 and ARG1
// as strings and answers the subclass's test as a Boolean value; a missing operand is false.
package com.google.android.gms.g;

import com.google.android.gms.internal.ir;
import com.google.android.gms.internal.zzbh;

import java.util.Map;

abstract class er extends av {
    private static final String a = zzbh.ARG0.toString();
    private static final String b = zzbh.ARG1.toString();

    er(String functionId) {
        super(functionId, a, b);
    }

    @Override
    public final ir a(Map<String, ir> map) {
        ir left = map.get(a);
        ir right = map.get(b);
        if (left == null || right == null) {
            return fb.a((Object) Boolean.FALSE);
        }
        return fb.a((Object) Boolean.valueOf(a(fb.a(left), fb.a(right), map)));
    }

    @Override
    public final boolean a() {
        return true;
    }

    protected abstract boolean a(String value, String part, Map<String, ir> map);
}
