/*
 * Lays out plain-text receipt lines for fixed-width thermal printers by padding, cutting and
 * wrapping strings to a number of characters per line. The line width comes from the caller or
 * from the font size, mapped through getMaxLineForFontScale or, via getCharacterScale, through a
 * printer character scale. When Chinese display is on, CJK code points count as two columns wide.
 * convertFormatingOftext and convertFormatingOfColumnItem build their padding with addwhitespacer,
 * and no method keeps state, so they can be called in any order.
 */
package com.t2s.mytakeaway.printer.utils;

import android.text.TextUtils;

import com.seikoinstruments.sdk.thermalprinter.printerenum.CharacterScale;
import com.t2s.mytakeaway.printer.model.ReceiptLine;

public class ReceiptUtils {

    /**
     * Delegates with fromCitaq false, so the plain message getters are used.
     */
    public static String convertFormatingOftext(ReceiptLine receiptLine,boolean displayChinese, Integer maxWordInLine){
        return convertFormatingOftext(receiptLine,displayChinese, maxWordInLine, false);
    }
    /**
     * Puts the left message and the right message on one line of the given width, with spaces
     * between them. A left message too long for the space is split at its last space, or cut hard,
     * and the rest goes on a following line. A null or empty right message is treated as empty,
     * and a null maxWordInLine takes the width from the font size.
     */
    public static String convertFormatingOftext(ReceiptLine receiptLine,
                                                 boolean displayChinese, Integer maxWordInLine, boolean fromCitaq){
        String rightMessage = fromCitaq ? receiptLine.getRightMessageForPC437() : receiptLine.getRightMessage();
        rightMessage = TextUtils.isEmpty(rightMessage) ? "" : rightMessage;
        int rightMessageLength = rightMessage.length();
        String message = fromCitaq ? receiptLine.getMessageForPC437() : receiptLine.getMessage();
        int messageLength = message.length();
        int fontScale = receiptLine.getFontSize();

        int numberofWordForFontScale = 0;
        if ( maxWordInLine == null ) {
            numberofWordForFontScale = getMaxWordForFontScale(fontScale);
        }else{
            numberofWordForFontScale =  maxWordInLine;
        }
        // Room for the left text is the width less the right text and one separating space.
        // Example: width 36 with right text 5.00 leaves 31.
        int actualnumberofWordForFontScale = numberofWordForFontScale-rightMessageLength-1;

        // handle Chinese Characters
        if (displayChinese) {
            int numberOfChineseCharacter = 0;
            int maxLength = actualnumberofWordForFontScale < message.length()?actualnumberofWordForFontScale:message.length();
            // Each CJK code point found shrinks the room by one, as it prints two columns wide,
            // and the scan stops once the columns used reach the room.
            for (int offset = 0; offset < maxLength && (offset + numberOfChineseCharacter) < actualnumberofWordForFontScale; offset++) {
                int codepoint = message.codePointAt(offset);
                if (isCodepointCJKV(codepoint)) {
                    numberOfChineseCharacter++;
                }
            }
            actualnumberofWordForFontScale = actualnumberofWordForFontScale-numberOfChineseCharacter;
        }

        int delta =  messageLength-actualnumberofWordForFontScale;
        String result = "";
        if(delta<=0){
            // Since delta is zero or negative, this is room minus length plus one, so the line
            // comes out exactly the width wide, less one per CJK character. Example: width 36,
            // Burger and 5.00 give room 31, delta -25, 26 spaces, and 6+26+4 = 36 characters.
            int numberOfWhiteSpace = Math.abs(delta-1);
            result = message + addwhitespacer(numberOfWhiteSpace) + rightMessage;
        }else{

            // Breaks at the last space inside the room, or hard at the room if there is none, and
            // the space stays at the start of the second line. Example: width 20, right text 10.00
            // and Chicken tikka masala give room 14, a break at 13 and two spaces, then a second
            // line holding masala after its leading space.
            int index = message.substring(0,actualnumberofWordForFontScale).lastIndexOf(" ");
            index = (index == -1)?actualnumberofWordForFontScale:index;
            if(displayChinese){
                String subStrMessage = message.substring(0,index);
                int numberOfChineseCharacter = 0;
                if (!TextUtils.isEmpty(subStrMessage)){
                    for (int offset = 0; offset < subStrMessage.codePointCount(0,subStrMessage.length()); offset++) {
                        int codepoint = subStrMessage.codePointAt(offset);
                        if (isCodepointCJKV(codepoint)) {
                            numberOfChineseCharacter++;
                        }
                    }
                }
                // CJK characters before the break are subtracted again so the right text still
                // ends at the last column.
                int numberOfWhiteSpace = Math.abs(numberofWordForFontScale-index-rightMessageLength-numberOfChineseCharacter);
                result = message.substring(0,index) + addwhitespacer(numberOfWhiteSpace) + rightMessage+"\n"+
                        message.substring(index);

            }else{
                int numberOfWhiteSpace = Math.abs(numberofWordForFontScale-index-rightMessageLength);
                result = message.substring(0,index) + addwhitespacer(numberOfWhiteSpace) + rightMessage+"\n"+
                        message.substring(index);
            }
        }

        return result;
    }

    /**
     * Items with a positive numberWords are fixed-width; items with a negative one share what the
     * fixed widths leave of maxWord. Example: maxWord 36 with fixed columns of 4 and 8 leaves 24
     * for the flexible column.
     */
    public static String convertFormatingOfColumnItem(ReceiptLine receiptLine, int maxWord){
        for (int index = 0;index < receiptLine.columnItems.size();index++){
            if (receiptLine.columnItems.get(index).numberWords > 0){
                maxWord = maxWord - receiptLine.columnItems.get(index).numberWords;
            }
        }

        String message = "";
        String prefixNewLineMessage = "";
        for (int index = 0;index < receiptLine.columnItems.size();index++){
            // a column without a fixed width takes the remaining characters, the overflow goes to a new line
            if (receiptLine.columnItems.get(index).numberWords < 0){
                String columnMessage = receiptLine.columnItems.get(index).name;
                if (columnMessage.length() < maxWord) {
                    message += columnMessage + addwhitespacer(maxWord - columnMessage.length());
                } else {
                    message += columnMessage.substring(0, maxWord);
                    prefixNewLineMessage += columnMessage.substring(maxWord, columnMessage.length());
                }
                // Only the first flexible column gets the remaining width; any later one gets
                // zero, so all of its text goes to the overflow.
                maxWord = 0;
            /*
            * Fixed width column item is padded or cut to its numberWords
            * */
            }else{
                String columnMessage = receiptLine.columnItems.get(index).name;
                int freeCharacter = receiptLine.columnItems.get(index).numberWords - columnMessage.length();
                if (freeCharacter > 0){
                    // Alignment 1 is right and 2 is centre, with the odd extra space on the right;
                    // anything else is left. Example: 5 free characters in centre mode give 2
                    // spaces before and 3 after.
                    if (receiptLine.columnItems.get(index).alignment == 1){
                        // align to right side
                        message += addwhitespacer(freeCharacter) + columnMessage;
                    }else if (receiptLine.columnItems.get(index).alignment == 2){
                        // align to center
                        message += addwhitespacer((freeCharacter/2)) + columnMessage + addwhitespacer((freeCharacter - (freeCharacter/2)));
                    }else{
                        // align to left side
                        message += columnMessage + addwhitespacer(freeCharacter);
                    }
                }else{
                    // Text at or over the fixed width is cut to that width, and a numberWords of
                    // zero cuts it to an empty string.
                    message += columnMessage.substring(0,receiptLine.columnItems.get(index).numberWords);
                }
            }
        }
        if (prefixNewLineMessage.length() > 0){
            // Overflow from the flexible column goes on its own line, with leading and trailing
            // spaces trimmed.
            message += "\n" + prefixNewLineMessage.trim();
        }
        return message;
    }

    /**
     * On A920 devices the width comes from getMaxLineForFontScale; otherwise the font size is
     * first mapped to a character scale. As getCharacterScale returns only four scales, this
     * branch yields 72 for sizes 8 and 9, 24 from 18 up, and 36 otherwise.
     */
    public static int getMaxWordForFontScale(int fontScale){
        if (ModelUtil.isFromA920){
            return getMaxLineForFontScale(fontScale);
        }else{
            CharacterScale characterScale = getCharacterScale(fontScale);
            int numberofWordForFontScale = 0;
            // The width follows the horizontal factor: 1 gives 72, 2 gives 36, 3 gives 24, 4
            // gives 18 and 6 gives 9. Any other scale returns 0.
            if ( characterScale == CharacterScale.VERTICAL_1_HORIZONTAL_1){
                numberofWordForFontScale = 72;

            }else if ( characterScale == CharacterScale.VARTICAL_1_HORIZONTAL_2  ||
                    characterScale == CharacterScale.VARTICAL_2_HORIZONTAL_2 ||
                    characterScale == CharacterScale.VARTICAL_3_HORIZONTAL_2 ||
                    characterScale == CharacterScale.VARTICAL_4_HORIZONTAL_2 ||
                    characterScale == CharacterScale.VARTICAL_6_HORIZONTAL_2){
                numberofWordForFontScale = 36;

            }else if ( characterScale == CharacterScale.VARTICAL_1_HORIZONTAL_3  ||
                    characterScale == CharacterScale.VARTICAL_2_HORIZONTAL_3 ||
                    characterScale == CharacterScale.VARTICAL_3_HORIZONTAL_3 ||
                    characterScale == CharacterScale.VARTICAL_4_HORIZONTAL_3){
                numberofWordForFontScale = 24;}
            else if ( characterScale == CharacterScale.VARTICAL_1_HORIZONTAL_4  ||
                    characterScale == CharacterScale.VARTICAL_2_HORIZONTAL_4 ||
                    characterScale == CharacterScale.VARTICAL_3_HORIZONTAL_4 ||
                    characterScale == CharacterScale.VARTICAL_4_HORIZONTAL_4 ||
                    characterScale == CharacterScale.VARTICAL_6_HORIZONTAL_4){
                numberofWordForFontScale = 18;
            }
            else if ( characterScale == CharacterScale.VARTICAL_4_HORIZONTAL_6  ||
                    characterScale == CharacterScale.VARTICAL_6_HORIZONTAL_6){
                numberofWordForFontScale = 9;
            }
            return numberofWordForFontScale;
        }
    }

    /**
     * Uses getMaxLineForFontScale whatever ModelUtil.isFromA920 holds.
     */
    public static int getMaxWordForFontScale(ReceiptLine receiptLine){
        return getMaxLineForFontScale(receiptLine.fontSize);
    }

    /**
     * Sizes below 8 fall back to the same 2x2 scale as sizes 10 to 15.
     */
    public static CharacterScale getCharacterScale(int fontScale){
        if (fontScale >= 18){
            return CharacterScale.VARTICAL_4_HORIZONTAL_3;
        }else if (fontScale >= 16){
            return CharacterScale.VARTICAL_3_HORIZONTAL_2;
        }else if (fontScale >= 10){
            return CharacterScale.VARTICAL_2_HORIZONTAL_2;
        }else if (fontScale >= 8){
            return CharacterScale.VERTICAL_1_HORIZONTAL_1;
        }else{
            return CharacterScale.VARTICAL_2_HORIZONTAL_2;
        }
    }

    /**
     * Returns that many spaces; a count of zero or less gives an empty string.
     */
    public static String addwhitespacer( int numberofwhitespacer){
        String whitespace = "";
        for (int index=0;index < numberofwhitespacer;index++){
            whitespace += " ";
        }
        return whitespace;
    }

    /**
     * Counts the CJK code points in the text; null or empty text gives 0.
     */
    public static int numberofChineseCharacterInWord(String leftmessage) {
        int numberOfChineseCharacter = 0;
        if (!TextUtils.isEmpty(leftmessage)) {
            for (int i = 0, len = leftmessage.codePointCount(0, leftmessage.length()); i < len; i++) {
                int codepoint = leftmessage.codePointAt(i);
                if (isCodepointCJKV(codepoint)) {
                    numberOfChineseCharacter++;
                }
            }
        }
        return numberOfChineseCharacter;
    }

    /**
     * True when the code point's Unicode block is one of the listed CJK blocks, which cover
     * symbols, punctuation and compatibility forms as well as ideographs.
     */
    public static boolean isCodepointCJKV(int codepoint) {
        java.lang.Character.UnicodeBlock unicodeBlock = java.lang.Character.UnicodeBlock.of(codepoint);
        return Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(unicodeBlock)
                || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(unicodeBlock)
                || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B.equals(unicodeBlock)
                || Character.UnicodeBlock.CJK_COMPATIBILITY.equals(unicodeBlock)
                || Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS.equals(unicodeBlock)
                || Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(unicodeBlock)
                || Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT.equals(unicodeBlock)
                || Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT.equals(unicodeBlock)
                || Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION.equals(unicodeBlock)
                || Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS.equals(unicodeBlock);
    }

    /**
     * Centres a type-3 line by adding one space on each side per equalWhite step until the steps
     * pass the free space; any other line type returns an empty string. Example: font size 15 or
     * more, width 23 and 13 characters give free space 10 and steps at 0, 2.6, 5.2 and 7.8, so
     * four spaces go on each side and the line has 21 characters.
     */
    public static String getFormattedTextForType3(ReceiptLine receiptLine,boolean displayChinese, int numberofWordForFontScale){
        String message = "";
        double equalWhite = 1.8;
        if (receiptLine.getFontSize() >= 15){
            // larger step for larger fonts
            equalWhite = 2.6;
        }
        if (receiptLine.getReceipt_line_type() == 3) {
            message = receiptLine.getMessageForA920();
            int messageLength = message.length();
            if (numberofWordForFontScale > messageLength) {
                double numberOfspacer = (numberofWordForFontScale - messageLength);
                double index = 0;
                while(index < numberOfspacer) {
                    message = " " + message + " ";
                    index += equalWhite;
                }
            }
        }
        return message;
    }

    /**
     * Maps font size 2 to 28 and 3 to 42; any other size gives 14.
     */
    public static int getLabelNativeFontSize(ReceiptLine receiptLine){
        int fontSize = 14;
        switch (receiptLine.getFontSize()) {
            case 2:
                fontSize = 28;
                break;
            case 3:
                fontSize = 42;
                break;
            default:
                fontSize = 14;
        }
        return fontSize;
    }

    /**
     * Width by font size: above 22 gives 10, exactly 22 gives 14, 18 to 21 gives 23, 12 to 17
     * gives 30, and below 12 gives 36.
     */
    public static int getMaxLineForFontScale(int fontScale) {
        int numberofWordForFontScale = 36;
        if ( fontScale > 22 ){
            numberofWordForFontScale = 10;
        }else if ( fontScale >= 22 ){
            numberofWordForFontScale = 14;
        }else if ( fontScale >= 18 ){
            numberofWordForFontScale = 23;
        }else if ( fontScale >= 12 ){
            numberofWordForFontScale = 30;
        }else{
            numberofWordForFontScale = 36;
        }
        return numberofWordForFontScale;
    }
}
