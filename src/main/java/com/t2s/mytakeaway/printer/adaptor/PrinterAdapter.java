/*
 * Backs a single-choice list of printers, where each row shows a name, an address, a Bluetooth,
 * network or USB icon, and a radio button checked only at selectedPos. Checking a radio button
 * stores that row's position and redraws the list, which clears the row checked before. A
 * selection can also be set by position or restored from a PrinterType by matching every
 * identifying field. -1 means nothing is selected.
 */
package com.t2s.mytakeaway.printer.adaptor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.t2s.mytakeaway.printer.R;
import com.t2s.mytakeaway.printer.model.PrinterType;
import com.t2s.mytakeaway.printer.utils.PrinterCommonFunctions;

import java.util.ArrayList;

public class PrinterAdapter extends BaseAdapter {

    Context context;
    ArrayList<PrinterType> mPrinterInfos;
    int selectedPos = -1;

    public PrinterAdapter(Context context, ArrayList<PrinterType> printers) {
        this.context = context;
        mPrinterInfos = printers;
    }

    /**
     * The list must be assigned before setSelectedPrinterInfo runs, because that method scans
     * mPrinterInfos.
     */
    public PrinterAdapter(Context context, ArrayList<PrinterType> printers, PrinterType selectedPrinter){
        this.context = context;
        this.mPrinterInfos = printers;
        setSelectedPrinterInfo(selectedPrinter);
    }

    @Override
    public int getCount() {
        return mPrinterInfos.size();
    }

    @Override
    public PrinterType getItem(int position) {
        return mPrinterInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when setPrinters replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Listholder mListHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows reuse the holder kept in the view tag. Inflating with a null parent
        // ignores the root layout params from the XML.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.printer_inflate, null);
            mListHolder = new Listholder();
            mListHolder.printerName = convertView.findViewById(R.id.postCode);
            mListHolder.printerAddress = convertView.findViewById(R.id.printerAddress);
            mListHolder.postRadio = convertView.findViewById(R.id.postRadio);
            mListHolder.imageView = convertView.findViewById(R.id.imageView);
            mListHolder.imageView.setColorFilter(Color.BLACK);

            convertView.setTag(mListHolder);
        } else {
            mListHolder = (Listholder) convertView.getTag();
        }
        PrinterType printerType = mPrinterInfos.get(position);
        String address = printerType.uniqueAddress();
        Resources resources = context.getResources();
        // When is_mobile is false the address is wrapped in parentheses, so X is shown as ( X ).
        boolean isMobile = resources.getBoolean(R.bool.is_mobile);
        if (!isMobile){
            address = "( " + address + " )";
        }
        mListHolder.printerName.setText(printerType.getmPrinterName());
        mListHolder.printerAddress.setText(address);
        // The old listener is removed before setChecked; otherwise a recycled row's listener would
        // fire and set selectedPos to that row's former position.
        mListHolder.postRadio.setOnCheckedChangeListener(null);
        if (position == selectedPos)
            mListHolder.postRadio.setChecked(true);
        else
            mListHolder.postRadio.setChecked(false);

        // Only checking changes the selection, and unchecking is ignored. notifyDataSetChanged
        // redraws every row, so only selectedPos stays checked.
        mListHolder.postRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedPos = position;
                notifyDataSetChanged();
            }
        });

        // If none of the three types matches, a recycled row keeps the icon it showed before.
        if (PrinterCommonFunctions.INSTANCE.isBluetoothPrinter(printerType.getPrinterType()))
            mListHolder.imageView.setImageResource(R.drawable.ic_bluetooth_24dp);
        else if (PrinterCommonFunctions.INSTANCE.isNetworkPrinter(printerType.getPrinterType()))
            mListHolder.imageView.setImageResource(R.drawable.ic_network_wifi_24dp);
        else if (PrinterCommonFunctions.INSTANCE.isUsbPrinter(printerType.getPrinterType()))
            mListHolder.imageView.setImageResource(R.drawable.ic_usb_24);

        return convertView;
    }

    /**
     * Neither notifies the list nor resets selectedPos, so the rows refresh only after
     * notifyDataSetChanged, and the old position may then point at another printer or past the
     * end.
     */
    public void setPrinters(ArrayList<PrinterType> printers) {
        mPrinterInfos = printers;
    }

    /**
     * Does not redraw the list by itself.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * A match needs equal type, name, Bluetooth address, IP, MAC and device path, and the first
     * match wins. equals is called on the list item's values, so they must not be null. When
     * nothing matches, selectedPos keeps its earlier value, while a null argument resets it to -1.
     */
    public void setSelectedPrinterInfo(PrinterType printerInfo){
        if (printerInfo != null) {
            for (int i=0; i < mPrinterInfos.size(); i++){
                PrinterType item = mPrinterInfos.get(i);
                if (item.getPrinterType().equals(printerInfo.getPrinterType()) && item.getmPrinterName().equals(printerInfo.getmPrinterName())){
                    if (item.getmPrinterBluetoothAddress().equals(printerInfo.getmPrinterBluetoothAddress())){
                        if (item.getmPrinterIpAddress().equals(printerInfo.getmPrinterIpAddress()) && item.getmPrinterMacAddress().equals(printerInfo.getmPrinterMacAddress())){
                            if (item.getmPrinterDevicePath().equals(printerInfo.getmPrinterDevicePath())){
                                selectedPos = i;
                                break;
                            }
                        }
                    }
                }
            }

        } else {
            this.selectedPos = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views, so findViewById runs once per inflated row.
     */
    private class Listholder {
        TextView printerName;
        TextView printerAddress;
        public RadioButton postRadio;
        ImageView imageView;
    }

}
