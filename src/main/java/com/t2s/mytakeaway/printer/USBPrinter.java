/*
 * Finds the first attached USB device that exposes a printer-class interface, opens and claims it,
 * and writes raw bytes to its OUT endpoint. One shared instance holds the manager, device,
 * interface and connection. initPrinter must run first: it stores the context, gets the UsbManager
 * and registers a receiver for permission results, attach and detach. Opening runs
 * enumerateDevice, then openDevice, then assignEndpoint, and the receiver repeats this after a
 * permission grant or a new attach. Progress and errors go as text to the static callback when one
 * is set, and destroyPrinter undoes the setup.
 */
package com.t2s.mytakeaway.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;

/**
 * this is a class that capture USB printer.
 */
public class USBPrinter {
	private static final String TAG = "USBPrinter";

	protected USBPrinter(){
		//just to not instantiate this clase
	}

	private static USBPrinter mInstance;
	Context mContext;

	/**
	 * Creates the single shared instance on first use; initPrinter and destroyPrinter delegate to
	 * it, so calling them on any instance acts on this one.
	 */
	public static USBPrinter getInstance(){
		if(mInstance == null){
			mInstance = new USBPrinter();
		}
		return mInstance;
	}
	/**
	 * Static, so a listener set through any instance is shared; callback reports nothing while it
	 * is null.
	 */
	static CallbackUSB mCallbackUSB;
	/**
	 * Create USB printer instance and get authority to access USB　printer
	 *
	 * @param mContext The context of the Activity which call
	 */

	public void initPrinter(Context mContext) {
		getInstance().init(mContext);
	}

	public void setCallback(CallbackUSB callbackUSB){
		mCallbackUSB = callbackUSB;
	}

	public void destroyPrinter(){
		getInstance().destroy();
	}

	/**
	 * The receiver is registered before the first open attempt, so a permission grant or hot-plug
	 * that arrives later still reaches openDevice; only destroy unregisters it.
	 */
	private void init(Context mContext){
		this.mContext = mContext;
		mUsbManager = (UsbManager) mContext.
							getSystemService(Context.USB_SERVICE);
		
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED); 
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED); 
		mContext.registerReceiver(mUsbDeviceReceiver, filter);
		this.openUSBPrinter();
	}

	/**
	 * Needs a prior init: unregisterReceiver throws IllegalArgumentException for a receiver that
	 * was never registered, and mContext would still be null.
	 */
	private void destroy(){
		mContext.unregisterReceiver(mUsbDeviceReceiver);
		if (mUsbDeviceConnection != null) {
			mUsbDeviceConnection.close();
			mUsbDeviceConnection = null;
		}
		// Clearing the endpoint makes sendMessageToPoint report that data cannot be sent instead
		// of writing through the closed connection.
		epBulkOut = null;
		this.mContext = null;
		mUsbManager = null;
	}

	private UsbDevice 			mUsbDevice;
	private UsbManager 			mUsbManager = null;
	private	UsbInterface 		myInterface;
	private	UsbDeviceConnection mUsbDeviceConnection;
	/**
	 * Static, and the only thing sendMessageToPoint checks before writing.
	 */
	private	static UsbEndpoint 	epBulkOut;
	private	final int VendorID = 0x6868;
	private	final int ProductID = 0x0600;
	
	/**
	 * Action of the broadcast fired by the permission PendingIntent; the receiver filters on it.
	 */
	private static final String ACTION_USB_PERMISSION = "com.citaq.usbprinter.USB_PERMISSION";
	
	//Open designated device open
	private boolean openDevice() {
		UsbDeviceConnection connection = null;
		// Needs enumerateDevice to have found a device and a printer interface first.
		if(myInterface != null  && mUsbDevice != null){
			if(mUsbManager.hasPermission(mUsbDevice)){
				connection = mUsbManager.openDevice(mUsbDevice);
			} else {
				// Without permission the system asks the user and this call returns false; the
				// answer arrives later as an ACTION_USB_PERMISSION broadcast, whose handler calls
				// openDevice again.
				PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, 
						new Intent(ACTION_USB_PERMISSION), 0);
				mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
				callback("USB printer have not the permission to access," +
							" try to get the permission and open again！\n");
			}
			if (connection == null) {
				return false;
			}
		} else {
			return false;
		}

		// With force set to true, any kernel driver bound to the interface is detached. On failure
		// the connection is closed so no handle is left open; on success an earlier connection is.
		if (connection.claimInterface(myInterface, true)) {// 在open前判断是否有连接权限；对于连接权限可以静态分配，也可以动态分配权限
			if (mUsbDeviceConnection != null) {
				mUsbDeviceConnection.close();
			}
			mUsbDeviceConnection = connection;
			callback("Open USB printer success！\n");
			return true;
		} else {
			connection.close();
			return false;
		}
	}
	
	private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On a grant it reopens the device remembered by enumeration, not the one in the
			// intent extra, which is only logged on denial; the endpoint is assigned only if that
			// open succeeds.
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice usbDevice = intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent
							.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
									false)) {
						if (mUsbDevice != null) {
							if (openDevice()) {
								assignEndpoint();
							}
						}
					} else {
						Log.d(TAG, "permission denied for device " + usbDevice);
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {// 监听USB拔出
				// Only the connection is closed; the device, interface and endpoint fields stay
				// set until enumerateDevice and assignEndpoint run again.
				if (mUsbDevice != null) {
					Log.v(TAG,"Device closed");
					callback("Device closed\n");
					if (mUsbDeviceConnection != null) {
						mUsbDeviceConnection.close();
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				Log.v(TAG,"Device access");
				callback("Device access\n");
				// A new attach triggers a full re-enumeration, which can pick a different printer
				// when several are connected.
				openUSBPrinter();
			}
		}
	};

	/**
	 * Execute the operation to open the USB printer.
	 * @return
	 * 		always false.
	 */
	public boolean openUSBPrinter(){
		// Returns early before init or after destroy, while mUsbManager is null.
		if(mUsbManager == null){
			return false;
		}
		 
		if (mUsbManager != null) {
			callback("Start to enumerate USB device：\n");
			// Short-circuit: openDevice runs only if a printer interface was found, and endpoint
			// lookup only if the interface was claimed.
			if (enumerateDevice() && openDevice()) {// 打开指定设备
				assignEndpoint();
			}
		}
		return false;
	}

	/**
	 * Keeps the last OUT endpoint of the claimed interface and does not check whether it is bulk
	 * or interrupt. It returns true only when no endpoint slot was null and an OUT endpoint
	 * exists; the callers in this class discard the result.
	 */
	private boolean assignEndpoint() {
		boolean allEndpointsFound = true;
		if (myInterface != null && mUsbDeviceConnection != null) {
			boolean tOut = true;
			int tCount = myInterface.getEndpointCount();
			callback("Total have " + tCount + "endpoint.\n");
			UsbEndpoint tEndpoint;
			// Cleared first, so an endpoint from an earlier device is not kept when this interface
			// has no OUT endpoint.
			epBulkOut = null;
			for (int i = 0; i < tCount; i++) {
				if (myInterface.getEndpoint(i) != null) {
					tEndpoint = myInterface.getEndpoint(i);
					if (tEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
						epBulkOut = tEndpoint;
					}
				} else {
					allEndpointsFound = false;
				}
			}
			if (epBulkOut == null) {
				callback("The USB device have not OUT endpoint!\n");
				tOut = false;
			}
			return (allEndpointsFound && tOut);
		} else {
			return false;
		}
	}

	/**
	 * Execute the operation to enumerate the USB printer.
	 * @return
	 * 		true(allowed). false(not allowed).
	 */
	public boolean enumerateDevice(){
		if(mUsbManager == null){
			return false;
		}
		// Reset before the scan, so a failed search leaves both null and openDevice then refuses
		// to open.
		mUsbDevice = null;
		myInterface = null;
		HashMap<String, UsbDevice> tDeviceList = mUsbManager.getDeviceList();
		if (!tDeviceList.isEmpty()) {
			// Stops at the first printer-class interface found. The order comes from a HashMap, so
			// with several printers attached the chosen one is not fixed.
			for (UsbDevice device : tDeviceList.values()) {
				// 获取device当中的interface
				 for (int i = 0; i < device.getInterfaceCount(); i++) {
					 UsbInterface mInterface = device.getInterface(i);
					 if (mInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
						 // 判打印机class
						 callback("\nHave USB printer:\n");
						 callback(device.toString());
						 callback("\n");
						 mUsbDevice = device;
						 myInterface = mInterface;
						 return true;
					 }
				 }
			}
		}

		callback("Can not find USB printer...\n");
		return false;
	}
	
	/**
	 * Do direct printing.
	 * @param signal
	 * 		the data to send
	 * 
	 */
	public void sendMessageToPoint(byte[] signal) {
		if (epBulkOut != null) {
			// A timeout of 0 blocks until the transfer ends; bulkTransfer returns the number of
			// bytes sent, or a negative value on failure. The connection is not checked here,
			// because epBulkOut is only set after a connection was claimed.
			int tnum = mUsbDeviceConnection.bulkTransfer(epBulkOut, signal, signal.length, 0);
			if (tnum >= 0) {
				callback("Data send OK！\n");
			} else {
				callback("bulkOut error！");
			}
		} else {
			callback("Data can not sent!\n");
		}
	}

	public void sendMessageToPoint(String data) {
		// getBytes uses the platform default charset, UTF-8 on Android, so non-ASCII text becomes
		// multi-byte sequences.
		sendMessageToPoint(data.getBytes());
	}

	private void callback(String str){
		if(mCallbackUSB != null){
			mCallbackUSB.callback(str);
		}
	}
}
