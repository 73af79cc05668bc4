/*
 * Starts the app's leanback launch activity whenever a broadcast arrives, but only when
 * Utils.isTVApp reports a TV app; the intent's action is never checked.
 */
package com.t2s.t2sproduct.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.t2s.t2sproduct.tv.utils.Utils;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (!Utils.isTVApp(context)) return;
    PackageManager manager = context.getPackageManager();
    Intent launchIntent = manager.getLeanbackLaunchIntentForPackage(context.getPackageName());
    if (launchIntent != null) {
      context.startActivity(launchIntent);//null when the package has no leanback launch activity
    }
  }
}
