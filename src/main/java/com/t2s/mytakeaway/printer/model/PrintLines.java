package com.t2s.mytakeaway.printer.model;

import android.text.TextUtils;

import com.t2s.mytakeaway.printer.utils.ModelUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The line kinds the stats, driver and hidden-order generators print, made as ReceiptGenerator's
 * line generators make them: 2 left/right, 3 centred, 4 dash, 5 columns. A null text prints as "".
 */
class PrintLines {

    static final int TITLE_SIZE = 22;
    static final int TEXT_SIZE = ModelUtil.receiptSubItemSize(null);

    static ReceiptLine leftRight(String message, String rightMessage, boolean isBold, int fontSize) {
        ReceiptLine line = new ReceiptLine();
        line.receipt_line_type = 2;
        line.message = text(message);
        line.rightMessage = text(rightMessage);
        line.is_bold = isBold;
        line.fontSize = fontSize;
        return line;
    }

    static ReceiptLine center(String message, boolean isBold, int fontSize) {
        ReceiptLine line = new ReceiptLine();
        line.receipt_line_type = 3;
        line.message = text(message);
        line.is_bold = isBold;
        line.fontSize = fontSize;
        return line;
    }

    static ReceiptLine dash() {
        ReceiptLine line = new ReceiptLine();
        line.receipt_line_type = 4;
        return line;
    }

    /**
     * A column with numberWords -1 takes the width the others leave.
     */
    static ReceiptLine columns(boolean isBold, int fontSize, ReceiptColumnItem... items) {
        ReceiptLine line = new ReceiptLine();
        line.receipt_line_type = 5;
        line.columnItems = new ArrayList<>(Arrays.asList(items));
        for (ReceiptColumnItem item : items) {
            item.name = text(item.name);
        }
        line.is_bold = isBold;
        line.fontSize = fontSize;
        return line;
    }

    /**
     * Adds a left/right line only when the value is given.
     */
    static void addLeftRight(ArrayList<ReceiptLine> lines, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            lines.add(leftRight(label, value, false, TEXT_SIZE));
        }
    }

    /**
     * A header row, then one row per order: number, time (HH:mm when in the server format),
     * payment and total (two decimals, no sign).
     */
    static void addOrderRows(ArrayList<ReceiptLine> lines, ArrayList<OrderDetail> orders) {
        lines.add(orderRow("Order", "Time", "Payment", "Total", true));
        for (OrderDetail order : orders) {
            if (order != null) {
                lines.add(orderRow(order.getOrder_number(), ModelUtil.convertDateFromServerToDisplayTime(order.getTime()),
                        order.getPayment(), money(order.getTotal()), false));
            }
        }
    }

    private static ReceiptLine orderRow(String number, String time, String payment, String total, boolean isBold) {
        return columns(isBold, TEXT_SIZE, new ReceiptColumnItem(number), new ReceiptColumnItem(time, 6, 1),
                new ReceiptColumnItem(payment, 9, 1), new ReceiptColumnItem(total, 10, 1));
    }

    /**
     * A date in the server format as dd/MM/yyyy HH:mm; other text as given.
     */
    static String date(String value) {
        return ModelUtil.convertDateFromServerToDisplayDate(value);
    }

    /**
     * An amount as text, to two decimals without a currency sign; unreadable text gives "0.00".
     */
    static String money(String value) {
        return ModelUtil.convertDoubleToCurrency(null, ModelUtil.safeConvertDouble(value));
    }

    static String text(String value) {
        return value != null ? value : "";
    }
}
