/*
 * Rates a password as "Strong", "Medium" or "Weak" from its length and from how many of four
 * character classes it uses: ASCII digits, uppercase letters, lowercase letters and printable
 * punctuation. The companion object holds no state.
 */
package com.base.utils

class PassWordUtil {
    companion object {
        const val STRONG = "Strong"
        const val MEDIUM = "Medium"
        const val WEAK = "Weak"
        /**
        * 根据长度和字符样式（数字、大写、小写、特殊字符）判定密码安全等级
        */
        fun getPwdSecurityLevel(s: String): String? {
            var result: String? = null
            var temp = 0
            var NUM = 0;var UPPER = 0;var LOWER = 0;var OTHER = 0
            val length = s.length
            for (i in s.indices) {
                // The character code is compared against ASCII ranges, so spaces and non-ASCII
                // characters fall into no class.
                temp = s[i].toInt()
                if (temp in 48..57) {
                    // 数字
                    NUM++
                } else if (temp in 65..90) { // 大写字母
                    UPPER++
                } else if (temp in 97..122) {   // 小写字母
                    LOWER++
                } else if (temp in 33..47 || temp in 58..64 || temp in 91..96 || temp >= 123 && temp <= 126) {
                    // 特殊字符
                    OTHER++
                }
            }
            // Counts collapse to 0/1 flags, so charStyles is the number of distinct classes
            // present (0..4); "abc123" gives 2.
            NUM = if (NUM == 0) 0 else 1
            UPPER = if (UPPER == 0) 0 else 1
            LOWER = if (LOWER == 0) 0 else 1
            OTHER = if (OTHER == 0) 0 else 1
            val charStyles = NUM + UPPER + LOWER + OTHER// 总样式
    
            // Worked cases: "Abc123!x" (length 8, 4 classes) is STRONG; "abcdefgh1234" (length 12,
            // 2 classes) is MEDIUM.
            if (length in 1..11) {
                // 密码长度1-11，样式需达到4种，才会被判定为强密码；1-2种为“弱”，3种为“中”
                result = if (charStyles in 1..2) {
                    WEAK
                } else if (charStyles == 3) {
                    MEDIUM
                } else if (charStyles == 4) {
                    STRONG
                } else {
                    null
                }
            } else if (length >= 12) {
                // 长度不小于12时，样式达到3种或以上，密码才会被判定为强密码。
                result = if (charStyles == 1) {
                    WEAK
                } else if (charStyles == 2) {
                    MEDIUM
                } else if (charStyles == 3 || charStyles == 4) {
                    STRONG
                } else {
                    null
                }
            }
    
            // The result is null for an empty string, or when no character falls into any class
            // (charStyles 0).
            return result
        }
    
        fun getSTRONG(): String? {
            return PassWordUtil.STRONG
        }
    
        fun getMEDIUM(): String? {
            return PassWordUtil.MEDIUM
        }
    
        fun getWEAK(): String? {
            return PassWordUtil.WEAK
        }
    }
}
