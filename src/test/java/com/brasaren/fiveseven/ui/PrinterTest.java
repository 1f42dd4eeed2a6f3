package com.brasaren.fiveseven.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasaren.fiveseven.AppTestBase;
import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.db.DBUtils;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.model.BondDeviceModel;
import com.brasaren.fiveseven.net.http.SGHttpClient;
import com.brasaren.fiveseven.net.http.SGJsonResponselistener;
import com.brasaren.fiveseven.net.http.SGRequestParams;
import com.brasaren.fiveseven.ui.activity.BluetoothDeviceListActivity;
import com.brasaren.fiveseven.ui.activity.MainActivity;
import com.brasaren.fiveseven.ui.activity.PrintViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.UUID;

import stubs.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrinterTest extends AppTestBase {
    private static final String PRINTER = "00:11:22:AA:BB:CC";

    private static String printed() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, "GBK");
    }

    private static void found(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void printerListFindsChoosesDeletesAndCloses() {
        BluetoothDeviceListActivity screen = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        Button search = screen.findViewById(R.id.btn_searchbuletooth);
        search.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found(PRINTER, "P58");
        found(PRINTER, "P58");
        ListView unbond = screen.findViewById(R.id.recycler_unbonddevice);
        assertEquals(1, unbond.getAdapter().getCount());
        TextView name = unbond.getAdapter().getView(0, null, unbond).findViewById(R.id.tv_devicename);
        assertEquals("P58", name.getText().toString());
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        assertEquals("搜索设备", search.getText().toString());

        unbond.performItemClick(null, 0, 0);
        BondDeviceModel saved = new DBUtils(app()).findAllDevices().get(0);
        assertEquals(PRINTER, saved.getAddress());
        assertEquals(1, saved.isSelect());
        assertEquals(PRINTER, app().getSharedPreferences("SevenStar", 0).getString("deviceAddress", ""));
        ListView bond = screen.findViewById(R.id.recycler_bonddevice);
        TextView state = bond.getAdapter().getView(0, null, bond).findViewById(R.id.tv_deviceState);
        assertEquals("已选中", state.getText().toString());
        Intent printView = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrintViewActivity.class.getName(), printView.getComponent().getClassName());
        assertEquals(PRINTER, printView.getStringExtra("deviceAddress"));

        bond.getAdapter().getView(0, null, bond).findViewById(R.id.btn_deleteDevice).performClick();
        assertEquals(0, bond.getAdapter().getCount());
        assertTrue(new DBUtils(app()).findAllDevices().isEmpty());

        screen.findViewById(R.id.btn_closedevice).performClick();
        assertEquals("已断开打印机", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_closeactivity).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void printTestScreenSendsTypedTextAndTheInitCommand() throws Exception {
        PrintViewActivity screen = Robolectric.buildActivity(PrintViewActivity.class,
                new Intent(app(), PrintViewActivity.class).putExtra("deviceAddress", PRINTER)).setup().get();
        assertEquals(PRINTER, ((TextView) screen.findViewById(R.id.device_name)).getText().toString());
        assertEquals("已连接", ((TextView) screen.findViewById(R.id.connect_state)).getText().toString());
        ((EditText) screen.findViewById(R.id.print_data)).setText("测试打印 123");
        screen.findViewById(R.id.send).performClick();
        assertEquals("测试打印 123", printed());
        screen.findViewById(R.id.command).performClick();
        assertEquals("\u001B@", printed());
    }

    private MainActivity loggedInMain(String printer) throws Exception {
        URLManager.BASEURL = "http://m1.qxc.example";
        SGRequestParams params = new SGRequestParams();
        params.put("Account", "demo");
        params.put("Password", "123456");
        final int[] status = {0};
        new SGHttpClient().post(URLManager.BASEURL + "/Member/MobileLogin", params, new SGJsonResponselistener(app()) {
            @Override
            public void onSuccess(int statusCode, JSONObject content) {
                status[0] = statusCode;
            }
        });
        waitFor(() -> status[0] == 1);
        app().getSharedPreferences("SevenStar", 0).edit().putString("deviceAddress", printer).putString("storeName", "幸运彩票店").commit();
        Intent intent = new Intent(app(), MainActivity.class).putExtra("companyName", "甲").putExtra("lottery", "七星彩");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void ticketPrintingWritesTheTicketAndReportsThePrintedBets() throws Exception {
        MainActivity main = loggedInMain(PRINTER);
        main.sendMessage("2", "1", "10");
        final CompanyServer.Member demo = server.members.get("demo");
        waitFor(() -> demo.bets.get(2).printNo != null);
        String ticket = printed();
        assertTrue(ticket, ticket.startsWith("幸运彩票店\n\n           七星彩           \n"));
        assertTrue(ticket, ticket.contains("会员:demo\n"));
        assertTrue(ticket, ticket.contains("号码          赔率         金额\n"));
        assertTrue(ticket, ticket.contains("1234          9.5            10\n"));
        assertTrue(ticket, ticket.contains("5678现        9.5            20\n"));
        assertTrue(ticket, ticket.contains("笔数:3   总金额:35\n"));
        assertTrue(ticket, ticket.contains("第26146期，3天内有效!!"));
        assertEquals(demo.bets.get(0).printNo, demo.bets.get(1).printNo);
        assertTrue(ticket, ticket.contains("编号:" + demo.bets.get(0).printNo + "\n"));

        main.sendMessage("2", "1", "10");
        waitForToast("暂无可打印订单");
    }

    @Test
    public void ticketPrintingWithNoPrinterOpensThePrinterList() throws Exception {
        MainActivity main = loggedInMain("");
        main.sendMessage("2", "1", "10");
        Intent list = waitForStarted();
        assertEquals(BluetoothDeviceListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("未检测到打印机,请选择打印机", ShadowToast.getTextOfLatestToast());
        // Nothing was printed, so no bet is reported as printed.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        for (CompanyServer.Bet bet : server.members.get("demo").bets) {
            assertEquals(null, bet.printNo);
        }
    }
}
