/*
 * Checks that the boot broadcast makes BootReceiver start MainActivity, which the test registers
 * under a main launch filter with the leanback launcher category, as a TV build's launcher entry.
 */
package com.t2s.t2sproduct.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsTheLeanbackActivityOfTheTvBuild() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName(app, MainActivity.class);
        // The shadow package manager knows the activity only after it is added with this filter.
        // The test then expects this exact component to be started.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Robolectric records started activities instead of launching them, so the receiver's
        // intent is read back here.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        // This confirms the test runs with the app's own MainApplication.
        assertEquals(MainApplication.class, app.getClass());
    }
}
