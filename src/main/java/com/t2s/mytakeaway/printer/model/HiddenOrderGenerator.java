package com.t2s.mytakeaway.printer.model;

import java.util.ArrayList;

import static com.t2s.mytakeaway.printer.model.PrintLines.*;

/**
 * Prints the hidden orders: title, then one column row per order.
 */
public class HiddenOrderGenerator {

    private final HiddenOrderResponse response;

    public HiddenOrderGenerator(HiddenOrderResponse response) {
        this.response = response;
    }

    /**
     * Null when there are no orders to print, which the callers reject.
     */
    public ReceiptObject getPrintObj() {
        if (response == null || response.getOrders() == null || response.getOrders().isEmpty()) {
            return null;
        }
        ArrayList<ReceiptLine> lines = new ArrayList<>();
        lines.add(center("Hidden Orders", true, TITLE_SIZE));
        lines.add(dash());
        addOrderRows(lines, response.getOrders());
        lines.add(dash());
        return new ReceiptObject(lines);
    }
}
