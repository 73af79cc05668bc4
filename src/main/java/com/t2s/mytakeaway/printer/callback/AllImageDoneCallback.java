package com.t2s.mytakeaway.printer.callback;

/**
 * Called once every image line of a receipt has loaded or failed, so printing can start.
 */
public interface AllImageDoneCallback {
    void allImageDone();
}
