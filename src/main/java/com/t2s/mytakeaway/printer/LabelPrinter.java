package com.t2s.mytakeaway.printer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.t2s.mytakeaway.printer.activity.PrinterActivity;
import com.t2s.mytakeaway.printer.fragment.PrinterListFragment;
import com.t2s.mytakeaway.printer.labelprinter.util.Communication;
import com.t2s.mytakeaway.printer.model.PrinterType;
import com.t2s.mytakeaway.printer.model.ReceiptLine;
import com.t2s.mytakeaway.printer.model.ReceiptObject;
import com.t2s.mytakeaway.printer.utils.PrintError;
import com.t2s.mytakeaway.printer.utils.ReceiptUtils;
import com.t2s.mytakeaway.printer.v2.model.PrinterReadyCallback;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Printer support for Star label printers through StarIO. Text lines go out as Star Line Mode
 * commands; images, QR codes and HTML files are skipped.
 */
public class LabelPrinter extends AbstractPrinterSupport {
    private static final int TIMEOUT = 5000;
    private static final byte ESC = 0x1B;
    private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    private PrinterType selectedPrinter;
    private int noOfCopies = 1;
    private StarIOPort port;

    public LabelPrinter(Activity mainActivity) {
        this(mainActivity, null, false);
    }

    /**
     * multiPrint is not used: PrinterListFragment has no multi-print mode.
     */
    public LabelPrinter(Activity mainActivity, PrinterType printerType, boolean multiPrint) {
        super(mainActivity);
        selectedPrinter = printerType;
    }

    @Override
    public void configure(PrinterResponseCallback printerResponseCallback) {
        showPrinterList(printerResponseCallback, null);
    }

    @Override
    public void preparedPrint(ReceiptObject receiptObject) {
        showPrinterList(null, receiptObject);
    }

    /**
     * Shows PrinterListFragment in R.id.printerContainer. With a receipt it runs in print mode and
     * prints once a printer is connected; without one the chosen printer goes to callback.
     */
    private void showPrinterList(final PrinterResponseCallback callback, final ReceiptObject receiptObject) {
        if (!(activity instanceof PrinterActivity)) {
            showErrorMessageToUser("Activity instance when printing is not PrinterActivity");
            return;
        }
        PrinterListFragment fragment = PrinterListFragment.Companion.newInstance(findPrinterType, receiptObject != null);
        fragment.setMPrinterCallback(new PrinterReadyCallback() {
            @Override
            public void onPrinterConnected(PrinterType printer) {
                if (receiptObject == null) {
                    callback.printerConnected(printer);
                } else {
                    selectedPrinter = printer;
                    print(receiptObject);
                }
            }

            @Override
            public void showMessageToUser(String message) {
                showErrorMessageToUser(message);
            }

            @Override
            public void onCancelledRequested() {
                onCancelled();
            }
        });
        // On the back stack, so the fragment's closeDialog can pop it
        ((PrinterActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.printerContainer, fragment).addToBackStack(null).commit();
    }

    /**
     * The printer's port name; a printer from JavaScript may carry only its IP address.
     */
    private String getPortName() {
        if (selectedPrinter == null) {
            return null;
        }
        if (!TextUtils.isEmpty(selectedPrinter.getPortName())) {
            return selectedPrinter.getPortName();
        }
        return TextUtils.isEmpty(selectedPrinter.getmPrinterIpAddress()) ? null : "TCP:" + selectedPrinter.getmPrinterIpAddress();
    }

    /**
     * Asks the printer's status and answers once: online connects, no answer gives error 102 and
     * offline 103, shown to the user.
     */
    @Override
    public void tryConnect(final CONNECT_PRINTER_CALLBACK connectCallback) {
        String portName = getPortName();
        if (portName == null) {
            showErrorMessageToUser("Printer was not setup properly");
            connectCallback.onResult(false, null);
            return;
        }
        Communication.retrieveStatus(selectedPrinter, portName, "", TIMEOUT, activity, status -> {
            if (status != null && !status.offline) {
                connectCallback.onResult(true, null);
            } else {
                showErrorMessageToUser(PrintError.INSTANCE.getPrintErrorMessage(status == null
                        ? PrintError.ERR_PRINTER_NOT_CONNECTED : PrintError.ERR_PRINTER_OFFLINE));
                connectCallback.onResult(false, null);
            }
        });
    }

    /**
     * The main thread may not use the network, so from there the receipt is sent on a new thread
     * and the outcome reported back on the main thread.
     */
    @Override
    public void print(final ReceiptObject receiptObject) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sendCopies(receiptObject).run();
            return;
        }
        showLoading();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> mainHandler.post(sendCopies(receiptObject))).start();
    }

    /**
     * Sends each copy with its cut, checking for cancellation before each, and releases the port.
     * Returns the report to make: printCompleted, the error, or nothing once cancelled.
     */
    private Runnable sendCopies(ReceiptObject receiptObject) {
        String portName = getPortName();
        if (portName == null) {
            return () -> showErrorMessageToUser("Printer was not setup properly");
        }
        try {
            byte[] data = buildCopy(receiptObject);
            port = StarIOPort.getPort(portName, "", TIMEOUT, activity);
            // Status first: the printer may have gone offline since tryConnect
            if (port.retreiveStatus().offline) {
                return () -> showErrorMessageToUser(PrintError.INSTANCE.getPrintErrorMessage(PrintError.ERR_PRINTER_OFFLINE));
            }
            for (int j = 0; j < noOfCopies; j++) {
                if (isCancelled()) {
                    return () -> { };
                }
                port.writePort(data, 0, data.length);
            }
            return () -> {
                printCompleted();
                hideLoading();
            };
        } catch (StarIOPortException e) {
            e.printStackTrace();
            return () -> showErrorMessageToUser(PrintError.INSTANCE.getPrintErrorMessage(PrintError.ERR_PRINTER_NOT_CONNECTED));
        } finally {
            closePrinter();
        }
    }

    /**
     * One copy: initialise, each printable line, then a full cut after feed. A line that fails to
     * lay out is logged and skipped.
     */
    private byte[] buildCopy(ReceiptObject receiptObject) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ESC);
        out.write('@');
        for (ReceiptLine line : receiptObject.receiptLines) {
            if (line.isHide_print_receipt_line()) {
                continue;
            }
            try {
                String text = getLineText(line);
                if (text != null) {
                    writeLine(out, line, text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        out.write(new byte[]{ESC, 'd', 2}, 0, 3);
        return out.toByteArray();
    }

    /**
     * Size 1, 2 or 3 from the label font size (14, 28 or 42).
     */
    private int getScale(ReceiptLine line) {
        return ReceiptUtils.getLabelNativeFontSize(line) / 14;
    }

    /**
     * The line's text laid out to the ReceiptUtils width divided by its scale; null for kinds a
     * label printer can't print (images 6, QR codes 7 and 10, HTML files 9 and others).
     */
    private String getLineText(ReceiptLine line) {
        int width = ReceiptUtils.getMaxWordForFontScale(line) / getScale(line);
        switch (line.getReceipt_line_type()) {
            case 1:
            case 3:
                return line.getMessage();
            case 2:
                return ReceiptUtils.convertFormatingOftext(line, false, width);
            case 4:
                return ReceiptUtils.addwhitespacer(width).replace(' ', '-');
            case 5:
            case 8:
                return ReceiptUtils.convertFormatingOfColumnItem(line, width);
            default:
                return null;
        }
    }

    /**
     * Alignment (type 3 centred), expansion, bold, then the text and a line feed.
     */
    private void writeLine(ByteArrayOutputStream out, ReceiptLine line, String text) {
        byte expansion = (byte) (getScale(line) - 1);
        byte[] commands = {ESC, 0x1D, 'a', (byte) (line.getReceipt_line_type() == 3 ? 1 : 0),
                ESC, 'i', expansion, expansion,
                ESC, (byte) (line.isIs_bold() ? 'E' : 'F')};
        byte[] bytes = text.getBytes(CHARSET);
        out.write(commands, 0, commands.length);
        out.write(bytes, 0, bytes.length);
        out.write('\n');
    }

    @Override
    public void closePrinter() {
        if (port != null) {
            try {
                StarIOPort.releasePort(port);
            } catch (StarIOPortException e) {
                e.printStackTrace();
            }
            port = null;
        }
    }

    @Override
    public void disconnectPrinter() {
        closePrinter();
    }

    @Override
    public void setCopies(int noOfCopies) {
        this.noOfCopies = noOfCopies;
    }
}
