/*
 * Drives the Bluetooth printer screen. initView fills one list with the printers saved through
 * DBUtils and binds a second, empty list for devices found by a search; it must run before a
 * search, which uses that list's adapter. The search button turns Bluetooth on, registers the
 * discovery receiver once, clears the found list and starts discovery, while the receiver appends
 * each new address and restores the button label when discovery ends. Tapping a device in either
 * list makes it the selected printer in the database, stores its address and opens
 * PrintViewActivity. The owner calls unRegisterService when leaving the screen.
 */
package com.brasaren.fiveseven.ui.support;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.db.DBUtils;
import com.brasaren.fiveseven.model.BondDeviceModel;
import com.brasaren.fiveseven.ui.activity.PrintViewActivity;
import com.brasaren.fiveseven.ui.adapter.BluetoothDeviceUnBondAdapter;
import com.brasaren.fiveseven.ui.adapter.BuletoothDeviceBondAdapter;
import com.brasaren.fiveseven.ui.base.BaseActivity;
import com.brasaren.fiveseven.utils.log.SGToast;

import java.util.ArrayList;

/**
 * 蓝牙打印机列表的全部操作: 已保存的打印机, 搜索到的设备, 搜索/断开/关闭三个按钮, 点选设备作为打印机
 */
public class BluetoothAction implements View.OnClickListener {
    private final Context mContext;
    private final ListView unbondList, bondList;
    private final Activity mActivity;
    private Button searchDevices;
    /**
     * Default adapter of the device, fetched once and used for enabling, discovery and cancelling.
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private final DBUtils dbUtils;
    /**
     * Backing lists of the two adapters; they are changed in place with clear and addAll, never
     * replaced, so the adapters keep showing the same lists.
     */
    private final ArrayList<BondDeviceModel> bondDevices = new ArrayList<>();
    private final ArrayList<BondDeviceModel> unbondDevices = new ArrayList<>();
    private BuletoothDeviceBondAdapter bondAdapter;
    private BluetoothDeviceUnBondAdapter unbondAdapter;
    /**
     * Keeps registration and unregistration paired; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean isRegistered;

    public BluetoothAction(Context context, ListView unbondList, ListView bondList, Button closeDevice, Button search, Activity activity) {
        mContext = context;
        this.unbondList = unbondList;
        this.bondList = bondList;
        // Kept so its label can switch between the searching and idle texts.
        this.searchDevices = search;
        mActivity = activity;
        dbUtils = new DBUtils(context);
    }

    public void setSearchDevices(Button searchDevices) {
        this.searchDevices = searchDevices;
    }

    public void initView() {
        // The saved devices are added to what the list already holds.
        bondDevices.addAll(dbUtils.findAllDevices());
        bondAdapter = new BuletoothDeviceBondAdapter(mContext, bondDevices);
        bondList.setAdapter(bondAdapter);
        unbondAdapter = new BluetoothDeviceUnBondAdapter(mContext, unbondDevices);
        unbondList.setAdapter(unbondAdapter);
        bondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same list that backs the adapter, so the tapped
                // row and the model match.
                selectDevice(bondDevices.get(position));
            }
        });
        unbondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDevice(unbondDevices.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; a click from any other view does nothing.
        if (v.getId() == R.id.btn_searchbuletooth) {
            searchDevices();
        } else if (v.getId() == R.id.btn_closedevice) {
            // disconnect is static, so it closes the one shared printer link whichever
            // PrintDataService opened it.
            PrintDataService.disconnect();
            SGToast.show("已断开打印机", mContext);
        } else if (v.getId() == R.id.btn_closeactivity) {
            mActivity.finish();
        }
    }

    private void searchDevices() {
        // Bluetooth is turned on only when it is off, before discovery is started.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mContext.registerReceiver(receiver, filter);
            isRegistered = true;
        }
        // Clearing first makes the list show only devices found by this search.
        unbondDevices.clear();
        unbondAdapter.notifyDataSetChanged();
        // The label stays in its searching state until ACTION_DISCOVERY_FINISHED restores it.
        searchDevices.setText("搜索中...");
        bluetoothAdapter.startDiscovery();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The same device can be reported more than once in a search, so an address
                // already listed is skipped.
                for (BondDeviceModel model : unbondDevices) {
                    if (model.getAddress().equals(device.getAddress())) {
                        return;
                    }
                }
                BondDeviceModel model = new BondDeviceModel();
                model.setAddress(device.getAddress());
                // A device without a name is shown by its address.
                model.setDeviceName(device.getName() == null ? device.getAddress() : device.getName());
                unbondDevices.add(model);
                unbondAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                searchDevices.setText("搜索设备");
            }
        }
    };

    /**
     * 选为打印机: 保存为选中, 其余为未选中, 记下地址并打开打印测试界面
     */
    private void selectDevice(BondDeviceModel selected) {
        // Every saved device is written back with 0 before the chosen one is written with 1; a
        // device picked from the search list is saved this way too.
        for (BondDeviceModel model : dbUtils.findAllDevices()) {
            model.setSelect(0);
            dbUtils.saveBlueDevice(model);
        }
        selected.setSelect(1);
        dbUtils.saveBlueDevice(selected);
        ((BaseActivity) mActivity).saveData("deviceAddress", selected.getAddress());
        // The saved list is reloaded from the database so it shows the new selection and any
        // device that has just been saved.
        bondDevices.clear();
        bondDevices.addAll(dbUtils.findAllDevices());
        bondAdapter.notifyDataSetChanged();
        Intent intent = new Intent(mContext, PrintViewActivity.class);
        // The extra uses the same key as the stored preference.
        intent.putExtra("deviceAddress", selected.getAddress());
        mContext.startActivity(intent);
    }

    /**
     * Safe to call more than once thanks to the flag; it also cancels a discovery that would
     * otherwise keep running after the screen is gone.
     */
    public void unRegisterService() {
        if (isRegistered) {
            mContext.unregisterReceiver(receiver);
            isRegistered = false;
        }
        bluetoothAdapter.cancelDiscovery();
    }
}
