/*
 * Shows the Bluetooth print screen with lists of paired and unpaired devices plus search,
 * disconnect and close buttons. All of the list and button behaviour is given to one
 * BluetoothAction, which gets the views and serves as the click listener for every button.
 * onCreate must finish initDatas before onDestroy runs, because onDestroy unregisters through that
 * BluetoothAction.
 */
package com.brasaren.fiveseven.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.ListView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.ui.base.BaseActivity;
import com.brasaren.fiveseven.ui.imp.ActivityFunctionImpl;
import com.brasaren.fiveseven.ui.support.BluetoothAction;

public class BluetoothDeviceListActivity extends BaseActivity implements ActivityFunctionImpl {
    private Button btn_closeactivity, btn_search;
    private Button btn_closedevice;

    private ListView rcy_bonddevice;
    private ListView rcy_unbonddevice;
    private BluetoothAction bluetoothAction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("蓝牙打印");
        setContentView(R.layout.activity_bluetoothlist);
        findAllViews();
        initDatas();
        setViewEvents();
    }

    @Override
    public void findAllViews() {
        btn_search = findViewById(R.id.btn_searchbuletooth);
        btn_closeactivity = findViewById(R.id.btn_closeactivity);
        btn_closedevice = findViewById(R.id.btn_closedevice);
        rcy_bonddevice = findViewById(R.id.recycler_bonddevice);
        rcy_unbonddevice = findViewById(R.id.recycler_unbonddevice);
    }

    @Override
    public void setViewEvents() {

    }

    @Override
    public void initDatas() {
        // Gets the unpaired list, the paired list, the disconnect and search buttons, and this
        // activity in two places.
        bluetoothAction = new BluetoothAction(this,rcy_unbonddevice,rcy_bonddevice,btn_closedevice,btn_search,this);
        bluetoothAction.setSearchDevices(btn_search);
        bluetoothAction.initView();
        // All three buttons share one listener, so BluetoothAction has to tell them apart by the
        // clicked view.
        btn_closedevice.setOnClickListener(bluetoothAction);
        btn_search.setOnClickListener(bluetoothAction);
        btn_closeactivity.setOnClickListener(bluetoothAction);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    // Called after super.onDestroy and relies on initDatas having set bluetoothAction.
    bluetoothAction.unRegisterService();
    }

    private void searchBluetoothDevices() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
