package com.t2s.mytakeaway.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.t2s.mytakeaway.printer.activity.PrinterActivity;
import com.t2s.mytakeaway.printer.utils.PreferenceHelper;
import com.t2s.t2sproduct.tv.MainPackage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import jshost.JsHost;
import standin.StandInPrinter;

/**
 * The app as React Native runs it in the tests: its package's modules on a JavaScript host stand-in, a
 * host activity they start PrinterActivity from, and stand-in printers on loopback.
 */
public class TestApp {

    public final Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
    public final JsHost js = new JsHost(RuntimeEnvironment.getApplication()).load(new MainPackage());

    public TestApp() {
        // A new app process: PreferenceHelper must not keep the previous test's application
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "INSTANCE", null);
        js.resume(hostActivity);
    }

    /** Runs the PrinterActivity that a module started for result. */
    public ActivityController<PrinterActivity> startPrinterActivity() {
        ShadowActivity.IntentForResult started = shadowOf(hostActivity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(PrinterActivity.class, started.intent).setup();
    }

    /** Hands a finished PrinterActivity's result back to the modules, as React Native does. */
    public void deliverResult(Activity finished, int requestCode) {
        ShadowActivity shadow = shadowOf(finished);
        js.onActivityResult(hostActivity, requestCode, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Idles the main looper until the condition holds, letting background threads run meanwhile. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** A Seiko stand-in printer on a free loopback port. */
    public static StandInPrinter seikoPrinter() throws Exception {
        return new StandInPrinter("127.0.0.1", 0, false).start();
    }

    /** The JSON JavaScript keeps for a Seiko network printer. */
    public static String networkPrinterJson(StandInPrinter printer) {
        String address = "127.0.0.1:" + printer.port();
        return "{\"type\":\"NETWORK\",\"name\":\"RP-F10\",\"ip_address\":\"" + address + "\",\"key\":\"NETWORK RP-F10 " + address + "\"}";
    }

    public static Intent resultOf(Activity activity) {
        return shadowOf(activity).getResultIntent();
    }
}
