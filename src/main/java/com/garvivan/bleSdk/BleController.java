/*
 * Drives a single GATT connection: connect opens it, then discoverServices, setNotify and
 * disconnect act on the stored BluetoothGatt. gatt is null until connect runs, so calling those
 * methods earlier throws NullPointerException.
 */
package com.garvivan.bleSdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Connects one BLE device over GATT; BleGattCallback posts what the device does to handler as
 * Messages.
 */
public class BleController {
    /**
     * Static, so every controller shares it. It is true only when notification was requested and
     * the call succeeded.
     */
    static boolean notifyEnabled;
    static boolean debugLog;
    Message message;
    final Handler handler;
    /** 0 while connecting, 2 while disconnecting. */
    int operation;
    BluetoothGatt gatt;

    public BleController(Handler handler) {
        this.handler = handler;
    }

    public void connect(Context context, BluetoothDevice device) {
        operation = 0;
        // autoConnect is false, which asks for a direct connection; the callback is given this
        // controller.
        gatt = device.connectGatt(context, false, new BleGattCallback(this));
    }

    public boolean discoverServices() {
        return gatt.discoverServices();
    }

    public void setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        // A failed call, or a call that turns notification off, leaves it false.
        notifyEnabled = gatt.setCharacteristicNotification(characteristic, enable) && enable;
    }

    public void disconnect() {
        operation = 2;
        gatt.disconnect();
    }
}
