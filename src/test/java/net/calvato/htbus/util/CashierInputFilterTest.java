/*
 * Checks the amount filter by typing at the end of a field: each case hands a keystroke or paste
 * to CashierInputFilter and reads the field as dest plus what the filter returns, so a refusal
 * shows up as the field left unchanged.
 */
package net.calvato.htbus.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashierInputFilterTest {
    private final CashierInputFilter filter = new CashierInputFilter();

    /** What the field holds after typing (or pasting) source at the end of dest; keyboards hand in a SpannableStringBuilder. */
    private String type(String dest, String source) {
        // The whole source is inserted at an empty range at dest's end, so only appending is
        // tested, never an edit in the middle.
        CharSequence out = filter.filter(new SpannableStringBuilder(source), 0, source.length(), new SpannedString(dest), dest.length(), dest.length());
        return dest + out;
    }

    @Test
    public void acceptsDigitsAndOnePointWithTwoDecimals() {
        assertEquals("12", type("1", "2"));
        assertEquals("1.", type("1", "."));
        assertEquals("1.5", type("1.", "5"));
        assertEquals("1.55", type("1.5", "5"));
    }

    @Test
    public void refusesWhatIsNoAmount() {
        assertEquals("", type("", "."));
        assertEquals("1", type("1", "a"));
        assertEquals("1.5", type("1.5", "."));
        assertEquals("2.3", type("2.3", "1.5"));
        assertEquals("3.14", type("3.14", "1"));
        // A leading zero takes only a point after it, so "05" is refused while "0." is kept.
        assertEquals("0", type("0", "5"));
        assertEquals("0.", type("0", "."));
    }
}
