package com.t2s.mytakeaway.printer.model;

import android.text.TextUtils;

import java.util.ArrayList;

import static com.t2s.mytakeaway.printer.model.PrintLines.*;

/**
 * Prints a driver's takings summary: title, driver and dates, then the order count and amounts,
 * then the total in bold. A figure that is not given is left out.
 */
public class DriverSummaryGenerator {

    private final DriverTakingSummary model;

    public DriverSummaryGenerator(DriverTakingSummary model) {
        this.model = model;
    }

    /**
     * Null when there is no summary to print.
     */
    public ReceiptObject getPrintObj() {
        if (model == null) {
            return null;
        }
        ArrayList<ReceiptLine> lines = new ArrayList<>();
        lines.add(center("Driver Takings Summary", true, TITLE_SIZE));
        addLeftRight(lines, "Driver", model.getDriver_name());
        addLeftRight(lines, "From", date(model.getFrom_date()));
        addLeftRight(lines, "To", date(model.getTo_date()));
        lines.add(dash());
        addLeftRight(lines, "Orders", model.getOrders());
        addLeftRight(lines, "Cash", amount(model.getCash()));
        addLeftRight(lines, "Card", amount(model.getCard()));
        addLeftRight(lines, "Delivery Charges", amount(model.getDelivery_charges()));
        if (!TextUtils.isEmpty(model.getTotal())) {
            lines.add(dash());
            lines.add(leftRight("Total", money(model.getTotal()), true, TEXT_SIZE));
        }
        lines.add(dash());
        return new ReceiptObject(lines);
    }

    // Missing amounts stay null so that their line is skipped.
    private static String amount(String value) {
        return TextUtils.isEmpty(value) ? null : money(value);
    }
}
