package com.t2s.t2sproduct.tv.utils;

import android.content.Context;

import java.net.NetworkInterface;

public class NetworkUtil {

    /**
     * The hardware address of wlan0, else eth0, as AA:BB:CC:DD:EE:FF; null when none can be read.
     */
    public static String getMacAddress(Context context) {
        for (String name : new String[]{"wlan0", "eth0"}) {
            try {
                NetworkInterface nif = NetworkInterface.getByName(name);
                byte[] mac = nif == null ? null : nif.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            } catch (Exception e) {
                // not readable: try the next interface
            }
        }
        return null;
    }
}
