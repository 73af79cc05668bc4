/*
 * Events a printer back end reports to its host: connection, messages, loading state, cancellation
 * and completion.
 */
package com.t2s.mytakeaway.printer;

import com.t2s.mytakeaway.printer.model.PrinterType;

public interface PrinterResponseCallback {
    void printerConnected(PrinterType printerType);
    void showErrorMessageToUser(String message);
    void showLoading();
    void hideLoading();
    boolean isCancelled();
    void onCancelled();
    void printCompleted();
}
