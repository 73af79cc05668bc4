package com.t2s.mytakeaway.printer.labelprinter.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarPrinterStatus;

/**
 * Talks to Star printers through StarIO.
 */
public class Communication {

    public interface StatusCallback {
        /**
         * status is null when the printer gave no answer.
         */
        void onStatus(StarPrinterStatus status);
    }

    /**
     * Opens the port, reads the status and releases the port on a new thread, holding lock, then
     * calls callback once on the main looper.
     */
    public static void retrieveStatus(final Object lock, final String portName, final String portSettings,
                                      final int timeout, final Context context, final StatusCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            StarPrinterStatus status = null;
            synchronized (lock) {
                StarIOPort port = null;
                try {
                    if (portName != null) {
                        port = StarIOPort.getPort(portName, portSettings, timeout, context);
                        status = port.retreiveStatus();
                    }
                } catch (Exception e) {
                    // Any failure counts as no answer, so the callback still fires once
                    e.printStackTrace();
                } finally {
                    if (port != null) {
                        try {
                            StarIOPort.releasePort(port);
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
            final StarPrinterStatus result = status;
            mainHandler.post(() -> callback.onStatus(result));
        }).start();
    }
}
