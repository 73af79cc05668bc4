package com.t2s.mytakeaway.printer.model;

import java.util.ArrayList;

import static com.t2s.mytakeaway.printer.model.PrintLines.*;

/**
 * Prints a driver's orders: title, driver and dates, then one column row per order.
 */
public class DriverTakingDetailGenerator {

    private final DriverTakingDetails model;

    public DriverTakingDetailGenerator(DriverTakingDetails model) {
        this.model = model;
    }

    /**
     * Null when there are no orders to print.
     */
    public ReceiptObject getPrintObj() {
        if (model == null || model.getOrders() == null || model.getOrders().isEmpty()) {
            return null;
        }
        ArrayList<ReceiptLine> lines = new ArrayList<>();
        lines.add(center("Driver Takings", true, TITLE_SIZE));
        addLeftRight(lines, "Driver", model.getDriver_name());
        addLeftRight(lines, "From", date(model.getFrom_date()));
        addLeftRight(lines, "To", date(model.getTo_date()));
        lines.add(dash());
        addOrderRows(lines, model.getOrders());
        lines.add(dash());
        return new ReceiptObject(lines);
    }
}
