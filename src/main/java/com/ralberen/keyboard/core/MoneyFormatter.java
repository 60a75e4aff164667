/*
 * Finds the first digit run, with an optional decimal part, and strips its leading zeros.
 * appendInteger writes the integer in groups of four digits; format then adds 元 and either 角/分 or
 * 整.
 */
package com.ralberen.keyboard.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <Pre>
 * 数字转大写金额: the first number in a text as a Chinese capital money amount.
 * </Pre>
 * For example "1234.5" gives 壹仟贰佰叁拾肆元伍角 and "100000001" gives 壹亿零壹元整. Cents past the
 * second decimal are dropped; a number of more than 16 integer digits, or a text without a
 * number, gives null.
 */
public class MoneyFormatter {
    private static final Pattern NUMBER = Pattern.compile("(\\d+)(?:\\.(\\d+))?");
    private static final char[] DIGITS = "零壹贰叁肆伍陆柒捌玖".toCharArray();
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] GROUPS = {"", "万", "亿", "万亿"};
    private static final int MAX_DIGITS = 16;

    public static String format(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = NUMBER.matcher(text);
        if (!m.find()) {
            return null;
        }
        // An integer part of only zeros becomes empty. For "0.5" no 元 is written, and the result
        // is 伍角.
        String integer = m.group(1).replaceFirst("^0+", "");
        String decimals = m.group(2) == null ? "" : m.group(2);
        // GROUPS covers four groups of four digits, positions 0 to 15, so position/4 never passes
        // 3.
        if (integer.length() > MAX_DIGITS) {
            return null;
        }
        // Only the first two decimals are read: "1.999" gives 壹元玖角玖分.
        int jiao = decimals.length() > 0 ? decimals.charAt(0) - '0' : 0;
        int fen = decimals.length() > 1 ? decimals.charAt(1) - '0' : 0;
        StringBuilder sb = new StringBuilder();
        if (integer.length() > 0) {
            appendInteger(sb, integer);
            sb.append('元');
        }
        if (jiao == 0 && fen == 0) {
            if (sb.length() == 0) {
                // Reached only for an all-zero amount such as "0" or "0.00", which gives 零元整.
                sb.append(DIGITS[0]).append('元');
            }
            sb.append('整');
            return sb.toString();
        }
        if (jiao > 0) {
            sb.append(DIGITS[jiao]).append('角');
        } else if (sb.length() > 0) {
            // A zero jiao between yuan and fen is written as 零: "3.05" gives 叁元零伍分. With no yuan
            // part, "0.05" gives just 伍分.
            sb.append(DIGITS[0]);
        }
        if (fen > 0) {
            sb.append(DIGITS[fen]).append('分');
        }
        return sb.toString();
    }

    private static void appendInteger(StringBuilder sb, String integer) {
        int length = integer.length();
        // zeroPending holds back a run of zeros until the next non-zero digit, so trailing zeros
        // write nothing and an inner run writes a single 零: "1001" gives 壹仟零壹.
        boolean zeroPending = false;
        boolean groupHasDigit = false;
        for (int i = 0; i < length; i++) {
            int position = length - 1 - i;
            int digit = integer.charAt(i) - '0';
            if (digit == 0) {
                zeroPending = true;
            } else {
                if (zeroPending) {
                    sb.append(DIGITS[0]);
                    zeroPending = false;
                }
                sb.append(DIGITS[digit]).append(UNITS[position % 4]);
                groupHasDigit = true;
            }
            // A group name is added only when its four digits held a non-zero digit: "100000000"
            // gives 壹亿, with no 万 for the empty middle group.
            if (position % 4 == 0) {
                if (groupHasDigit) {
                    sb.append(GROUPS[position / 4]);
                }
                groupHasDigit = false;
            }
        }
    }
}
