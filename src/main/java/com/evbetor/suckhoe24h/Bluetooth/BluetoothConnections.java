package com.evbetor.suckhoe24h.Bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth state check made before measuring or saving a holter.
 */
public class BluetoothConnections {

    /**
     * True when the phone has a Bluetooth adapter and it is turned on.
     */
    public static boolean blueTooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }
}
