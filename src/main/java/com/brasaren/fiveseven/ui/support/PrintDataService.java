/*
 * Holds one RFCOMM link to a Bluetooth printer found by its address. The socket and its stream are
 * static, so every instance shares a single link: connect on any instance closes the old link
 * first and opens a new one. send writes text as GBK bytes and drops the link when a write fails,
 * so isConnect is false afterwards and a caller can reconnect. disconnect can be called without an
 * instance.
 */
package com.brasaren.fiveseven.ui.support;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.brasaren.fiveseven.utils.SGLog;
import com.brasaren.fiveseven.utils.log.SGToast;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印机连接: 以串口 UUID 建立 RFCOMM 连接, 文字以 GBK 编码发送. 同一时刻只有一个连接, disconnect 关闭它
 */
public class PrintDataService {
    /**
     * Standard Serial Port Profile service UUID used to open the RFCOMM channel.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static fields: shared by all instances and reset by disconnect; both are null whenever there
     * is no link.
     */
    private static BluetoothSocket bluetoothSocket;
    private static OutputStream outputStream;
    private final Context mContext;
    private final BluetoothDevice device;

    public PrintDataService(Context context, String address) {
        mContext = context;
        // Looks the device up by its address only; no connection is made here.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public String getDeviceName() {
        return device.getName() == null ? device.getAddress() : device.getName();
    }

    public boolean connect() {
        // Any earlier link is closed first so it is not left open when its fields are replaced.
        disconnect();
        try {
            // A running discovery slows the connection down, so it is stopped first.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            bluetoothSocket.connect();
            outputStream = bluetoothSocket.getOutputStream();
            return true;
        } catch (IOException e) {
            SGLog.d("connect failed: ", e);
            // A partly built link is cleared so isConnect is false, and the failure is shown to
            // the user.
            disconnect();
            SGToast.show("连接打印机失败", mContext);
            return false;
        }
    }

    public boolean isConnect() {
        // All three checks must pass; the fields are null after disconnect and the socket reports
        // false once the link has dropped.
        return bluetoothSocket != null && outputStream != null && bluetoothSocket.isConnected();
    }

    public void send(String data) {
        if (!isConnect()) {
            SGToast.show("打印机未连接", mContext);
            return;
        }
        try {
            // The text is encoded as GBK before it is written; an unsupported charset would throw
            // UnsupportedEncodingException, an IOException, and land in the catch below.
            outputStream.write(data.getBytes("GBK"));
            outputStream.flush();
        } catch (IOException e) {
            SGLog.d("send failed: ", e);
            SGToast.show("发送失败,请重新连接打印机", mContext);
            // Dropping the link after a failed write makes isConnect false, so the next click
            // reconnects.
            disconnect();
        }
    }

    /**
     * Both fields are set to null even when close fails, so no stale stream is kept.
     */
    public static void disconnect() {
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (IOException e) {
            SGLog.d("close failed: ", e);
        }
        bluetoothSocket = null;
        outputStream = null;
    }
}
