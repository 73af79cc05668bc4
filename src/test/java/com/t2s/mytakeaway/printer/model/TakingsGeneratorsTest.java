/*
 * Checks the driver takings summary and detail printouts and the hidden orders printout. Each
 * generator gives null when it has nothing to print: a null input, an empty orders list or a
 * response without orders. Otherwise each prints a title, a few label and value rows, and a
 * separator-bounded block.
 */
package com.t2s.mytakeaway.printer.model;

import static com.t2s.mytakeaway.printer.model.ReceiptGeneratorTest.json;
import static com.t2s.mytakeaway.printer.model.ReceiptGeneratorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Driver takings (summary and detail) and hidden orders: null where there is nothing to print.
 */
@RunWith(RobolectricTestRunner.class)
public class TakingsGeneratorsTest {

    /**
     * One order in server form, shared by the driver detail test and the hidden orders test. Its
     * time prints as 18:05 and its total of 12.5 prints as 12.50.
     */
    static final String ORDERS = "'orders':[{'order_number':'101','time':'2024-3-01 18:05:00','payment':'Cash','total':'12.5'}]";

    @Test
    public void driverSummaryLeavesOutMissingFigures() {
        assertNull(new DriverSummaryGenerator(null).getPrintObj());
        DriverTakingSummary summary = json("{'driver_name':'Bob','from_date':'2024-3-01 00:00:00','orders':'4',"
                + "'cash':'20','total':'32.5'}", DriverTakingSummary.class);
        // Only the figures present in the JSON get a row, here Orders and Cash, and amounts print
        // with two decimals. The Total row sits between its own separators.
        assertEquals(Arrays.asList("Driver Takings Summary", "Driver|Bob", "From|01/03/2024 00:00", "---",
                "Orders|4", "Cash|20.00", "---", "Total|32.50", "---"), text(new DriverSummaryGenerator(summary).getPrintObj()));
    }

    @Test
    public void driverDetailAndHiddenOrdersPrintARowPerOrder() {
        // A driver with an empty orders list gives null, even though the driver has a name.
        assertNull(new DriverTakingDetailGenerator(json("{'driver_name':'Bob','orders':[]}", DriverTakingDetails.class)).getPrintObj());
        assertNull(new HiddenOrderGenerator(json("{}", HiddenOrderResponse.class)).getPrintObj());
        assertNull(new HiddenOrderGenerator(null).getPrintObj());
        DriverTakingDetails detail = json("{'driver_name':'Bob'," + ORDERS + "}", DriverTakingDetails.class);
        // The detail printout adds a Driver row before the order table. The hidden orders printout
        // below has no such row.
        assertEquals(Arrays.asList("Driver Takings", "Driver|Bob", "---", "Order|Time|Payment|Total", "101|18:05|Cash|12.50", "---"),
                text(new DriverTakingDetailGenerator(detail).getPrintObj()));
        HiddenOrderResponse hidden = json("{" + ORDERS + "}", HiddenOrderResponse.class);
        assertEquals(Arrays.asList("Hidden Orders", "---", "Order|Time|Payment|Total", "101|18:05|Cash|12.50", "---"),
                text(new HiddenOrderGenerator(hidden).getPrintObj()));
    }
}
