package com.base.utils;

public class StringUtils {
    /**
     * Replaces every occurrence of find in src with replacement, taken literally (no regex).
     */
    public static String StringReplaceAll(String src, String find, String replacement) {
        return src.replace(find, replacement);
    }
}
