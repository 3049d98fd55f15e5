/*
 * Calls classes of the bundled Google libraries directly and asserts their results. The first test
 * builds q by reflection with a Random whose nextFloat always returns 0.5, so the expected values
 * are exact, and reads FORBIDDEN_COUNT and SUCCESSFUL_COUNT from a preferences file whose name
 * includes the second constructor argument. The second compares values wrapped and unwrapped
 * through fb's static methods, and the third covers a token value type, the national-number
 * matcher and RegexCache's eviction order.
 */
package com.google.android.gms.g;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.internal.ir;
import com.google.firebase.internal.e;
import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;
import com.google.i18n.phonenumbers.a.RegexBasedMatcher;
import com.google.i18n.phonenumbers.a.RegexCache;
import com.google.i18n.phonenumbers.internal.MatcherApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.*;
import java.util.regex.Pattern;

import static com.google.android.gms.internal.zzbh.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GoogleLibTest {

    @Test
    public void refreshPolicyKeepsCountsAndScalesDelays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setAccessible lets the test call this constructor whatever its declared access.
        Constructor<q> make = q.class.getDeclaredConstructor(Context.class, String.class, Random.class);
        make.setAccessible(true);
        q policy = make.newInstance(app, "GTM-1", new Random() {
            @Override
            public float nextFloat() {
                return 0.5f;
            }
        });
        SharedPreferences prefs = app.getSharedPreferences("_gtmContainerRefreshPolicy_GTM-1", 0);
        // Before any other call the expected values are 43200000 + 3600000 = 46800000 and 3600000
        // + 300000 = 3900000.
        assertEquals(43200000L + 3600000L, policy.a());
        assertEquals(3600000L + 300000L, policy.b());
        // Every check expects the two counts to sum to 10: nine d() calls and one c() give 3 and
        // 7, each further c() moves one to FORBIDDEN_COUNT, and d() moves one back.
        for (int i = 0; i < 9; i++) {
            policy.d();
        }
        policy.c();
        counts(prefs, 3, 7);
        // min + 3/11 of the span, scaled by the random factor
        assertEquals(43200000L + (long) (((long) (3f / 11 * 252000000L) + 7200000L) * 0.5f), policy.a());
        policy.c();
        counts(prefs, 4, 6);
        for (int i = 0; i < 6; i++) {
            policy.c();
        }
        counts(prefs, 10, 0);
        policy.d();
        counts(prefs, 9, 1);
    }

    /**
     * The -1 default makes a missing key fail the check instead of reading as zero.
     */
    private static void counts(SharedPreferences prefs, long forbidden, long successful) {
        assertEquals(forbidden, prefs.getLong("FORBIDDEN_COUNT", -1));
        assertEquals(successful, prefs.getLong("SUCCESSFUL_COUNT", -1));
    }

    @Test
    public void macrosAndLoaders() {
        // With a value, r is expected to return it wrapped; with null, the very instance fb.g()
        // returns, which assertSame checks by identity.
        assertEquals("v7", fb.a(new r("v7").a(new HashMap<>())));
        assertSame(fb.g(), new r(null).a(new HashMap<>()));

        Map<String, ir> args = new HashMap<>();
        // "Luca Tarot" against "Tarot" is expected true and against "tarot" false, so the
        // comparison is case-sensitive.
        args.put(ARG0.toString(), fb.a((Object) "Luca Tarot"));
        args.put(ARG1.toString(), fb.a((Object) "Tarot"));
        assertEquals(true, fb.f(new s().a(args)));
        args.put(ARG1.toString(), fb.a((Object) "tarot"));
        assertEquals(false, fb.f(new s().a(args)));

        List<Object> calls = new ArrayList<>();
        // The callback logs each name with its params and throws for "boom", so calls shows
        // exactly which invocations reached it.
        u call = new u((name, params) -> {
            calls.add(name + params);
            if ("boom".equals(name)) {
                throw new IllegalStateException("bad");
            }
            return name + params.size();
        });
        Map<String, ir> fn = new HashMap<>();
        fn.put(FUNCTION_CALL_NAME.toString(), fb.a((Object) "sum"));
        fn.put(ADDITIONAL_PARAMS.toString(), fb.a((Object) Collections.singletonMap(1, "one")));
        assertEquals("sum1", fb.a(call.a(fn)));
        // A throwing callback and a non-map ADDITIONAL_PARAMS both yield fb.g(); the non-map case
        // never reaches the callback, since calls ends up with only three entries.
        fn.put(FUNCTION_CALL_NAME.toString(), fb.a((Object) "boom"));
        assertSame(fb.g(), call.a(fn));
        fn.put(ADDITIONAL_PARAMS.toString(), fb.a((Object) "not a map"));
        assertSame(fb.g(), call.a(fn));
        fn.remove(ADDITIONAL_PARAMS.toString());
        fn.put(FUNCTION_CALL_NAME.toString(), fb.a((Object) "none"));
        // Without ADDITIONAL_PARAMS the callback receives an empty map, giving "none" plus size 0.
        assertEquals("none0", fb.a(call.a(fn)));
        assertEquals(Arrays.asList("sum{1=one}", "boom{1=one}", "none{}"), calls);

        c layer = new c();
        new w().a(new x(layer));
        assertEquals(0, layer.j.getCount());
        layer = new c();
        // For the repeated key k the later entry wins, leaving v2.
        new x(layer).a(Arrays.asList(new c.a_2("k", "v1"), new c.a_2("k", "v2"), new c.a_2("n", 1)));
        assertEquals("v2", layer.a("k"));
        assertEquals(1, layer.a("n"));
    }

    @Test
    public void firebaseTokenAndPhoneMatcher() {
        e token = new e("abc");
        assertEquals(token, new e("abc"));
        assertEquals(token.hashCode(), new e("abc").hashCode());
        assertNotEquals(token, new e("abd"));
        assertEquals("e{token=abc}", token.toString());

        MatcherApi matcher = RegexBasedMatcher.create();
        PhoneNumberDesc desc = new PhoneNumberDesc().setNationalNumberPattern("1[3-9]\\d{9}");
        // The pattern is 1 followed by [3-9] and nine digits, eleven in all; with the third
        // argument false only a full match passes, with true the 13-digit number passes on its
        // first eleven digits, and the 7-digit one fails either way.
        assertTrue(matcher.matchNationalNumber("13812345678", desc, false));
        assertFalse(matcher.matchNationalNumber("1381234", desc, true));
        assertFalse(matcher.matchNationalNumber("1381234567890", desc, false));
        assertTrue(matcher.matchNationalNumber("1381234567890", desc, true));
        assertFalse(matcher.matchNationalNumber("", new PhoneNumberDesc(), true));

        // Capacity 2; looking up a+ again makes b+ the least recently used, so adding c+ drops b+
        // and its next lookup compiles a new Pattern.
        RegexCache cache = new RegexCache(2);
        Pattern first = cache.getPatternForRegex("a+");
        Pattern second = cache.getPatternForRegex("b+");
        assertSame(first, cache.getPatternForRegex("a+"));
        cache.getPatternForRegex("c+");
        // b+, the least recently used, was evicted
        assertSame(first, cache.getPatternForRegex("a+"));
        assertNotSame(second, cache.getPatternForRegex("b+"));
    }
}
