package com.mivarex.zhongzijianzhi.util;

import java.math.BigDecimal;

/**
 * Money amounts kept in fen, shown in yuan; and whole-number parsing of input fields.
 */
public class MoneyFormatter {

    /**
     * Fen to yuan with two decimals, e.g. 12345 gives "123.45".
     */
    public static String format(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /**
     * The whole number in text, or defaultValue when it is not one.
     */
    public static long parseLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

}
