/*
 * Base class for printer back ends: it loads each image line of a receipt through Glide into a
 * shared bitmap cache, then hands the receipt to the subclass's preparedPrint. Calls run doPrint,
 * then print, then connectAndPrint. When the cache is empty, preparePrinter runs first, and
 * printing carries on from its callback once every load has finished or failed. Status and UI
 * events go to an optional PrinterResponseCallback. Each forwarder does nothing when none is set,
 * and isCancelled then returns false. configure shows a printer selector fragment, but only inside
 * a PrinterActivity.
 */
package com.t2s.mytakeaway.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.t2s.mytakeaway.printer.activity.PrinterActivity;
import com.t2s.mytakeaway.printer.callback.AllImageDoneCallback;
import com.t2s.mytakeaway.printer.fragment.MTPrinterSelectorFragment;
import com.t2s.mytakeaway.printer.model.ReceiptLine;
import com.t2s.mytakeaway.printer.model.ReceiptObject;

import java.util.ArrayList;

import javax.annotation.Nullable;

public abstract class AbstractPrinterSupport {

    /**
     * Serves as the Glide request owner in preparePrinter and, in configure, as the source of the
     * fragment manager.
     */
    final Activity activity;
    public PrinterResponseCallback abstractPrinterSupportInterface;
    AbstractPrinterSupport(Activity activity){
        this.activity = activity;
    }
    /**
     * The default sizeOf counts entries, and the size is unbounded, so every image of a receipt
     * stays cached until it is printed.
     */
    public final LruCache<String, Bitmap> imageBitmapCache = new LruCache<>(Integer.MAX_VALUE);
    /**
     * Handed unchanged to the selector fragment in configure; it stays null unless a caller
     * assigns it.
     */
    public String findPrinterType = null;

    public void printCompleted(){
        if (abstractPrinterSupportInterface != null){
            abstractPrinterSupportInterface.printCompleted();
        }
    }

    /**
     * Picks out every line whose receipt_line_type is 6 and loads its message through Glide as a
     * bitmap, caching each result under that message. The counter rises on both success and
     * failure, so the callback fires exactly once, when the count reaches the total. For example,
     * with three image lines where two load and one fails, it fires on the third event. With no
     * image lines, the callback runs at once and synchronously.
     */
    private void preparePrinter(ReceiptObject receiptObject, final AllImageDoneCallback callback){
        ArrayList<ReceiptLine> imgReceiptLines = new ArrayList<>();
        for (ReceiptLine line: receiptObject.receiptLines) {
            if(line.receipt_line_type == 6){
                imgReceiptLines.add(line);
            }
        }
        if (imgReceiptLines.size() > 0){
            int totalImgs = imgReceiptLines.size();
            // Shared by all targets so the callback fires once every image has finished
            final int[] loadedImgs = {0};
            for (final ReceiptLine line: imgReceiptLines) {
                CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition transition) {
                        // The key is the line's message text, so two image lines with the same
                        // message share one entry, and the later load overwrites it.
                        imageBitmapCache.put(line.message, resource);
                        loadedImgs[0] += 1;
                        if (totalImgs == loadedImgs[0] && callback != null){
                            callback.allImageDone();
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        loadedImgs[0] += 1;
                        if (totalImgs == loadedImgs[0] && callback != null){
                            callback.allImageDone();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                };
                // Requests each image at a 576 by 300 target size; the callback order follows load
                // completion, not line order.
                Glide.with(activity)
                        .asBitmap()
                        .load(line.message)
                        .apply((new RequestOptions()).override(576, 300))
                        .into(target);
            }
        } else if (callback != null){
            callback.allImageDone();
        }
    }
    public void setInterface(PrinterResponseCallback printerSupportInterface) {
        this.abstractPrinterSupportInterface = printerSupportInterface;
    }

    /**
     * Only emptiness is checked, so any cached entry, whichever receipt filled it, skips image
     * loading and prints straight away.
     */
    public void connectAndPrint(final ReceiptObject receiptObject){
        if (imageBitmapCache.size() == 0){
            preparePrinter(receiptObject, new AllImageDoneCallback() {
                @Override
                public void allImageDone() {
                    preparedPrint(receiptObject);
                }
            });
        }else {
            preparedPrint(receiptObject);
        }
    }

    public abstract void closePrinter();

    public void showErrorMessageToUser(String message) {
        if (abstractPrinterSupportInterface != null){
            abstractPrinterSupportInterface.showErrorMessageToUser(message);
        }
    }

    public void showLoading() {
        if (abstractPrinterSupportInterface != null){
            abstractPrinterSupportInterface.showLoading();
        }
    }

    public PrinterResponseCallback getAbstractPrinterSupportInterface() {
        return abstractPrinterSupportInterface;
    }

    public abstract void setCopies(int copies);

    public void hideLoading(){
        if (abstractPrinterSupportInterface != null){
            abstractPrinterSupportInterface.hideLoading();
        }
    }

    public void onCancelled() {
        if(abstractPrinterSupportInterface != null){
            abstractPrinterSupportInterface.onCancelled();
        }
    }

    public boolean isCancelled() {
        if (abstractPrinterSupportInterface != null){
            return abstractPrinterSupportInterface.isCancelled();
        }
        return false;
    }

    /**
     * Wires the fragment so that a chosen printer goes to the given callback's printerConnected,
     * while messages and cancel requests go through this object's own forwarders to the stored
     * interface, not to the parameter. onPrinterReady is left empty.
     */
    public void configure(final PrinterResponseCallback printerResponseCallback){
        if (activity instanceof PrinterActivity){
            MTPrinterSelectorFragment fragment = MTPrinterSelectorFragment.newInstance(1, false);
            fragment.setFindPrinterType(findPrinterType);
            fragment.setOnPrinterSelectListener(printerResponseCallback::printerConnected);
            fragment.setOnPrinterReadyForPrintListener(new MTPrinterSelectorFragment.OnPrinterReady() {
                @Override
                public void onPrinterReady() {
                }

                @Override
                public void showMessageToUser(String message) {
                    showErrorMessageToUser(message);
                }

                @Override
                public void onCancelledRequested() {
                    AbstractPrinterSupport.this.onCancelled();
                }
            });
            fragment.showPrinter(((PrinterActivity) activity).getSupportFragmentManager(), R.id.printerContainer);
        }else {
            showErrorMessageToUser("Activity instance when printing is not PrinterActivity");
        }
    }

    public abstract void disconnectPrinter();

    /**
     * Reports whether a connection attempt succeeded, with an exception that may be null.
     */
    public interface CONNECT_PRINTER_CALLBACK {
        void onResult(boolean success, @Nullable Exception e);
    }

    /**
     * The default reports success at once without contacting any printer; subclasses can override
     * it.
     */
    public void tryConnect(CONNECT_PRINTER_CALLBACK callback){
        callback.onResult(true, null);
    }

    /**
     * If preparePrinter throws synchronously, the error is printed and the receipt is printed
     * anyway, without waiting for images.
     */
    public void doPrint(final ReceiptObject receiptObject) {
        if (imageBitmapCache.size() == 0){
            try {
                preparePrinter(receiptObject, new AllImageDoneCallback() {
                    @Override
                    public void allImageDone() {
                        print(receiptObject);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                print(receiptObject);
            }
        }else {
            print(receiptObject);
        }
    }

    /**
     * Default routing into connectAndPrint, which repeats the cache check; an override changes
     * what doPrint ends up running.
     */
    protected void print(ReceiptObject receiptObject){
        connectAndPrint(receiptObject);
    }

    /**
     * Subclass hook that performs the actual print, reached only after image preparation has
     * completed or been skipped.
     */
    public abstract void preparedPrint(ReceiptObject receiptObject);
}
