/*
 * Turns Android GATT callbacks into Message objects posted on the controller's handler, so
 * connection, service-discovery and notification events are handled on that handler's thread
 * rather than the Bluetooth callback thread. Each event builds a fresh Message, stores it in the
 * controller's shared message field, sets a what code and sends it: 1 connected, 2 disconnected, 3
 * services found, 4 notification data, 6 connect failed, 7 disconnect failed, 8 discovery failed.
 * The obj field carries the gatt, or the raw bytes for notifications.
 */
package com.garvivan.bleSdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.util.Log;

/**
 * Package-private and final, so only code in this package creates it, passing the controller whose
 * handler receives every posted message.
 */
final class BleGattCallback extends BluetoothGattCallback {
    /**
     * The callbacks below read or write this controller's message field, handler and operation,
     * and its static notifyEnabled and debugLog flags.
     */
    private BleController controller;

    BleGattCallback(BleController controller) {
        this.controller = controller;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i("onConnectionStateChange", "oldStatus=" + status + " NewStates=" + newState);
        if(status == BluetoothGatt.GATT_SUCCESS) {
        	// A new Message is built for every send, because a Message handed to sendMessage
        	// belongs to the queue until it is handled.
        	this.controller.message = new Message();
            if(newState == BluetoothGatt.STATE_CONNECTED) {
                // connected
            	this.controller.message.what = 1;
            } else if(newState == BluetoothGatt.STATE_DISCONNECTED) {
                Log.i("onConnectionStateChange", "Disconnected from GATT server.");
                // disconnected
                this.controller.message.what = 2;
            }

            // If newState is neither connected nor disconnected, what is not set here and the
            // message is still sent with the gatt.
            this.controller.message.obj = gatt;
            this.controller.handler.sendMessage(this.controller.message);
        } else if(this.controller.operation == 2){
            Log.i("onConnectionStateChange", "disConnect failed.");
            this.controller.message = new Message();
            // disconnect failed
        	this.controller.message.what = 7;
            this.controller.message.obj = gatt;
            this.controller.handler.sendMessage(this.controller.message);
        } else if(this.controller.operation == 0){
        	this.controller.message = new Message();
            Log.i("onConnectionStateChange", "Connect failed.");
            // connect failed
            this.controller.message.what = 6;
            this.controller.message.obj = gatt;
            this.controller.handler.sendMessage(this.controller.message);
	    }
	}

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
    	this.controller.message = new Message();
        this.controller.message.obj = gatt;
        // obj is the gatt in both outcomes, so the handler gets the same connection whether
        // discovery succeeded (3) or failed (8).
        if(status == BluetoothGatt.GATT_SUCCESS) {
            Log.w("onServicesDiscovered", "received: " + status);
            // services discovered
            this.controller.message.what = 3;
        } else {
            Log.e("onServicesDiscovered", "received: failed");
            // service discovery failed
            this.controller.message.what = 8;
        }
        this.controller.handler.sendMessage(this.controller.message);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // When the static notifyEnabled flag is off, incoming notifications are dropped and
        // nothing is posted.
        if(BleController.notifyEnabled) {
            this.controller.message = new Message();
            // characteristic changed
            this.controller.message.what = 4;
            byte[] value = characteristic.getValue();
            // The hex dump is written only when debugLog is set, so notification payloads are not
            // logged by default.
            if(BleController.debugLog) {
                Log.i("onCharacteristicChanged", HexAscByteUtil.byteArr2HexStr(value));
            }

            this.controller.message.obj = value;
            this.controller.handler.sendMessage(this.controller.message);
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }
}
