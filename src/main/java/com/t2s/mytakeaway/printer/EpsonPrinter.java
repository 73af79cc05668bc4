/*
 * Drives a thermal printer through the SDK's PrinterManager. It resolves a connection path for
 * Bluetooth, network or USB printers, falls back to device discovery when a USB or network connect
 * fails, and caches the discovered paths in preferences. It then prints a ReceiptObject line by
 * line. preparedPrint shows a selector fragment whose ready callback calls print, while tryConnect
 * connects the printer type given to the constructor. printData loops over the copies and sends
 * each line as styled printer text, a QR code, a data file or, for second-language lines, a view
 * rendered to a monochrome JPEG; after each copy it cuts the paper, and at the end it disconnects.
 * Printing sends over whatever connection mPrinterManager holds, so a connect has to come first.
 */
package com.t2s.mytakeaway.printer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seikoinstruments.sdk.thermalprinter.PrinterEvent;
import com.seikoinstruments.sdk.thermalprinter.PrinterException;
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;
import com.seikoinstruments.sdk.thermalprinter.PrinterListener;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.seikoinstruments.sdk.thermalprinter.printerenum.CharacterBold;
import com.seikoinstruments.sdk.thermalprinter.printerenum.CharacterFont;
import com.seikoinstruments.sdk.thermalprinter.printerenum.CharacterReverse;
import com.seikoinstruments.sdk.thermalprinter.printerenum.CharacterScale;
import com.seikoinstruments.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.seikoinstruments.sdk.thermalprinter.printerenum.CuttingMethod;
import com.seikoinstruments.sdk.thermalprinter.printerenum.ErrorCorrection;
import com.seikoinstruments.sdk.thermalprinter.printerenum.ModuleSize;
import com.seikoinstruments.sdk.thermalprinter.printerenum.PrintAlignment;
import com.seikoinstruments.sdk.thermalprinter.printerenum.QrModel;
import com.seikoinstruments.sdk.thermalprinter.util.FileUtil;
import com.t2s.mytakeaway.printer.activity.PrinterActivity;
import com.t2s.mytakeaway.printer.fragment.MTPrinterSelectorFragment;
import com.t2s.mytakeaway.printer.model.PrinterType;
import com.t2s.mytakeaway.printer.model.ReceiptLine;
import com.t2s.mytakeaway.printer.model.ReceiptObject;
import com.t2s.mytakeaway.printer.utils.PreferenceHelper;
import com.t2s.mytakeaway.printer.utils.PrintUtils;
import com.t2s.mytakeaway.printer.utils.PrinterConst;
import com.t2s.mytakeaway.printer.utils.ReceiptUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.annotation.Nullable;

public class EpsonPrinter extends AbstractPrinterSupport {
	/**
	 * Injected when the caller supplies one, otherwise created for this instance. Every connect,
	 * send, cut and disconnect in this class goes through it, and the same instance is handed to
	 * the selector fragment.
	 */
	private final PrinterManager mPrinterManager;
	private final boolean multiPrint;
	/**
	 * A rule of 36 dashes that printData rebuilds at the start of each copy. printTextFormat4
	 * reads it, so type-4 lines only work once printData has begun.
	 */
	private StringBuilder dashes;
	/**
	 * These are the waits passed to disconnect(int). Printing a second-language line raises
	 * timeoutDisconnect to at least TIMEOUT_IMAGE, and an HTML line raises it to at least
	 * TIMEOUT_HTML_MESSAGE, so the largest wait needed wins.
	 */
	private static final int TIMEOUT_IMAGE = 1000;
	private static final int TIMEOUT_HTML_MESSAGE = 3 * 1000;
	private ReceiptObject receiptObject;

	private LayoutInflater mLayoutInflator;
	private File mParentFile;
	/**
	 * printData runs its loop this many times. A value of zero or less prints nothing, but
	 * printData still disconnects and reports completion.
	 */
	private int noOfCopies = 1;
	private PrinterType selectedPrinterType = null;
	/**
	 * Zero selects the plain disconnect(). The value is only ever raised with Math.max and is
	 * never reset in this class, so later disconnects keep the largest wait seen so far.
	 */
	private int timeoutDisconnect = 0;

	public EpsonPrinter(Activity mainActivity, PrinterType printerType) {
		this(mainActivity, printerType,false,null);
	}

	/**
	 * With no printer type, tryConnect shows "Printer was not setup properly" and reports false.
	 */
	public EpsonPrinter(Activity mainActivity) {
		this(mainActivity,null,false,null);
	}

	private String MESSAGE_PRINTER_NOT_CONNECTED = "Please check your printer connection and try again";

	public EpsonPrinter(Activity mainActivity, PrinterType printerType, boolean multiPrint, PrinterManager mPrinterManager) {
		super(mainActivity);
		// When mPrinterManager is null, a fresh PrinterManager is built from the activity.
		this.mPrinterManager = mPrinterManager == null ? new PrinterManager(mainActivity) : mPrinterManager;
		this.multiPrint = multiPrint;
		// Uses the activity stored by super, so this call must come after the super call.
		createParentFile();
		selectedPrinterType = printerType;

	}

	@Override
	public void closePrinter() {
		try {
			// When no print step has raised the timeout, the SDK's default disconnect is used.
			if (timeoutDisconnect == 0) {
				mPrinterManager.disconnect();
			} else {
				mPrinterManager.disconnect(timeoutDisconnect);
			}
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public entry point; it starts with no known path and without discovery, so the first failure
	 * with error -21 on USB or network can trigger a probe.
	 */
	public void connectPrinter(final Context context,final PrinterType printer_info, final AbstractPrinterSupport.CONNECT_PRINTER_CALLBACK connectCallback) {
		connectPrinter(context, printer_info, connectCallback, null, false);
	}

	/**
	 * Uses lastPath when it is given, otherwise the stored or configured path from
	 * getPrinterPathToConnect. When probing is requested, it discovers devices first and then
	 * calls itself with the saved path and probing turned off.
	 */
	private void connectPrinter(final Context context,final PrinterType printer_info, final AbstractPrinterSupport.CONNECT_PRINTER_CALLBACK connectCallback,
			String lastPath, boolean needProbeForDevices) {
		String printerPathToConnect = lastPath;
		if (TextUtils.isEmpty(lastPath)) {
			printerPathToConnect = getPrinterPathToConnect(context, printer_info);
		}
		final String printerType = printer_info.getPrinterType();
		if (needProbeForDevices) {
			discoverPrinter(printerType, new DISCOVER_PRINTER_CALLBACK() {
				@Override
				public void onResult(ArrayList<PrinterInfo> discoveredPrinterList) {
					if (discoveredPrinterList != null && discoveredPrinterList.size() > 0) {
						String path = savePrinterPathInformation(context, printer_info, discoveredPrinterList);
						connectPrinter(context, printer_info, connectCallback, path, false);
					} else {
						connectCallback.onResult(false,new Exception(MESSAGE_PRINTER_NOT_CONNECTED));
					}

				}
			});

		} else {
			try {
				// tryConnect has already rejected negative model numbers before reaching here.
				final int printer_model_no = PrintUtils.Companion.getEpsonModelNumber(activity, printer_info);
				if ("BLUETOOTH".equals(printerType)) {
					// Bluetooth uses the three-argument connect overload with the flag set to
					// true; network and USB use the two-argument form.
					mPrinterManager.connect(printer_model_no, printerPathToConnect, true);
					connectCallback.onResult(true,null);
				} else if ("NETWORK".equals(printerType) || "USB".equals(printerType)) {
					mPrinterManager.connect(printer_model_no, printerPathToConnect);
					connectCallback.onResult(true,null);
				} else {
					connectCallback.onResult(false,new Exception("We are not able to connect to " + printerType));
				}

			} catch (PrinterException e) {
				// A Bluetooth failure with code -11 disconnects first and then reports that the
				// printer is not accepting a new connection.
				if ("BLUETOOTH".equals(printerType) && e.getErrorCode()==-11) {
					closePrinter();
					connectCallback.onResult(false,new Exception("Printer is connected and not accepting new connection now"));
				}else if (e.getErrorCode() == -21) {
					if (TextUtils.isEmpty(lastPath)) {
						if ("USB".equals(printerType) || "NETWORK".equals(printerType)) {
							connectPrinter(context, printer_info, connectCallback, null, true);
						} else {
							connectCallback.onResult(false,new Exception(getErrorMessageFromPrinter(e)));
						}
					} else {
						if ("USB".equals(printerType)) {
							connectCallback.onResult(false,new Exception("ASKING_USB_PERMISSION"));
						} else {
							connectCallback.onResult(false,new Exception(getErrorMessageFromPrinter(e)));
						}
					}
				} else {
					connectCallback.onResult(false,new Exception(getErrorMessageFromPrinter(e)));
				}
			}

		}
	}

	/**
	 * For network printers this only updates the stored IP of the discovered entry whose MAC
	 * address matches, and path stays null. The fallback below then reads that updated IP back.
	 * With no match, the old path is returned. USB takes the first discovered device path and
	 * stores it. Bluetooth stores nothing and returns the configured address.
	 */
	private String savePrinterPathInformation(Context context, PrinterType printer_info, ArrayList<PrinterInfo> discoveredPrinterList) {
		String path = null;
		String printerType = printer_info.getPrinterType();
		if ("NETWORK".equals(printerType)
				&& !TextUtils.isEmpty(printer_info.getmPrinterMacAddress())) {
			for (int i = 0; i < discoveredPrinterList.size(); i++) {
				if (printer_info.getmPrinterMacAddress().equalsIgnoreCase(discoveredPrinterList.get(i).getMacAddress())) {
					PreferenceHelper.Companion.getInstance(context).putLastNetworkPath(printer_info.getmPrinterMacAddress(),
							discoveredPrinterList.get(i).getIpAddress());
					break;
				}
			}
		} else if ("USB".equals(printerType)) {
			// The caller only gets here with a non-empty list, so index 0 exists.
			path = discoveredPrinterList.get(0).getDevicePath();
			PreferenceHelper.Companion.getInstance(context).putLastUsbPath(path);
		}
		if (path == null) {
			path = getPrinterPathToConnect(context, printer_info);
		}

		return path;
	}

	/**
	 * Bluetooth returns its configured address. Network prefers the IP stored for its MAC address
	 * over the configured IP. USB prefers the last stored device path over the configured one. Any
	 * other type gets null.
	 */
	private String getPrinterPathToConnect(Context context, PrinterType printer_info) {
		String printerType = printer_info.getPrinterType();
		if ("BLUETOOTH".equals(printerType)) {
			return printer_info.getmPrinterBluetoothAddress();
		} else if ("NETWORK".equals(printerType)) {
			if (!TextUtils.isEmpty(printer_info.getmPrinterMacAddress())) {

				String lastKnownNetworkPath = PreferenceHelper.Companion.getInstance(context).getLastNetworkPath(
						printer_info.getmPrinterMacAddress());
				if (!TextUtils.isEmpty(lastKnownNetworkPath)) {
					return lastKnownNetworkPath;
				}
			}

			return printer_info.getmPrinterIpAddress();
		} else if ("USB".equals(printerType)) {
			String lastUsbPath = PreferenceHelper.Companion.getInstance(context).getLastUsbPath();

			if (TextUtils.isEmpty(lastUsbPath)) {
				lastUsbPath = printer_info.getmPrinterDevicePath();
			}
			return lastUsbPath;
		}

		return null;
	}


	/**
	 * Appends the code except for 0, -12 and -21; for example, code -3 gives "Please check your
	 * printer connection and try again (-3)".
	 */
	private String getErrorMessageFromPrinter(PrinterException e) {
		String message = MESSAGE_PRINTER_NOT_CONNECTED;
		if (e.getErrorCode() != 0 && e.getErrorCode() != -12 && e.getErrorCode() != -21) {
			message += " (" + e.getErrorCode() + ")";
		}
		return message;
	}

	interface DISCOVER_PRINTER_CALLBACK {
		void onResult(ArrayList<PrinterInfo> deviceList);
	}

	public void discoverPrinter(String printerType, final DISCOVER_PRINTER_CALLBACK callback) {
		try {
			// finishEvent may arrive more than once, so isDiscoveryDone ensures the callback fires
			// once and discovery is cancelled once.
			final PrinterListener discoveryListener = new PrinterListener() {
				boolean isDiscoveryDone = false;

				@Override
				public void finishEvent(PrinterEvent event) {

					if (!isDiscoveryDone) {
						ArrayList<PrinterInfo> listPrinter = null;
						int eventType = event.getEventType();
						// On event types 1 or 2, the found printers and found devices are merged
						// into one list. If getFoundPrinter returns null, the callback receives
						// null and the devices are not added.
						if (eventType == 1 || eventType == 2) {
							listPrinter = mPrinterManager.getFoundPrinter();
							if (listPrinter != null) {
								listPrinter.addAll(mPrinterManager.getFoundDevice());
							}
							callback.onResult(listPrinter);

						} else {
							callback.onResult(null);
						}
						mPrinterManager.cancelDiscoveryDevice();
						isDiscoveryDone = true;
					}
				}
			};

			// Each transport uses a different startDiscoveryPrinter overload, and network also
			// passes the retry and timeout constants. A start failure, an unknown type or any
			// other exception reports null straight away.
			if("BLUETOOTH".equals(printerType)){
				try {
					mPrinterManager.startDiscoveryPrinter(discoveryListener);
				} catch (PrinterException e) {
					callback.onResult(null);
				}
			}else if("NETWORK".equals(printerType)){
				try {
					mPrinterManager.startDiscoveryPrinter(discoveryListener, PrinterConst.PRINTER_DISCOVERY_RETRY, PrinterConst.PRINTER_DISCOVERY_TIMEOUT);
				} catch (PrinterException e) {
					callback.onResult(null);
				}
			}else if("USB".equals(printerType)){
				try {
					mPrinterManager.startDiscoveryPrinter(discoveryListener, PrinterConst.PRINTER_DISCOVERY_RETRY);
				} catch (PrinterException e) {
					callback.onResult(null);
				}
			}else {
				callback.onResult(null);
			}

		} catch (Exception e) {
			callback.onResult(null);
		}

	}

	@Override
	public void preparedPrint(final ReceiptObject mReceiptObject) {
		// The selector is shown in R.id.printerContainer of a PrinterActivity. Any other host only
		// gets an error message, and nothing prints.
		if(activity instanceof PrinterActivity) {
			final MTPrinterSelectorFragment fragment = MTPrinterSelectorFragment.newInstance(2, multiPrint);
			fragment.setPrinterManager(mPrinterManager);
			fragment.setFindPrinterType(findPrinterType);
			fragment.setOnPrinterReadyForPrintListener(new MTPrinterSelectorFragment.OnPrinterReady() {
				@Override
				public void onPrinterReady() {
					// Once the fragment reports the printer is ready, the receipt captured by this
					// call is printed.
					EpsonPrinter.this.print(mReceiptObject);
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
			fragment.showPrinter(((PrinterActivity)activity).getSupportFragmentManager(), R.id.printerContainer);
		}else{
			showErrorMessageToUser("Activity instance when printing is not PrinterActivity");
		}

	}

	@Override
	public void print(ReceiptObject mReceiptObject) {
		// printData reads the receipt from this field rather than taking it as an argument.
		this.receiptObject = mReceiptObject;
		printData();
	}

	@Override
	public void disconnectPrinter() {
		closePrinter();
	}

	@Override
	public void setCopies(int noOfCopies) {
		this.noOfCopies = noOfCopies;
	}

	@Override
	public void tryConnect(final CONNECT_PRINTER_CALLBACK connectCallback) {
		if (selectedPrinterType != null) {

			// A negative model number marks an unsupported printer. On any failure the error is
			// shown to the user, and callers get false with no exception.
			if (PrintUtils.Companion.getEpsonModelNumber(activity, selectedPrinterType) >= 0) {
				connectPrinter(activity, selectedPrinterType, new CONNECT_PRINTER_CALLBACK() {
					@Override
					public void onResult(boolean connectSuccess, @Nullable Exception e) {
						if (connectSuccess) {
							connectCallback.onResult(true, null);
						} else if (e != null) {
							showErrorMessageToUser(e.getMessage());
							connectCallback.onResult(false, null);
						}
					}
				});
			} else {
				showErrorMessageToUser("This printer is not supported");
				connectCallback.onResult(false, null);
			}

		} else {
			showErrorMessageToUser("Printer was not setup properly");
			connectCallback.onResult(false, null);
		}
	}

	private void printData() {
		showLoading();
		// Cancellation is checked before each copy starts. A cancelled job disconnects and returns
		// without calling printCompleted or hideLoading.
		for (int j = 0; j < noOfCopies; j++) {
			if(isCancelled()){
				closePrinter();
				return;
			}
			dashes = new StringBuilder();
			for (int i = 0; i < 36; i++) {
				dashes.append("-");
			}

			// Exceptions from a single line are logged and the loop moves on, so one bad line does
			// not stop the rest of the receipt or the paper cut.
			ArrayList<ReceiptLine> lines = receiptObject.receiptLines;
			for (int i = 0; i < lines.size(); i++) {
				ReceiptLine line = receiptObject.getLine(i);
				// A line marked as not to be printed stays in the receipt only
				if (line.isHide_print_receipt_line()) {
					continue;
				}
				try {
					if (!line.isContains_second_language()) {
						printLine(line, i);
					} else {
						// The timeout is raised before rendering, so the final disconnect waits
						// for the image data. For example, two copies of ten lines give twenty
						// line sends, two cuts and one disconnect.
						timeoutDisconnect = Math.max(timeoutDisconnect, TIMEOUT_IMAGE);
						printLineSecondLanguage(line, i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				mPrinterManager.cutPaper(CuttingMethod.CUT_FULL);
			} catch (PrinterException e) {
				e.printStackTrace();
			}
		}
		closePrinter();
		printCompleted();
		hideLoading();
	}

	private void cleanPrintDirectory() {
		// Deletes only the entries directly inside the Print directory.
		if (mParentFile.listFiles().length > 0) {
			File children[] = mParentFile.listFiles();
			for (File child : children) {
				child.delete();
			}
		}
	}

	// Lines with a second language are rendered as images instead of printer text
	private void printLineSecondLanguage(ReceiptLine line, int position) throws PrinterException {

		// Second-language lines are types 1 and 3 (one text view), 2 (two columns), 6 (cached
		// bitmap), 4 (dash rule, still sent as text) and 7 (QR code). Any other type prints nothing.
		switch (line.getReceipt_line_type()) {
			case 1:
			case 3: {
				printImageFormat1(line, position);
				break;
			}
			case 2: {
				printImageFormat2(line, position);
				break;
			}
			case 6: {
				printImage(line, position);
				break;
			}
			case 4: {
				printTextFormat4();
				break;
			}
			case 7: {
				printQrCode(line, position);
				break;
			}
		}

	}

	private void printImage(ReceiptLine line, int position) {
		ImageView image = new ImageView(this.activity);
		// The bitmap is looked up by the line's message in the inherited cache. When there is no
		// cached bitmap, the line is skipped silently.
		if (imageBitmapCache.get(line.message) != null) {
			image.setImageBitmap(imageBitmapCache.get(line.message));
			printView(image, position);
		}
	}

	private void printHtmlMessage(final ReceiptLine line, final int position) throws PrinterException {
		timeoutDisconnect = Math.max(timeoutDisconnect, TIMEOUT_HTML_MESSAGE);
		// The message is passed to sendDataFile as a file path and printed centred.
		mPrinterManager.sendDataFile(line.getMessage(), PrintAlignment.ALIGNMENT_CENTER);
	}

	private void printLine(ReceiptLine line, int position) throws PrinterException {
		// In text mode, types 1, 3 and 5 print as plain text, 2 as two columns, 4 as the dash
		// rule, 8 as 48-wide columns, 10 as a QR code and 9 as a data file. Any other type,
		// including 6 and 7, prints nothing here.
		switch (line.getReceipt_line_type()) {
			case 1:
			case 3:
			case 5: {
				printTextFormat1(line);
				break;
			}
			case 2: {
				printTextFormat2(line);
				break;
			}
			case 4: {
				printTextFormat4();
				break;
			}
			case 8: {
				printTextFormat8(line);
				break;
			}
			case 10: {
				printQrCode(line, position);
				break;
			}
			case 9: {
				printHtmlMessage(line, position);
				break;
			}
		}

	}

	private void printImageFormat2(ReceiptLine line, int position) {

		// The inflater is created on first use and then reused for every later image line.
		if (mLayoutInflator == null) {
			mLayoutInflator = LayoutInflater.from(this.activity);
		}
		View convertView = mLayoutInflator.inflate(R.layout.item_print_order_receipt_line_type2, null);
		convertView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		TextView text = convertView.findViewById(R.id.textView);
		TextView textPrice = convertView.findViewById(R.id.textView2);
		// Both columns share the line's bold setting and font size; the left one shows the message
		// and the right one shows the right message.
		addPrintPropertiesToText(text, line);
		addPrintPropertiesToText(textPrice, line);
		text.setText(line.getMessage());
		textPrice.setText(line.getRightMessage());
		printView(convertView, position);

	}

	private void printImageFormat1(ReceiptLine line, int position) {

		if (mLayoutInflator == null) {
			mLayoutInflator = LayoutInflater.from(this.activity);
		}
		View convertView = mLayoutInflator.inflate(R.layout.item_print_order_receipt_line_type1, null);
		convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView text = convertView.findViewById(R.id.textView);
		// Type 3 is centred, while type 1 sits at the left and is centred vertically.
		if (line.getReceipt_line_type() == 3) {
			text.setGravity(Gravity.CENTER);
		} else {
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		addPrintPropertiesToText(text, line);
		text.setText(line.getMessage());
		printView(convertView, position);
	}

	private void addPrintPropertiesToText(TextView textView, ReceiptLine line) {
		if (line.isIs_bold()) {
			textView.setTypeface(null, Typeface.BOLD);
		} else {
			textView.setTypeface(null, Typeface.NORMAL);
		}
		// The size is applied in sp, so the rendered height scales with the device's font density.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, line.getFontSize());
	}

	private void createParentFile() {

		// The directory is created once per instance under the app's files directory and emptied
		// on creation. A mkdir failure is only logged.
		if (mParentFile == null && activity != null) {
			mParentFile = new File(activity.getFilesDir(), "Print");
			if (!mParentFile.exists()) {
				if (!mParentFile.mkdir()) {
					Log.e("Print", "Directory creation failed");
				}
			}
			cleanPrintDirectory();
		}
	}

	/**
	 * Every image line overwrites the same Print.jpg, so each file is sent before the next line
	 * renders.
	 */
	private void printView(View convertView, int position) {
		createParentFile();
		File filePath = new File(mParentFile, "Print.jpg");

		// The width is fixed at exactly 576 px and the height is left unspecified, so the view
		// wraps its content. For example, a two-line text view yields a bitmap 576 px wide and as
		// tall as its measured height.
		convertView.measure(View.MeasureSpec.makeMeasureSpec(576, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		Bitmap bitmap = Bitmap.createBitmap(convertView.getMeasuredWidth(), convertView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// White is drawn first so transparent areas do not turn dark in the monochrome conversion.
		canvas.drawColor(Color.WHITE);
		convertView.layout(0, 0, convertView.getMeasuredWidth(), convertView.getMeasuredHeight());
		convertView.draw(canvas);

		FileOutputStream fos = null;
		try {
			// The SDK converts the bitmap to monochrome, and the result is saved as a JPEG at
			// quality 100.
			Bitmap realImage = FileUtil.getMonoChromeImage(bitmap);

			fos = new FileOutputStream(filePath);

			realImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			Log.e("Print", "File saved");
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing is sent, so an earlier line's Print.jpg is never printed in its place
			return;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Sent left-aligned. Unlike the text senders, a send failure here is only logged and
			// not rethrown.
			mPrinterManager.sendDataFile(filePath.getAbsolutePath(), PrintAlignment.ALIGNMENT_LEFT);
		} catch (PrinterException e) {
			e.printStackTrace();
		}

	}

	private void printQrCode(ReceiptLine line, int position) throws PrinterException {
		try {
			// Uses error correction L, module size 6, centred alignment and model 1. The exception
			// is rethrown, so printData logs it and moves to the next line.
			mPrinterManager.printQRcode(line.message, ErrorCorrection.QR_ERROR_CORRECTION_L, ModuleSize.QR_MODULE_SIZE_6, PrintAlignment.ALIGNMENT_CENTER, QrModel.QR_MODEL_1);
		} catch (PrinterException e) {
			e.printStackTrace();
			throw e;

		}
	}

	private void printTextFormat2(ReceiptLine line) throws PrinterException {
		// ReceiptUtils lays the line out as two columns, and it is then sent with the same styling
		// as a plain text line.
		String message = ReceiptUtils.convertFormatingOftext(line, false, null);
		printTextFormat1(line, message);
	}

	private void printTextFormat1(ReceiptLine line, String message) throws PrinterException {
		CharacterFont font = getFontType(line.fontSize);
		try {
			// A newline is appended. Bold follows the line, font and scale come from the font
			// size, and only type 3 is centred.
			mPrinterManager.sendTextEx(message + "\n", line.isIs_bold() ? CharacterBold.BOLD : CharacterBold.BOLD_CANCEL,
					CharacterUnderline.UNDERLINE_CANCEL,
					CharacterReverse.REVERSE_CANCEL, font,
					ReceiptUtils.getCharacterScale(line.getFontSize()),
					line.getReceipt_line_type() == 3 ? PrintAlignment.ALIGNMENT_CENTER : PrintAlignment.ALIGNMENT_LEFT);
		} catch (PrinterException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void printTextFormat4() throws PrinterException {
		try {
			// The rule always prints bold, in FONT_B, at double width and height, and
			// left-aligned, whatever the line's own settings are.
			mPrinterManager.sendTextEx(dashes.toString() + "\n", CharacterBold.BOLD, CharacterUnderline.UNDERLINE_CANCEL,
					CharacterReverse.REVERSE_CANCEL, CharacterFont.FONT_B,
					CharacterScale.VARTICAL_2_HORIZONTAL_2,
					PrintAlignment.ALIGNMENT_LEFT);
		} catch (PrinterException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void printTextFormat1(ReceiptLine line) throws PrinterException {
		CharacterFont font = getFontType(line.fontSize);
		String message = line.getMessage();
		// Type 5 is reformatted into columns, with a width from getMaxWordForFontScale for the
		// line's font size.
		if (line.getReceipt_line_type() == 5) {
			message = ReceiptUtils.convertFormatingOfColumnItem(line, ReceiptUtils.getMaxWordForFontScale(line.getFontSize()));
		}

		try {
			mPrinterManager.sendTextEx(message + "\n", line.isIs_bold() ? CharacterBold.BOLD : CharacterBold.BOLD_CANCEL,
					CharacterUnderline.UNDERLINE_CANCEL,
					CharacterReverse.REVERSE_CANCEL, font,
					ReceiptUtils.getCharacterScale(line.getFontSize()),
					line.getReceipt_line_type() == 3 ? PrintAlignment.ALIGNMENT_CENTER : PrintAlignment.ALIGNMENT_LEFT);
		} catch (PrinterException e) {
			e.printStackTrace();
			throw e;
		}

	}

	private void printTextFormat8(ReceiptLine line) throws PrinterException {
		// The column width is fixed at 48 and the scale at 1x1. No newline is appended in this
		// method.
		String message = ReceiptUtils.convertFormatingOfColumnItem(line, 48);

		try {
			mPrinterManager.sendTextEx(message, line.isIs_bold() ? CharacterBold.BOLD : CharacterBold.BOLD_CANCEL,
					CharacterUnderline.UNDERLINE_CANCEL,
					CharacterReverse.REVERSE_CANCEL, getFontType(line.fontSize),
					CharacterScale.VERTICAL_1_HORIZONTAL_1,
					line.getReceipt_line_type() == 3 ? PrintAlignment.ALIGNMENT_CENTER : PrintAlignment.ALIGNMENT_LEFT);
		} catch (PrinterException e) {
			e.printStackTrace();
			throw e;
		}

	}

	private CharacterFont getFontType(int fontSize) {
		// Sizes above 12 use FONT_B; for example, 13 gives FONT_B while 12 gives FONT_A.
		if (fontSize > 12) {
			return CharacterFont.FONT_B;
		}
		return CharacterFont.FONT_A;
	}

}
