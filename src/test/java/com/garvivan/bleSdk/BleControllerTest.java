/*
 * Robolectric tests of BleController, checking that GATT connection, discovery, notification and
 * failure events reach the Handler given to it as messages. The Handler records each message's
 * what and obj in arrival order. received runs the main looper dry and then compares the whole
 * what list, so an extra or missing message fails the test. Peripheral behaviour is driven through
 * the shadow device and shadow GATT, and characteristic changes are delivered by calling the GATT
 * callback directly.
 */
package com.garvivan.bleSdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {
    /**
     * whats and objs grow together, so index i in both lists describes the i-th message.
     */
    private final List<Integer> whats = new ArrayList<>();
    private final List<Object> objs = new ArrayList<>();
    /**
     * Returning true marks each message as handled, so the Handler does no further dispatch.
     */
    private final BleController controller = new BleController(new Handler(Looper.getMainLooper(), m -> {
        whats.add(m.what);
        objs.add(m.obj);
        return true;
    }));
    /**
     * A fixed-address remote device from the default adapter lets the shadow simulate connection
     * changes for it.
     */
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    private void received(Integer... expected) {
        // Messages are posted to the main looper and run only when it is idled, so the comparison
        // must come after the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), whats);
    }

    @Test
    public void connectServicesNotificationsAndDisconnectBecomeMessages() {
        controller.connect(RuntimeEnvironment.getApplication(), device);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(data);
        // controller.gatt is set by connect, so it is read only after connect has been called.
        ShadowBluetoothGatt gatt = shadowOf(controller.gatt);
        gatt.addDiscoverableService(service);
        controller.discoverServices();
        // Notification is switched off before the first change, and received(1, 3) then shows that
        // this change sent no message.
        controller.setNotify(data, false);
        data.setValue(new byte[] {1, 2});
        // Calling the callback directly stands in for the peripheral pushing a new value.
        gatt.getGattCallback().onCharacteristicChanged(controller.gatt, data);
        received(1, 3);

        // The shadow has to allow notification on this characteristic for the enable request in
        // setNotify to succeed.
        gatt.allowCharacteristicNotification(data);
        controller.setNotify(data, true);
        data.setValue(new byte[] {3, 4});
        gatt.getGattCallback().onCharacteristicChanged(controller.gatt, data);
        controller.disconnect();
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
        // After notification is enabled, the change adds 4 and the disconnect adds 2, in that
        // order, after the earlier 1 and 3.
        received(1, 3, 4, 2);
        // The third message is the one with what 4, and its obj carries the characteristic value
        // {3, 4}.
        assertArrayEquals(new byte[] {3, 4}, (byte[]) objs.get(2));
    }

    @Test
    public void failuresBecomeTheirMessages() {
        controller.connect(RuntimeEnvironment.getApplication(), device);
        // A failed change into the disconnected state is expected to produce 6.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_DISCONNECTED);
        // A failed service discovery is expected to produce 8.
        shadowOf(controller.gatt).getGattCallback().onServicesDiscovered(controller.gatt, BluetoothGatt.GATT_FAILURE);
        // The operation field is set directly to 2, and the next failed connection change is then
        // expected to produce 7.
        controller.operation = 2;
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_CONNECTED);
        received(6, 8, 7);
    }
}
