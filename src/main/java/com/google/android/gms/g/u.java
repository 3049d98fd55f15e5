/*
 * Macro under the FUNCTION_CALL key that reads the function name from its inputs and copies an
 * optional ADDITIONAL_PARAMS map into a String-keyed map. It then asks the v callback for a value,
 * which fb.a turns into the ir result. A non-map ADDITIONAL_PARAMS, or an exception from the
 * callback, is reported through bx.b and answered with fb.g().
 */
package com.google.android.gms.g;

import com.google.android.gms.internal.ir;
import com.google.android.gms.internal.zzbg;
import com.google.android.gms.internal.zzbh;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class u extends av {
    private static final String a = zzbg.FUNCTION_CALL.toString();
    private static final String b = zzbh.FUNCTION_CALL_NAME.toString();
    private static final String c = zzbh.ADDITIONAL_PARAMS.toString();
    private final v d;

    public u(v callback) {
        super(a, b);
        this.d = callback;
    }

    @Override
    public final ir a(Map<String, ir> map) {
        String functionName = fb.a(map.get(b));
        Map<String, Object> parameters = new HashMap<>();
        ir additionalParams = map.get(c);
        if (additionalParams != null) {
            Object value = fb.f(additionalParams);
            if (!(value instanceof Map)) {
                bx.b("FunctionCallMacro: expected ADDITIONAL_PARAMS to be a map.");
                return fb.g();
            }
            // Keys become strings through toString, so two keys with the same text leave only the
            // later entry.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                parameters.put(entry.getKey().toString(), entry.getValue());
            }
        }
        ir result;
        try {
            result = fb.a(this.d.a(functionName, parameters));
        } catch (Exception e) {
            String message = e.getMessage();
            // 34 covers the two fixed pieces of 17 characters each; a null name or message counts
            // as the 4 characters of "null".
            int capacity = String.valueOf(functionName).length() + 34 + String.valueOf(message).length();
            bx.b(new StringBuilder(capacity).append("Custom macro/tag ").append(functionName).append(" threw exception ").append(message)
                    .toString());
            result = fb.g();
        }
        return result;
    }

    @Override
    public final boolean a() {
        return false;
    }
}
