/*
 * Holds UTF-8 as the charset for turning text into bytes and back, and a check that treats null
 * and empty strings alike.
 */
package com.priterex.android.essentialkit.utilities;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringUtil {
    public static final Charset CHAR_SET = StandardCharsets.UTF_8;

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
