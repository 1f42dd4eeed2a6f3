/*
 * Click handler of the printer test screen, built around one PrintDataService for the given
 * address. The constructor shows the device name, connects and shows the link state. Each click
 * reconnects if the link has dropped, sends either the edit box's text or the init command, and
 * refreshes the state label.
 */
package com.brasaren.fiveseven.ui.support;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brasaren.fiveseven.R;

/**
 * 打印测试界面的点击处理: send 打印输入框的文字, command 发送打印机初始化指令 ESC @
 */
public class PrintDataAction implements View.OnClickListener {
    /**
     * ESC followed by '@'; PrintDataService.send encodes it as GBK, which turns both ASCII
     * characters into the bytes 0x1B 0x40.
     */
    private static final String COMMAND_INIT = "\u001B@";
    private final PrintDataService printDataService;
    private final TextView connectState;
    private EditText printData;

    /**
     * The name is read from the device before connecting, and the state is shown after the connect
     * attempt, so it reflects the result.
     */
    public PrintDataAction(Context context, String address, TextView deviceName, TextView connectState) {
        this.connectState = connectState;
        printDataService = new PrintDataService(context, address);
        deviceName.setText(printDataService.getDeviceName());
        printDataService.connect();
        showState();
    }

    public void setPrintData(EditText printData) {
        this.printData = printData;
    }

    @Override
    public void onClick(View v) {
        // A dropped link is reopened before the send, and send itself reports the case where it is
        // still closed.
        if (!printDataService.isConnect()) {
            printDataService.connect();
        }
        if (v.getId() == R.id.send) {
            // setPrintData has to have been called before a send click, since the edit box is read
            // here.
            printDataService.send(printData.getText().toString());
        } else if (v.getId() == R.id.command) {
            printDataService.send(COMMAND_INIT);
        }
        // Refreshed after every click because a failed send closes the link.
        showState();
    }

    /**
     * Reads isConnect, so the label reflects the shared static link.
     */
    private void showState() {
        connectState.setText(printDataService.isConnect() ? "已连接" : "未连接");
    }
}
