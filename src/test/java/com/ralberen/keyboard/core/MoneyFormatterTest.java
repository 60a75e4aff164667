/*
 * Checks that MoneyFormatter.format turns the number found in a string into capital Chinese money
 * text, and that it returns null for text without digits, for null, and for a number that is too
 * long.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The number-to-money dialog's text: zeros, groups, jiao and fen, and what is no amount. */
public class MoneyFormatterTest {

    @Test
    public void amountsReadAsCapitalMoney() {
        assertEquals("壹仟贰佰叁拾肆元伍角", MoneyFormatter.format("1234.5"));
        // The leading 转账 is skipped and only 10001 is read; its run of three zeros is spoken as a
        // single 零.
        assertEquals("壹万零壹元整", MoneyFormatter.format("转账10001"));
        assertEquals("壹亿零壹元整", MoneyFormatter.format("100000001"));
        // 10000100 splits into the 万 group 1000 (壹仟万) and the low group 0100, whose leading zero
        // becomes one 零 before 壹佰.
        assertEquals("壹仟万零壹佰元整", MoneyFormatter.format("10000100"));
        // With zero jiao and five fen, a 零 stands between 元 and the fen.
        assertEquals("壹拾元零伍分", MoneyFormatter.format("10.05"));
        assertEquals("伍角", MoneyFormatter.format("0.5"));
        // A zero integer part with no fraction still gives 零元整, whereas 0.5 above drops the 元 and
        // leaves only the jiao.
        assertEquals("零元整", MoneyFormatter.format("0"));
    }

    @Test
    public void noNumberOrTooLongGivesNothing() {
        assertNull(MoneyFormatter.format("没有数字"));
        assertNull(MoneyFormatter.format(null));
        // Seventeen digits are past the accepted length, so the result is null.
        assertNull(MoneyFormatter.format("12345678901234567"));
    }
}
