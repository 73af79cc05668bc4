/*
 * Checks how ReceiptUtils fits text into the printer's character width. A left and right text pair
 * is padded so the right text ends at the width. Text that is too long wraps at its last space, or
 * is cut when it has no space. In column lines, fixed-width columns are aligned and cut, and the
 * one flexible column takes the rest of the width. Width and character scale follow the font size,
 * and a line-based overload gives the label printers' own widths.
 */
package com.t2s.mytakeaway.printer.utils;

import static org.junit.Assert.assertEquals;

import com.seikoinstruments.sdk.thermalprinter.printerenum.CharacterScale;
import com.t2s.mytakeaway.printer.model.ReceiptColumnItem;
import com.t2s.mytakeaway.printer.model.ReceiptLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * How lines are laid out in the printer's character width.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptUtilsTest {

    private static ReceiptLine leftRight(String left, String right, int fontSize) {
        ReceiptLine line = new ReceiptLine();
        // Type 2 is the type this helper gives every left and right text line in these tests.
        line.receipt_line_type = 2;
        line.message = left;
        line.rightMessage = right;
        line.fontSize = fontSize;
        return line;
    }

    private static String columns(int width, ReceiptColumnItem... items) {
        ReceiptLine line = new ReceiptLine();
        line.columnItems = new ArrayList<>(Arrays.asList(items));
        // Passing the width directly lets each case pick a small width and check the layout by
        // hand.
        return ReceiptUtils.convertFormatingOfColumnItem(line, width);
    }

    private static String spaces(int n) {
        return " ".repeat(n);
    }

    @Test
    public void leftRightTextIsPaddedToTheWidthOrWrapped() {
        // fits: right text ends at column 36 (font 16)
        assertEquals("2x Curry" + spaces(22) + "£11.00",
                ReceiptUtils.convertFormatingOftext(leftRight("2x Curry", "£11.00", 16), false, null));
        // Font 22 gives a width of 24: 5 + 14 + 5.
        assertEquals("TOTAL" + spaces(14) + "£5.00",
                ReceiptUtils.convertFormatingOftext(leftRight("TOTAL", "£5.00", 22), false, null));
        // too long: wraps at the last space, the right text on the first line
        assertEquals("Chicken tikka masala with" + spaces(6) + "£9.99\n extra sauce",
                ReceiptUtils.convertFormatingOftext(leftRight("Chicken tikka masala with extra sauce", "£9.99", 16), false, null));
        // no space: cut at the width
        assertEquals("ABCDEFGHI £1\nJ", ReceiptUtils.convertFormatingOftext(leftRight("ABCDEFGHIJ", "£1", 16), false, 12));
    }

    @Test
    public void columnsFlexibleTakesTheRestFixedAreAlignedAndCut() {
        // In a width of 36 the fixed columns take 9 and 14, so the flexible first column gets 13.
        // Alignment 1 right-aligns 10.00 and 2.00 in their columns.
        assertEquals("20.00" + spaces(8) + "    10.00" + spaces(10) + "2.00",
                columns(36, new ReceiptColumnItem("20.00"), new ReceiptColumnItem("10.00", 9, 1), new ReceiptColumnItem("2.00", 14, 1)));
        // the flexible column's overflow goes to the next line
        assertEquals("Online - Web" + "    1\nsite",
                columns(17, new ReceiptColumnItem("Online - Website"), new ReceiptColumnItem("1", 5, 1)));
        // Alignment 2 centres "ab" in 6 and 0 left-aligns it in 5. A fixed column that is too long
        // is cut to "abcd", not wrapped.
        assertEquals("  ab  " + "ab   " + "abcd",
                columns(15, new ReceiptColumnItem("ab", 6, 2), new ReceiptColumnItem("ab", 5, 0), new ReceiptColumnItem("abcdefgh", 4, 1)));
    }

    @Test
    public void widthAndScaleFollowTheFontSize() {
        // For the sizes shown, 18 gives a 4x3 scale, 16 and 17 give 3x2, 10 to 15 give 2x2, and 8
        // gives 1x1.
        assertEquals(CharacterScale.VARTICAL_4_HORIZONTAL_3, ReceiptUtils.getCharacterScale(18));
        assertEquals(CharacterScale.VARTICAL_3_HORIZONTAL_2, ReceiptUtils.getCharacterScale(17));
        assertEquals(CharacterScale.VARTICAL_3_HORIZONTAL_2, ReceiptUtils.getCharacterScale(16));
        assertEquals(CharacterScale.VARTICAL_2_HORIZONTAL_2, ReceiptUtils.getCharacterScale(15));
        assertEquals(CharacterScale.VARTICAL_2_HORIZONTAL_2, ReceiptUtils.getCharacterScale(10));
        assertEquals(CharacterScale.VERTICAL_1_HORIZONTAL_1, ReceiptUtils.getCharacterScale(8));
        assertEquals(24, ReceiptUtils.getMaxWordForFontScale(22));
        assertEquals(24, ReceiptUtils.getMaxWordForFontScale(18));
        assertEquals(36, ReceiptUtils.getMaxWordForFontScale(16));
        assertEquals(36, ReceiptUtils.getMaxWordForFontScale(10));
        // the smallest sizes print at 1x1, twice as many characters
        assertEquals("Tea" + spaces(67) + "£1", ReceiptUtils.convertFormatingOftext(leftRight("Tea", "£1", 8), false, null));
        // the label printers' tables: width by font size, and size 2 or 3 doubles or triples the font
        ReceiptLine line = leftRight("", "", 22);
        // With the line overload, font 22 gives 14 characters and font 14 gives 30.
        assertEquals(14, ReceiptUtils.getMaxWordForFontScale(line));
        line.fontSize = 14;
        assertEquals(30, ReceiptUtils.getMaxWordForFontScale(line));
        assertEquals(14, ReceiptUtils.getLabelNativeFontSize(line));
        line.fontSize = 3;
        // Size 3 gives a native size of 42, three times 14, and a width of 36.
        assertEquals(42, ReceiptUtils.getLabelNativeFontSize(line));
        assertEquals(36, ReceiptUtils.getMaxWordForFontScale(line));
    }
}
