// Stand-in for libphonenumber's internal matcher interface, which b implements: does the input
// match a number description's national number pattern (optionally as a prefix).
package com.google.i18n.phonenumbers.a;

import com.google.i18n.phonenumbers.Phonemetadata;

public interface a_2 {
    boolean a(CharSequence input, Phonemetadata.PhoneNumberDesc phoneNumberDesc, boolean allowPrefixMatch);
}
