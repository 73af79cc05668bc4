/*
 * Checks how getEpsonModelNumber picks the printer model number for a saved network printer. A
 * non-zero stored model is returned as it is. When the stored model is 0, the name is looked up
 * with the app context, and an unknown name gives -1.
 */
package com.t2s.mytakeaway.printer.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.t2s.mytakeaway.printer.model.PrinterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Seiko model number a saved printer is driven as, from the app's model list.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintUtilsTest {

    private static int model(String name, int stored) {
        Context context = RuntimeEnvironment.getApplication();
        // The printer is built from JSON, the same way a saved printer would be read back.
        PrinterType printer = new Gson().fromJson("{\"type\":\"NETWORK\",\"name\":\"" + name + "\",\"model\":" + stored + "}",
                PrinterType.class);
        return PrintUtils.Companion.getEpsonModelNumber(context, printer);
    }

    @Test
    public void storedModelWinsElseTheNameIsLookedUp() {
        // The stored model wins even when the name would map to another number, since RP-F10 alone
        // maps to 301.
        assertEquals(297, model("RP-F10", 297));
        assertEquals(301, model("RP-F10", 0));
        assertEquals(301, model("RP-G10-K", 0));
        // RP-E11 and RP-E10 map to the same number, and a name outside the list gives -1.
        assertEquals(297, model("RP-E11", 0));
        assertEquals(297, model("RP-E10", 0));
        assertEquals(295, model("RP-D10", 0));
        assertEquals(-1, model("TM-T88", 0));
    }
}
