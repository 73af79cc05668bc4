/*
 * Exposes getModel to React Native JavaScript under the module name DeviceInformation. It answers
 * through a callback with the device's MAC address, with colons turned into dashes. If reading the
 * address throws, it answers with a random number instead.
 */
package com.t2s.t2sproduct.tv;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.t2s.t2sproduct.tv.utils.NetworkUtil;

import java.util.Random;

public class DeviceInfoModule extends ReactContextBaseJavaModule {

    private Context context;

    public DeviceInfoModule(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        this.context = reactContext;
    }

    @ReactMethod
    public void getModel(Callback callback) {
        String deviceID = "";
        try {

            if (TextUtils.isEmpty(deviceID)) {
                deviceID = NetworkUtil.getMacAddress(context).toString().replace(":", "-");
            }

        } catch (Exception e) {
            // Any exception leads here, including one from calling toString on a null address. The
            // result is a whole number from 1293861599 up to, but not including, 1293861599 plus
            // 31,536,000, which is the seconds in 365 days.
            double random = new Random().nextDouble();
            long fisicalDeviceID = (long) (random * 60 * 60 * 24 * 365 + 1293861599);
            deviceID = String.valueOf(fisicalDeviceID);
        }
        callback.invoke(deviceID);
    }

    @Override
//getName is required to define the name of the module represented in JavaScript
    public String getName() {
        return "DeviceInformation";
    }
}
