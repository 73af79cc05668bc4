/*
 * Lets the user pick a printer connection kind, finds printers of that kind through the
 * thermal-printer SDK's PrinterManager, lists them in a dialog and, depending on the operation
 * mode, connects to the chosen one. onActivityCreated reads the mode and an optional preset kind,
 * then either asks for the kind in an AlertDialog or goes straight to setUserSelectedPosition.
 * That method checks permission, the Bluetooth adapter or connectivity before
 * scanPrinterAndShowList builds the list dialog and starts discovery. Results return through
 * finishEvent, which fills the adapter or shows an error with Retry. OK reports the choice to
 * OnPrinterSelectListener and may run ConnectPrinter in the background, whose outcome goes to
 * OnPrinterReady. Most exits pass through closeDialog, which cancels discovery, dismisses the
 * dialog and pops the fragment.
 */
package com.t2s.mytakeaway.printer.fragment;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seikoinstruments.sdk.thermalprinter.PrinterEvent;
import com.seikoinstruments.sdk.thermalprinter.PrinterException;
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;
import com.seikoinstruments.sdk.thermalprinter.PrinterListener;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.t2s.mytakeaway.printer.R;
import com.t2s.mytakeaway.printer.adaptor.PrinterAdapter;
import com.t2s.mytakeaway.printer.model.PrinterType;
import com.t2s.mytakeaway.printer.ui.view.MTProgressHUDView;
import com.t2s.mytakeaway.printer.utils.ModelUtil;
import com.t2s.mytakeaway.printer.utils.PrintUtils;

import java.util.ArrayList;

/**
 * The fragment passes itself as the PrinterListener to every startDiscoveryPrinter call, so the
 * end of each discovery comes back through finishEvent.
 */
public class MTPrinterSelectorFragment extends Fragment implements PrinterListener {

    /**
     * Shared by the location-permission request and the enable-Bluetooth activity; each answer
     * arrives in its own callback.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;
    /**
     * Connection-kind tags compared with equals against the user's choice, findPrinterType,
     * last_scan_request_type and PrinterType.getPrinterType().
     */
    public static final String TYPE_NONE = "NONE";
    public static final String TYPE_BLUETOOTH = "BLUETOOTH";
    public static final String TYPE_NETWORK = "NETWORK";
    public static final String TYPE_A920 = "A920";
    public static final String TYPE_CITAQ = "CITAQ";
    public static final String TYPE_USB = "USB";
    /**
     * These views belong to the list dialog built in scanPrinterAndShowList; cancelRunningDialog
     * resets the dialog, loader and list to null, so code touching them first checks
     * printerListDialog.
     */
    private Dialog printerListDialog;
    private ListView printerList;
    private PrinterAdapter printerAdapter;
    private PrinterManager mPrinterManager;
    private ProgressBar printerLoader;
    private TextView printererrorText;
    private View retryButton;
    private PrinterType selectedPrinter;
    /**
     * Passed together with the retry count to the network scan; the USB scan passes only the retry
     * count.
     */
    public static final int PRINTER_DISCOVERY_TIMEOUT = 10000;
    public static final int PRINTER_DISCOVERY_RETRY = 1;
    private OnPrinterReady onPrinterReadyForPrintListener;
    public OnPrinterSelectListener onPrinterSelectListener;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * finishEvent's posted work runs there and can touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Mode read from the "type" key; it stays 0 when no key is present, which matches no TYPE_
     * constant, so onActivityCreated closes at once unless findPrinterType is set.
     */
    private int typeOfOperation = 0;
    /**
     * Kind of the last discovery that started without an exception; it picks the wording of the
     * empty-list and connection-failure messages.
     */
    private String last_scan_request_type = null;
    private View avi_loading_parent;

    public static final int TYPE_FIND = 3;
    public static final int TYPE_PRINT = 2;
    public static final int TYPE_CHOOSE_OPTION = 1;

    /**
     * The mode is stored under "type" in the arguments, and onSaveInstanceState copies the
     * arguments into the saved bundle, so the mode survives recreation.
     */
    public static MTPrinterSelectorFragment newInstance(int type, boolean multiPrint) {
        MTPrinterSelectorFragment fr = new MTPrinterSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fr.setArguments(bundle);
        return fr;
    }

    /**
     * Adds the replace to the back stack, which is what closeDialog's popBackStack later undoes to
     * remove the fragment.
     */
    public void showPrinter(FragmentManager fragmentManager, int container_id) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(container_id, this);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_selector, container, false);
        // Kept as the anchor view on which ConnectPrinter shows its progress HUD.
        avi_loading_parent = view.findViewById(R.id.avi_loading_parent);
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new manager is made only when none was injected through setPrinterManager, so a caller
        // can share one manager and its connection.
        if (mPrinterManager == null) {
            mPrinterManager = new PrinterManager(getActivity());
        }
        // Saved state is preferred; on first creation the arguments are read instead, so "type"
        // and "findPrinterType" come from whichever bundle is present.
        if (savedInstanceState == null) {
            savedInstanceState = this.getArguments();
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("type")) {
                typeOfOperation = savedInstanceState.getInt("type");
            }
            if (savedInstanceState.containsKey("findPrinterType")) {
                findPrinterType = savedInstanceState.getString("findPrinterType");
            }
        }
        // A preset kind skips the type chooser. Otherwise TYPE_CHOOSE_OPTION always shows the
        // chooser, and TYPE_PRINT shows it only when the manager is not yet connected.
        if (findPrinterType != null) {
            setUserSelectedPosition(findPrinterType);
        } else if (typeOfOperation == TYPE_CHOOSE_OPTION) {
            showSelectionOptionToUser();
        } else if (typeOfOperation == TYPE_PRINT) {
            // With a live connection nothing is shown: for mode 2 with isConnect() true,
            // onPrinterReady fires and the fragment is popped straight away.
            if (mPrinterManager.isConnect()) {
                if (onPrinterReadyForPrintListener != null) {
                    onPrinterReadyForPrintListener.onPrinterReady();
                }
                closeDialog(false);
            } else {
                showSelectionOptionToUser();
            }
        } else {
            // Without a preset kind, TYPE_FIND and any other mode value pop the fragment without
            // showing anything.
            closeDialog(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A null printer just closes the fragment; otherwise ConnectPrinter connects in the background
     * and its onPostExecute reports the result and closes.
     */
    private void connectAndPrintWithPrinter(PrinterType savedPrinter) {
        if (savedPrinter == null) {
            closeDialog(false);
        } else {
            new ConnectPrinter().execute(savedPrinter);
        }
    }

    /**
     * Same path as a print; ConnectPrinter tells the two apart by typeOfOperation and disconnects
     * again in choose-option mode.
     */
    private void testConnection(PrinterType savedPrinter) {
        connectAndPrintWithPrinter(savedPrinter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.getArguments() != null) {
            outState.putAll(this.getArguments());
        }
        if (findPrinterType != null) {
            outState.putString("findPrinterType", findPrinterType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A granted request re-enters registerToBluetooth, which now finds the adapter on and
        // scans; a refusal shows a message and closes without firing onCancelledRequested.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                registerToBluetooth();
            } else {
                if (onPrinterReadyForPrintListener != null) {
                    onPrinterReadyForPrintListener.showMessageToUser("We require Bluetooth permission to proceed further");
                }
                closeDialog(false);
            }
        }
    }

    @Override
    public void finishEvent(final PrinterEvent printerEvent) {
        int eventType = printerEvent.getEventType();
        // Only event types 1 and 2 rebuild the list; other events are ignored. The rebuild is
        // posted to mHandler because it changes views.
        if (eventType == 1 || eventType == 2) {
            mHandler.post(() -> {
                ArrayList<PrinterType> printers = new ArrayList<>();
                // Found printers and found devices are merged into one list; a null from
                // getFoundPrinter yields an empty list and therefore the no-printers message.
                ArrayList<PrinterInfo> printerInfosList = mPrinterManager.getFoundPrinter();
                if (printerInfosList != null) {
                    printerInfosList.addAll(mPrinterManager.getFoundDevice());
                } else {
                    printerInfosList = new ArrayList<>();
                }
                int size = printerInfosList.size();
                for (int i = 0; i < size; i++) {
                    PrinterInfo printerInfo = printerInfosList.get(i);
                    PrinterType typeInfo = null;
                    // The kind is taken from the first non-empty field in this order: Bluetooth
                    // address, IP address, device path; an entry with none of them is dropped.
                    if (!TextUtils.isEmpty(printerInfo.getBluetoothAddress())) {
                        typeInfo = new PrinterType(TYPE_BLUETOOTH, printerInfo, null);
                    } else if (!TextUtils.isEmpty(printerInfo.getIpAddress())) {
                        typeInfo = new PrinterType(TYPE_NETWORK, printerInfo, null);
                    } else if (!TextUtils.isEmpty(printerInfo.getDevicePath())) {
                        // USB entries get a display name by finding the model number among
                        // printer_model_values_list and taking the name at the same index in
                        // printer_model_list.
                        int printerPosition = 0;
                        int modelNo = printerInfo.getPrinterModel();

                        String[] printerNoList = getResources().getStringArray(R.array.printer_model_values_list);
                        for (int j = 0; j < printerNoList.length; j++) {
                            // For example, if the model's number matches the third value, j is 2
                            // and printerNames[2] is used; with no match the name at index 0 is
                            // taken.
                            if (printerNoList[j].equals(String.valueOf(modelNo))) {
                                printerPosition = j;
                                break;
                            }
                        }
                        String[] printerNames = getResources().getStringArray(R.array.printer_model_list);
                        typeInfo = new PrinterType(TYPE_USB, printerInfo, printerNames[printerPosition]);
                    }
                    if (typeInfo != null)
                        printers.add(typeInfo);
                }
                // Results are still built when the dialog has already been closed, but views are
                // only updated while printerListDialog exists.
                if (printerListDialog != null) {
                    printerLoader.setVisibility(View.GONE);
                    hideErrorMessageDialog();
                }
                // A fresh adapter is built on every result, with the first printer passed to it as
                // the initial selection, and OK is enabled.
                if (printers.size() >= 1) {
                    if (printerListDialog != null && printerListDialog.findViewById(R.id.okBtn) != null) {
                        printerListDialog.findViewById(R.id.okBtn).setEnabled(true);
                    }
                    if (printerListDialog != null) {
                        printerAdapter = new PrinterAdapter(getActivity(), printers, printers.get(0));
                        printerList.setAdapter(printerAdapter);
                    }
                } else {
                    if (printerListDialog != null && printerListDialog.findViewById(R.id.okBtn) != null) {
                        printerListDialog.findViewById(R.id.okBtn).setEnabled(false);
                    }
                    // With nothing found, OK is disabled and the message depends on the kind of
                    // the last scan; Bluetooth adds a hint about the printer's button.
                    if (TYPE_BLUETOOTH.equals(last_scan_request_type)) {
                        showErrorMessageOnDialog("No Printers available. Hold on the button in the bottom of the printer");
                    } else if (TYPE_NETWORK.equals(last_scan_request_type)) {
                        showErrorMessageOnDialog("No Printers available.");
                    } else {
                        showErrorMessageOnDialog("No Printers available.");
                    }
                }
            });
        }
    }

    /**
     * Preset connection kind; when set before onActivityCreated, the chooser is skipped and
     * setUserSelectedPosition gets this value directly.
     */
    private String findPrinterType = null;

    public void setFindPrinterType(String findPrinterType) {
        this.findPrinterType = findPrinterType;
    }

    private void showSelectionOptionToUser() {
        final String[] printerListSuported = getPrinterListSupported();
        // Each path out of this dialog either continues with a kind or calls closeDialog(true), so
        // the caller hears onCancelledRequested when the user backs out.
        new AlertDialog.Builder(getActivity())
                .setTitle("Select Type")
                .setSingleChoiceItems(printerListSuported, 0, (dialog, which) -> {
                    // Tapping a row acts at once with that kind and dismisses the chooser.
                    setUserSelectedPosition(printerListSuported[which]);
                    dialog.dismiss();
                })
                .setPositiveButton("NEXT", (dialog, which) -> {
                    // The positive button passes BUTTON_POSITIVE as which, which is mapped to 0,
                    // so NEXT selects the first entry, TYPE_NONE.
                    which = which == DialogInterface.BUTTON_POSITIVE ? 0 : which;
                    setUserSelectedPosition(printerListSuported[which]);
                    dialog.dismiss();
                })
                .setNegativeButton("CANCEL", (dialog, which) -> {
                    // The cancel button and a back-press cancel both close with needToFinished
                    // true.
                    dialog.dismiss();
                    closeDialog(true);
                })
                .setOnCancelListener(dialog -> closeDialog(true))
                .show();
    }

    private String[] getPrinterListSupported() {
        // The order fixes the row indices used by the chooser, with TYPE_NONE at index 0.
        return new String[]{TYPE_NONE, TYPE_BLUETOOTH, TYPE_NETWORK, TYPE_USB};
    }

    private void setUserSelectedPosition(String printerType) {
        // TYPE_NONE reports a null selection to the listener; this branch does not close the
        // fragment itself.
        if (TYPE_NONE.equals(printerType)) {
            if (onPrinterSelectListener != null) {
                onPrinterSelectListener.onPrinterSelect(null);
            }
        } else if (TYPE_BLUETOOTH.equals(printerType)) {
            // From API 23 fine location is requested before a Bluetooth scan; the answer arrives
            // in onRequestPermissionsResult, which continues into registerToBluetooth when
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ENABLE_BLUETOOTH);
                } else {
                    registerToBluetooth();
                }
            } else {
                registerToBluetooth();
            }
        } else if (TYPE_NETWORK.equals(printerType)) {
            // A network scan needs Wi-Fi or Ethernet; without it a message is shown and the
            // fragment closes without onCancelledRequested.
            if (ModelUtil.isConnectedToWifiOrEthernet(getActivity())) {
                scanPrinterAndShowList(printerType);
            } else {
                if (onPrinterReadyForPrintListener != null) {
                    onPrinterReadyForPrintListener.showMessageToUser("Please check your Wifi connection and try again.");
                }
                closeDialog(false);
            }
        } else if (TYPE_USB.equals(printerType)) {
            // USB needs no permission or connectivity check and scans directly.
            scanPrinterAndShowList(printerType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionGranted = false;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        }
        if (permissionGranted) {
            registerToBluetooth();
        } else {
            if (onPrinterReadyForPrintListener != null) {
                onPrinterReadyForPrintListener.onCancelledRequested();
            }
        }
    }

    private void registerToBluetooth() {
        // A null adapter means the device has no Bluetooth; the user is told and the fragment
        // closes.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            createDialogBluetoothNoSupport();
        } else {
            // スマートフォン自身のBluetoothがONかどうかをチェック
            if (!bluetoothAdapter.isEnabled()) {
                // Bluetoothをオンにする操作を行う。
                Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable request's answer comes back in onActivityResult under
                // REQUEST_ENABLE_BLUETOOTH.
                startActivityForResult(turnOn, REQUEST_ENABLE_BLUETOOTH);
            } else {
                scanPrinterAndShowList(TYPE_BLUETOOTH);
            }
        }
    }

    /**
     * A new dialog is built on every call and replaces the field; after it is shown scanPrinter
     * starts discovery, whose result lands in finishEvent. The type is captured so Retry can rerun
     * the same kind.
     */
    public void scanPrinterAndShowList(final String type) {
        printerListDialog = new Dialog(getActivity(), R.style.DialogTheme);
        printerListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        printerListDialog.setContentView(R.layout.dialog_printer_inflate);
        Window window = printerListDialog.getWindow();
        printerListDialog.setCanceledOnTouchOutside(false);
        printerListDialog.setCancelable(false);
        Point size = new Point();
        Display display = window.getWindowManager()
                .getDefaultDisplay();
        display.getSize(size);
        // The dialog spans the full display width and wraps its content in height.
        int windowWidth = size.x;
        window.setLayout(windowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView textView = printerListDialog.findViewById(R.id.dialogHeader);
        textView.setText("Select Printer");
        printerList = printerListDialog.findViewById(R.id.dialogList);
        printerList.invalidate();
        // Back may cancel the dialog, while the earlier setCanceledOnTouchOutside(false) still
        // holds, so outside taps do not.
        printerListDialog.setCancelable(true);
        printererrorText = printerListDialog.findViewById(R.id.errorText);
        printererrorText.setVisibility(View.GONE);
        retryButton = printerListDialog.findViewById(R.id.retryButton);
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current dialog is dismissed first because the rerun builds a new one and
                // reassigns the view fields.
                cancelRunningDialog();
                setUserSelectedPosition(type);
            }
        });
        printerLoader = printerListDialog.findViewById(R.id.printerLoading);
        printerLoader.setVisibility(View.GONE);
        printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only moves the adapter's selection; nothing happens until OK is pressed.
                printerAdapter.setSelectedPos(position);
            }
        });
        printerListDialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (printerAdapter != null) {
                    int position = printerAdapter.getSelectedPos();
                    // Rejects an out-of-range selection, such as a position of -1 or one equal to
                    // getCount().
                    if (position < 0 || printerAdapter.getCount() <= position) {
                        Toast.makeText(getActivity(), "Please select the printer to continue", Toast.LENGTH_LONG).show();
                    } else {
                        selectedPrinter = printerAdapter.getItem(position);
                        if (selectedPrinter != null) {
                            if (onPrinterSelectListener != null) {
                                onPrinterSelectListener.onPrinterSelect(selectedPrinter);
                            }
                        }
                        // In print mode the chosen printer is connected for printing; outside
                        // print mode only USB gets a test connection, and for other kinds the
                        // dialog stays open after the listener call.
                        if (typeOfOperation == TYPE_PRINT) {
                            connectAndPrintWithPrinter(selectedPrinter);
                            closeDialog(false);
                        } else if (TYPE_USB.equals(selectedPrinter.getPrinterType())) {
                            testConnection(selectedPrinter);
                            closeDialog(false);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select the printer to continue", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Cancel closes with needToFinished true, so onCancelledRequested fires.
        printerListDialog.findViewById(R.id.cancelBtn).setOnClickListener(view -> closeDialog(true));
        printerListDialog.show();
        // Discovery starts only after the dialog is shown, so the loader and error views exist
        // when finishEvent arrives.
        scanPrinter(type);
    }

    private void scanPrinter(String type) {
        hideErrorMessageDialog();
        printerLoader.setVisibility(View.VISIBLE);
        // Any running discovery is cancelled first so only one is active at a time.
        mPrinterManager.cancelDiscoveryPrinter();
        // Bluetooth uses the SDK's default discovery, network adds the retry count and timeout,
        // USB adds only the retry count.
        if (TYPE_BLUETOOTH.equals(type)) {
            try {
                mPrinterManager.startDiscoveryPrinter(this);
                // last_scan_request_type is set only after discovery starts without throwing. On
                // failure the loader is hidden and the error message with Retry is shown.
                last_scan_request_type = type;
            } catch (PrinterException e) {
                e.printStackTrace();
                printerLoader.setVisibility(View.GONE);
                showErrorMessageOnDialog("No Printers available.");
            }
        } else if (TYPE_NETWORK.equals(type)) {
            try {
                mPrinterManager.startDiscoveryPrinter(this, PRINTER_DISCOVERY_RETRY, PRINTER_DISCOVERY_TIMEOUT);
                last_scan_request_type = type;
            } catch (PrinterException e) {
                e.printStackTrace();
                printerLoader.setVisibility(View.GONE);
                showErrorMessageOnDialog("No Printers available.");
            }
        } else if (TYPE_USB.equals(type)) {
            try {
                mPrinterManager.startDiscoveryPrinter(this, PRINTER_DISCOVERY_RETRY);
                last_scan_request_type = type;
            } catch (PrinterException e) {
                e.printStackTrace();
                printerLoader.setVisibility(View.GONE);
                showErrorMessageOnDialog("No Printers available.");
            }
        } else {
            // An unknown kind starts no discovery and just hides the loader.
            printerLoader.setVisibility(View.GONE);
        }
    }

    private void createDialogBluetoothNoSupport() {
        // The user is told and the fragment closes without onCancelledRequested.
        if (onPrinterReadyForPrintListener != null) {
            onPrinterReadyForPrintListener.showMessageToUser("Bluetooth not supported");
        }
        closeDialog(false);
    }

    /**
     * needToFinished separates a user cancel, which also fires onCancelledRequested, from closes
     * after success or error. Without an attached FragmentManager neither the pop nor the callback
     * happens.
     */
    private void closeDialog(boolean needToFinished) {
        // Discovery is cancelled, so no late result reaches the removed fragment.
        mPrinterManager.cancelDiscoveryPrinter();
        cancelRunningDialog();
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            if (needToFinished) {
                if (onPrinterReadyForPrintListener != null) {
                    onPrinterReadyForPrintListener.onCancelledRequested();
                }
            }
        }
    }

    /**
     * Shows the text and Retry; does nothing when no list dialog exists.
     */
    public void showErrorMessageOnDialog(String errorMessage) {
        if (printerListDialog != null) {
            printererrorText.setText(errorMessage);
            printererrorText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            // The list is hidden but keeps its space in the layout.
            printerList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reverses showErrorMessageOnDialog; called before each scan and when results arrive.
     */
    public void hideErrorMessageDialog() {
        if (printerListDialog != null) {
            printererrorText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            printerList.setVisibility(View.VISIBLE);
        }
    }

    void cancelRunningDialog() {
        // Fields are reset only when the dialog is showing; afterwards finishEvent sees a null
        // printerListDialog and skips view updates.
        if (printerListDialog != null && printerListDialog.isShowing()) {
            printerListDialog.dismiss();
            printerListDialog = null;
            printerLoader = null;
            printerList = null;
        }
    }


    public interface OnPrinterSelectListener {
        void onPrinterSelect(PrinterType type);
    }


    /**
     * showMessageToUser carries failure text, onPrinterReady fires when a connection for printing
     * is in place, and onCancelledRequested fires when the user backs out or refuses location.
     */
    public interface OnPrinterReady {
        void showMessageToUser(String message);

        void onPrinterReady();

        void onCancelledRequested();
    }

    public OnPrinterSelectListener getOnPrinterSelectListener() {
        return onPrinterSelectListener;
    }

    public void setOnPrinterSelectListener(OnPrinterSelectListener onPrinterSelectListener) {
        this.onPrinterSelectListener = onPrinterSelectListener;
    }

    public OnPrinterReady getOnPrinterReadyForPrintListener() {
        return onPrinterReadyForPrintListener;
    }

    public void setOnPrinterReadyForPrintListener(OnPrinterReady onPrinterReadyForPrintListener) {
        this.onPrinterReadyForPrintListener = onPrinterReadyForPrintListener;
    }

    /**
     * If called before onActivityCreated, this manager is kept there instead of a new one being
     * created.
     */
    public void setPrinterManager(PrinterManager printerManager) {
        mPrinterManager = printerManager;
    }

    /**
     * Runs the blocking connect off the main thread; onPreExecute and onPostExecute run on the
     * main thread around it and drive the HUD.
     */
    private class ConnectPrinter extends AsyncTask<PrinterType, Void, Boolean> {
        PrinterType printer_info;
        private MTProgressHUDView indicator;
        // Taken while attached: in print mode the fragment is removed before the task runs
        private final android.content.Context context = getContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            indicator = MTProgressHUDView.progressHUD(avi_loading_parent);
            indicator.show();
        }

        @Override
        protected Boolean doInBackground(PrinterType... params) {
            // Only the first parameter is used; connectAndPrintWithPrinter always passes exactly
            // one.
            printer_info = params[0];
            return connectPrinter(printer_info);
        }

        private boolean connectPrinter(PrinterType printer_info) {
            boolean isconnected = false;
            try {
                // A negative model number skips connecting and yields false.
                int modelNumber = PrintUtils.Companion.getEpsonModelNumber(context, printer_info);
                if (modelNumber >= 0) {
                    // Without a kind tag, the IP address is used when the Bluetooth address is
                    // empty, otherwise Bluetooth.
                    if (printer_info.getPrinterType() == null) {
                        if (TextUtils.isEmpty(printer_info.getmPrinterBluetoothAddress())) {
                            mPrinterManager.connect(modelNumber, printer_info.getmPrinterIpAddress());
                        } else {
                            mPrinterManager.connect(modelNumber, printer_info.getmPrinterBluetoothAddress(), true);
                        }
                    } else if (MTPrinterSelectorFragment.TYPE_BLUETOOTH.equals(printer_info.getPrinterType())) {
                        mPrinterManager.connect(modelNumber, printer_info.getmPrinterBluetoothAddress(), true);
                    } else if (MTPrinterSelectorFragment.TYPE_NETWORK.equals(printer_info.getPrinterType())) {
                        mPrinterManager.connect(modelNumber, printer_info.getmPrinterIpAddress());
                    } else if (MTPrinterSelectorFragment.TYPE_USB.equals(printer_info.getPrinterType())) {
                        mPrinterManager.connect(modelNumber, printer_info.getmPrinterDevicePath());
                    }
                    // Set only after connect returns; a PrinterException leaves it false and logs
                    // the error code.
                    isconnected = true;
                }
            } catch (PrinterException e) {
                e.printStackTrace();
                System.out.println("Error code::" + e.getErrorCode());
            }
            return isconnected;
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            super.onPostExecute(connected);
            // In choose-option mode a successful connect was only a test and is disconnected
            // again; otherwise the listener hears onPrinterReady.
            if (connected) {
                indicator.hide();
                if (onPrinterReadyForPrintListener != null) {
                    if (typeOfOperation == TYPE_CHOOSE_OPTION) {
                        try {
                            mPrinterManager.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        onPrinterReadyForPrintListener.onPrinterReady();
                    }
                }
            } else {
                indicator.hide();
                if (onPrinterReadyForPrintListener != null) {
                    // Failure text depends on the last scan's kind; with no scan recorded the
                    // generic loose-connection message is used.
                    if (TYPE_BLUETOOTH.equals(last_scan_request_type)) {
                        onPrinterReadyForPrintListener.showMessageToUser("Printer not connected. Hold on the button in the bottom of the printer");
                    } else if (TYPE_NETWORK.equals(last_scan_request_type)) {
                        onPrinterReadyForPrintListener.showMessageToUser("Printer not found, are you connected to same network as printer.");
                    } else {
                        onPrinterReadyForPrintListener.showMessageToUser("Printer not found, check for any loose connection.");
                    }
                }
            }
            // Both outcomes end by closing, so the task's result is the last thing the fragment
            // reports.
            closeDialog(false);
        }
    }
}
