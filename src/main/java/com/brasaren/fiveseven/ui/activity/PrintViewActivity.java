/*
 * Printer screen for one device whose address arrives in the "deviceAddress" extra.
 * PrintDataAction receives the address and status views, reads the text field, and handles clicks
 * from both the send and command buttons; PrintDataService's connection is closed when the screen
 * is destroyed.
 */
package com.brasaren.fiveseven.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.ui.base.BaseActivity;
import com.brasaren.fiveseven.ui.support.PrintDataAction;
import com.brasaren.fiveseven.ui.support.PrintDataService;

public class PrintViewActivity extends BaseActivity
{

    private String address;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printfview);
        // The address must be read before findAllViews, which passes it into PrintDataAction.
        getDeviceAddress();
        findAllViews();
    }


    /**
     * 获取设备地址
     */
    private void getDeviceAddress()
    {
        address = getIntent().getStringExtra("deviceAddress");
    }

    /**
     * 初始化所有View并添加点击事件
     */
    private void findAllViews()
    {
        TextView deviceName = findViewById(R.id.device_name);
        TextView connectState = findViewById(R.id.connect_state);
        PrintDataAction printDataAction = new PrintDataAction(this, address, deviceName, connectState);
        EditText printData = findViewById(R.id.print_data);
        Button send = findViewById(R.id.send);
        Button command = findViewById(R.id.command);
        printDataAction.setPrintData(printData);
        // One PrintDataAction instance is the listener for both buttons, so it must tell them
        // apart itself.
        send.setOnClickListener(printDataAction);
        command.setOnClickListener(printDataAction);
    }

    @Override protected void onDestroy()
    {
        // Disconnects before the superclass teardown runs.
        PrintDataService.disconnect();
        super.onDestroy();
    }
}
