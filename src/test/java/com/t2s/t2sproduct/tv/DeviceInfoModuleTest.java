/*
 * Checks the id that the DeviceInformation module's getModel passes to its callback. When the
 * machine's MAC address can be read, the id is that MAC with dashes instead of colons. Otherwise
 * the id is a number that must fall within the fallback range.
 */
package com.t2s.t2sproduct.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.t2s.mytakeaway.printer.TestApp;
import com.t2s.t2sproduct.tv.utils.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jshost.JsHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoModuleTest {

    /** This machine's MAC with dashes, or, where none is readable, a number in the fallback range. */
    @Test
    public void getModelGivesTheMacWithDashesOrTheFallbackNumber() {
        JsHost.JsCallback callback = new JsHost.JsCallback();
        // The test app's host finds the module by its JavaScript name, and getModel reports
        // through a callback that records its arguments.
        new TestApp().js.<DeviceInfoModule>module("DeviceInformation").getModel(callback);

        // The id is the callback's first argument.
        String id = (String) callback.args[0];
        String mac = NetworkUtil.getMacAddress(RuntimeEnvironment.getApplication());
        if (mac != null) {
            // The MAC must be six upper-case hex pairs joined by colons before it is compared with
            // the dashed id.
            assertTrue(mac, mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
            assertEquals(mac.replace(':', '-'), id);
        } else {
            long n = Long.parseLong(id);
            // The id must parse as a long that lies within the fixed range that this bound gives.
            assertTrue(id, n >= 1293861599L && n <= 1293861599L + 31536000L);
        }
    }
}
