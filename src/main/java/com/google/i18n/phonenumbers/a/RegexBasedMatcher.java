/*
 * Answers the MatcherApi question of whether a national number fits the pattern in a number
 * description. It reuses compiled patterns from the cache instead of compiling on each call, and
 * instances come only from create.
 */
package com.google.i18n.phonenumbers.a;

import com.google.i18n.phonenumbers.Phonemetadata;
import com.google.i18n.phonenumbers.internal.MatcherApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基于正则表达式的号码匹配
 */
public final class RegexBasedMatcher implements MatcherApi {
    /**
     * Up to 100 compiled patterns are cached and shared by all calls on this instance.
     */
    private final RegexCache regexCache = new RegexCache(100);

    public static MatcherApi create() {
        return new RegexBasedMatcher();
    }

    private RegexBasedMatcher() {
    }

    @Override
    public boolean matchNationalNumber(CharSequence input, Phonemetadata.PhoneNumberDesc phoneNumberDesc, boolean allowPrefixMatch) {
        // The pattern string is the cache key, so descriptions sharing a pattern share one
        // compiled Pattern.
        String nationalNumberPattern = phoneNumberDesc.getNationalNumberPattern();
        // An empty pattern never matches and is never compiled.
        return nationalNumberPattern.length() == 0 ? false : match(input, this.regexCache.getPatternForRegex(nationalNumberPattern), allowPrefixMatch);
    }

    private static boolean match(CharSequence input, Pattern pattern, boolean allowPrefixMatch) {
        Matcher matcher = pattern.matcher(input);
        // With no prefix match the result is false, and with a full match it is true; with a
        // prefix-only match, allowPrefixMatch decides.
        if (!matcher.lookingAt()) {
            allowPrefixMatch = false;
        } else if (matcher.matches()) {
            allowPrefixMatch = true;
        }
        // E.g. with pattern \d{3}: input 123 gives true, 12345 gives allowPrefixMatch, and 12
        // gives false.
        return allowPrefixMatch;
    }
}
