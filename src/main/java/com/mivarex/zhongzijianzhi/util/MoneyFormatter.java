package com.mivarex.zhongzijianzhi.util;

import java.math.BigDecimal;

/**
 * Money amounts kept in whole yuan, shown with two decimals; and whole-number parsing of input fields.
 */
public class MoneyFormatter {

    /**
     * Yuan with two decimals, e.g. 3215 gives "3215.00".
     */
    public static String format(long yuan) {
        // setScale(2) needs no rounding mode because a long has no fraction.
        return BigDecimal.valueOf(yuan).setScale(2).toPlainString();
    }

    /**
     * The whole number in text, or defaultValue when it is not one.
     */
    public static long parseLong(String text, long defaultValue) {
        try {
            // Null, empty, decimal or out-of-range text all fall back to defaultValue.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

}
