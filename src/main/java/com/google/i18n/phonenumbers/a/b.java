package com.google.i18n.phonenumbers.a;

import com.google.i18n.phonenumbers.Phonemetadata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基于正则表达式的号码匹配
 */
public final class b implements a_2 {
    /**
     * Up to 100 compiled patterns are cached and shared by all calls on this instance.
     */
    private final c a = new c(100);

    public static a_2 a() {
        return new b();
    }

    private b() {
    }

    @Override
    public boolean a(CharSequence input, Phonemetadata.PhoneNumberDesc phoneNumberDesc, boolean allowPrefixMatch) {
        String nationalNumberPattern = phoneNumberDesc.getNationalNumberPattern();
        // An empty pattern never matches and is never compiled.
        return nationalNumberPattern.length() == 0 ? false : a(input, this.a.a(nationalNumberPattern), allowPrefixMatch);
    }

    private static boolean a(CharSequence input, Pattern pattern, boolean allowPrefixMatch) {
        Matcher matcher = pattern.matcher(input);
        // With no prefix match the result is false, and with a full match it is true; with a
        // prefix-only match, allowPrefixMatch decides.
        if (!matcher.lookingAt()) {
            allowPrefixMatch = false;
        } else if (matcher.matches()) {
            allowPrefixMatch = true;
        }
        return allowPrefixMatch;
    }
}
