/*
 * Lists discovered Bluetooth devices in a full-screen translucent dialog and reports the user's
 * choice through an OnPickedDevice handler. The host pushes scan progress in through
 * onDiscoverDevicesStarted, onDiscoverDevicesEnded and refreshDeviceList. The refresh button sends
 * DISCOVER and cancelling sends CANCEL_DISCOVER through IpcManager. The devices field is shared
 * with the list adapter and the item-click listener, so the list updates when that field is
 * replaced and notifyDataSetChanged is called. These update methods use views bound in
 * onCreateDialog, so the dialog must be created first.
 */
package com.dorvedor.mon.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ui.base.RMONApplication;

import java.util.ArrayList;

@SuppressLint({"InflateParams"})
public class BluetoothPickerDialogFragment extends DialogFragment {
    public static final String DIALOG_TAG = "com.dorvedor.mon.ui.fragment.dialog.bluetooth.picker.tag";
    // No-op handler used as the default, so onCancel can notify without a null check until a real
    // listener is set.
    public static final OnPickedDevice NULL = new OnPickedDevice() {
        public final void onSelectedDevice(BluetoothDevice device) {
        }

        public final void onNothingSelected() {
        }
    };
    private ArrayList<BluetoothDevice> devices;
    private SensorListAdapter listAdapter;
    private OnPickedDevice beDHandler;
    private ProgressBar progressBarHeader;
    private ImageView refreshButton;
    private TextView scanningBluetoothDevices;

    public BluetoothPickerDialogFragment() {
        this.beDHandler = NULL;
    }

    public static BluetoothPickerDialogFragment newInstance() {
        return new BluetoothPickerDialogFragment();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is added at full size to a translucent dialog with no title bar, so only the
        // inflated layout is visible.
        Dialog bluetoothDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_picker_bluetooth_device, null);
        bluetoothDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.progressBarHeader = (ProgressBar) view.findViewById(R.id.dialog_picker_progressbar_header_loading);
        this.refreshButton = (ImageView) view.findViewById(R.id.dialog_picker_imageview_header_refresh);
        this.scanningBluetoothDevices = (TextView) view.findViewById(R.id.bluetooth_device_scanning);
        // Starts invisible, so isDiscovering reports true until onDiscoverDevicesEnded shows the
        // button.
        this.refreshButton.setVisibility(View.INVISIBLE);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the list first, which also shows the scanning text, and then asks for a
                // new discovery.
                BluetoothPickerDialogFragment.this.refreshDeviceList(new ArrayList<BluetoothDevice>());
                IpcManager.sendCommand(IpcCommand.DISCOVER);
            }
        });
        ListView bluetoothDevices = (ListView) view.findViewById(R.id.dialog_picker_listview_devices);
        this.devices = new ArrayList<>();
        this.listAdapter = new SensorListAdapter();
        bluetoothDevices.setAdapter(this.listAdapter);
        bluetoothDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The position indexes the same list the adapter reads, so the two stay in step as
                // long as the list is swapped only through refreshDeviceList.
                BluetoothDevice device = BluetoothPickerDialogFragment.this.devices.get(position);
                if (BluetoothPickerDialogFragment.this.beDHandler != null) {
                    BluetoothPickerDialogFragment.this.beDHandler.onSelectedDevice(device);
                }
            }
        });
        return bluetoothDialog;
    }

    // Cancelling the dialog reports that nothing was selected and asks for the running discovery
    // to stop.
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.beDHandler.onNothingSelected();
        IpcManager.sendCommand(IpcCommand.CANCEL_DISCOVER);
    }

    public void setOnPickedDeviceListener(OnPickedDevice beDHandler) {
        this.beDHandler = beDHandler;
    }

    // Keeps the caller's list by reference rather than copying it. An empty list shows the
    // scanning message and a non-empty one hides it.
    public void refreshDeviceList(ArrayList<BluetoothDevice> devices) {
        if (devices.size() > 0) {
            this.scanningBluetoothDevices.setVisibility(View.GONE);
        } else {
            this.scanningBluetoothDevices.setVisibility(View.VISIBLE);
        }
        this.devices = devices;
        this.listAdapter.notifyDataSetChanged();
    }

    public void onDiscoverDevicesStarted() {
        this.scanningBluetoothDevices.setText(getString(R.string.pairing_device_scanning));
        this.progressBarHeader.setVisibility(View.VISIBLE);
        this.refreshButton.setVisibility(View.INVISIBLE);
    }

    public void onDiscoverDevicesEnded() {
        this.scanningBluetoothDevices.setText(R.string.pairing_tap_to_refresh);
        this.progressBarHeader.setVisibility(View.INVISIBLE);
        this.refreshButton.setVisibility(View.VISIBLE);
    }

    // Discovery state is read back from the UI: the value 4 is View.INVISIBLE, which
    // onDiscoverDevicesStarted sets and onDiscoverDevicesEnded clears.
    public boolean isDiscovering() {
        return this.refreshButton.getVisibility() == 4;
    }

    public void show(FragmentActivity activity) {
        // The literal tag equals DIALOG_TAG.
        show(activity.getSupportFragmentManager(), "com.dorvedor.mon.ui.fragment.dialog.bluetooth.picker.tag");
    }

    public void show(FragmentActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A fragment already shown under the same tag is cast to DialogFragment and dismissed.
        // Pending transactions are executed before this one is added to the back stack, so the old
        // dialog is gone before the new one appears.
        Fragment prev = manager.findFragmentByTag(tag);
        FragmentTransaction ft = manager.beginTransaction();
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
        }
        manager.executePendingTransactions();
        ft.addToBackStack(null);
        super.show(ft, tag);
    }

    public interface OnPickedDevice {
        void onSelectedDevice(BluetoothDevice bluetoothDevice);

        void onNothingSelected();
    }

    // Caches the name view so recycled rows skip findViewById.
    static class ViewHolder {
        public TextView deviceName;

        private ViewHolder() {
        }
    }

    class SensorListAdapter extends BaseAdapter implements ListAdapter {
        public SensorListAdapter() {
        }

        public int getCount() {
            return BluetoothPickerDialogFragment.this.devices.size();
        }

        public BluetoothDevice getItem(int position) {
            return BluetoothPickerDialogFragment.this.devices.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Reuses convertView when one is given. New rows are inflated from the application context
         * with no parent, and each row shows BluetoothDevice.getName().
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(RMONApplication.getInstance()).inflate(R.layout.item_blueooth_picker_dialog, null);
                holder = new ViewHolder();
                holder.deviceName = (TextView) convertView.findViewById(R.id.item_dialog_picker_textview_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.deviceName.setText(getItem(position).getName());
            return convertView;
        }
    }
}
