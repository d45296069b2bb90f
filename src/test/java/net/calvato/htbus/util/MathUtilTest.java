/*
 * Checks MathUtil's string conversions between fen and yuan, where a hundred fen make one yuan and
 * input that is not a usable number gives an empty string.
 */
package net.calvato.htbus.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

    @Test
    public void fenToYuanDividesByHundredAndGivesEmptyForBadInput() {
        assertEquals("1.5", MathUtil.fen2yuan("150"));
        assertEquals("0.01", MathUtil.fen2yuan("1"));
        assertEquals("", MathUtil.fen2yuan("abc"));
        assertEquals("", MathUtil.fen2yuan(null));
    }

    @Test
    public void yuanToFenTakesWholeYuanOnly() {
        assertEquals("200", MathUtil.yuan2fen("2"));
        // Fractional yuan such as 1.5 give "" rather than 150.
        assertEquals("", MathUtil.yuan2fen("1.5"));
        assertEquals("", MathUtil.yuan2fen(""));
    }
}
