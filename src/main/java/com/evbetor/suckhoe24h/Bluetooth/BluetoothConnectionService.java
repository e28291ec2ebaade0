/*
 * Manages one Bluetooth RFCOMM link to a measuring device and reports what happens on it as
 * app-local broadcasts with the action "com.android.activity.SEND_DATA". Construction starts a
 * listening thread that waits up to 15 seconds for an incoming connection, and startClient opens
 * an outgoing connection on a second thread. Both paths hand their connected socket to
 * connected(), which starts a reader thread; that thread broadcasts each chunk it reads as hex and
 * can write fixed command sequences. The outer fields hold the current thread of each kind, plus
 * the device and UUID that the outgoing thread shares with the accept path.
 */
package com.evbetor.suckhoe24h.Bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evbetor.suckhoe24lib.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnectionService {

    /**
     * When true, enables the Log.d tracing throughout; Log.i and Log.e calls and some Log.d calls
     * are not gated by it.
     */
    private static final boolean Log_Flag = true;

    private static final String TAG = "BluetoothConnectionServ";

    /**
     * Service record UUID used by the listening server socket; outgoing connections use the UUID
     * passed to startClient instead.
     */
    private static final UUID MY_UUID_INSECURE =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter mBluetoothAdapter;
    public Context mContext;

    private AcceptThread mInsecureAcceptThread;

    private ConnectThread mConnectThread;
    /**
     * Set by each ConnectThread constructor, so it holds the device of the latest startClient
     * call; AcceptThread passes it on, but connected() does not use its device argument.
     */
    private BluetoothDevice mmDevice;
    private UUID deviceUUID;
    private ProgressDialog mProgressDialog;

    private ConnectedThread mConnectedThread;

    public BluetoothConnectionService(Context context) {
        mContext = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        start();
    }

    /**
     * This thread listens for an incoming connection. It runs until a
     * connection is accepted, the 15 second timeout expires, or it is cancelled.
     */
    private class AcceptThread extends Thread {
        // The local server socket
        private final BluetoothServerSocket mmServerSocket;

        /**
         * Opens the listening server socket at construction time, so the service record is
         * registered before start() launches the thread; on IOException the field stays null and
         * run() returns at once.
         */
        public AcceptThread() {
            BluetoothServerSocket tmp = null;

            // Create a new listening server socket
            try {
                tmp = mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("IC_BP", MY_UUID_INSECURE);

                if (Log_Flag) {
                    Log.d(TAG, "AcceptThread: Setting up Server using: " + MY_UUID_INSECURE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            mmServerSocket = tmp;
        }

        public void run() {

            if (Log_Flag) {
                Log.d(TAG, "run: AcceptThread Running.");
            }

            BluetoothSocket socket = null;

            if (mmServerSocket == null) {
                return;
            }

            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                if (Log_Flag) {
                    Log.d(TAG, "run: RFCOM server socket start.....");
                }
                // Blocks for at most 15000 ms; a timeout or a close() from cancel() throws
                // IOException, leaving socket null so no ConnectedThread is started and the thread
                // ends.
                socket = mmServerSocket.accept(15 * 1000);
                if (Log_Flag) {
                    Log.d(TAG, "run: RFCOM server socket accepted connection.");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (socket != null) {
                // Called from this accept thread, not the caller's thread.
                connected(socket, mmDevice);
            }
            Log.i(TAG, "END mAcceptThread ");
        }

        /**
         * Closing the server socket is what unblocks a pending accept(); the finish broadcast is
         * sent after the close and is skipped only if close() throws.
         */
        public void cancel() {
            if (Log_Flag) {
                Log.d(TAG, "cancel: Canceling AcceptThread.");
            }
            try {
                if (mmServerSocket != null) {
                    mmServerSocket.close();
                }
                sentFinish();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * This thread runs while attempting to make an outgoing connection
     * with a device. It will function only to
     * connect (or fail). See also {@link AcceptThread}.
     */
    private class ConnectThread extends Thread {

        private BluetoothSocket mmSocket;


        /**
         * Writes the shared outer mmDevice and deviceUUID rather than fields of its own, so the
         * socket is created from whatever the latest constructor stored.
         */
        public ConnectThread(BluetoothDevice device, UUID uuid) {

            if (Log_Flag) {
                Log.d(TAG, "ConnectThread: started.");
            }
            mmDevice = device;
            deviceUUID = uuid;
        }

        public void run() {
            BluetoothSocket tmp = null;
            Log.i(TAG, "RUN mConnectThread ");

            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice

            if (Log_Flag) {
                Log.d(TAG, "ConnectThread: Trying to create InsecureRfcommSocket using UUID: "
                        + MY_UUID_INSECURE);
            }

            try {

                // Uses the caller's UUID, not MY_UUID_INSECURE, and requires a non-null device.
                tmp = mmDevice.createInsecureRfcommSocketToServiceRecord(deviceUUID);
            } catch (IOException e) {
                e.printStackTrace();
            }

            mmSocket = tmp;
            // If the socket could not be created, listeners get the same finish broadcast as for a
            // failed connection and no connect is tried.
            if (mmSocket == null) {
                sentFinish();
                return;
            }

            // Always cancel discovery because it will slow down a connection

            try {
                mBluetoothAdapter.cancelDiscovery();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                mmSocket.connect();
                // The reader thread is started before the status broadcast, so data may already be
                // arriving when listeners learn of the connection; the broadcast carries a
                // connected-status message and the device name under "BPDeviceName".
                connected(mmSocket, mmDevice);
                if (mmSocket.isConnected()) {
                    Intent intent = new Intent();
                    intent.putExtra("MeasureResult", "Đã kết nối với thiết bị: " + mmDevice.getName());
                    intent.putExtra("BPDeviceName", mmDevice.getName());
                    intent.setAction("com.android.activity.SEND_DATA");
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);
                }
            } catch (IOException e) {
                // On a failed connect the socket is closed and the finish broadcast sent; if
                // close() itself throws, that broadcast is skipped.
                try {

                    mmSocket.close();
                    sentFinish();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                e.printStackTrace();
            }

        }

        /**
         * Closing the socket makes a blocked connect() throw, which sends run() into its failure
         * branch; mmSocket is assigned only inside run(), so it is set only once run() has reached
         * that point.
         */
        public void cancel() {
            try {
                if (Log_Flag) {
                    Log.d(TAG, "cancel: Closing Client Socket.");
                }
                mmSocket.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Cancels all running threads and starts AcceptThread to begin a
     * session in listening (server) mode.
     */
    public synchronized void start() {
        if (Log_Flag) {
            Log.d(TAG, "start");
        }

        // Cancel any running thread
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mInsecureAcceptThread != null) {
            mInsecureAcceptThread.cancel();
            mInsecureAcceptThread = null;
        }

        if (mInsecureAcceptThread == null) {
            mInsecureAcceptThread = new AcceptThread();
            mInsecureAcceptThread.start();
        }

    }

    /**
     * AcceptThread starts and sits waiting for a connection.
     * Then ConnectThread starts and attempts to make a connection with the other devices AcceptThread.
     */

    public void startClient(BluetoothDevice device, UUID uuid) {
        if (Log_Flag) {
            Log.d(TAG, "startClient: Started.");
        }
        try {
            mConnectThread = new ConnectThread(device, uuid);
            mConnectThread.start();
        } catch (Exception ex) {
            Log.e(TAG, "Connect to Bluetooth failed" + ex.getMessage());
        }
    }

    /**
     * Finally the ConnectedThread which is responsible for maintaining the BTConnection, Sending the data, and
     * receiving incoming data through input/output streams respectively.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        /**
         * If either stream getter throws, the matching final field stays null.
         */
        public ConnectedThread(BluetoothSocket socket) {
            if (Log_Flag) {
                Log.d(TAG, "ConnectedThread: Starting.");
            }

            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = mmSocket.getInputStream();
                tmpOut = mmSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            // One 64-byte buffer is reused for every read, so bytes beyond the latest read count
            // still hold data from earlier reads.
            byte[] buffer = new byte[64];
            int bytes;
            String incomingMessageHex;

            // keep listening to the InputStream while connected
            while (true) {
                // read from the InputStream
                try {
                    Intent intent = new Intent();
                    bytes = mmInStream.read(buffer);
                    try {
                        // Compares the first bytes of each chunk against fixed prefixes and only
                        // logs a label; nothing here changes the broadcast, and the inner catch
                        // keeps a short or odd chunk from stopping the loop.
                        String TAG_TEST = "Blood pressure monitor";
                        if (buffer[0] == (byte) 0xe7 && buffer[1] == (byte) 0x00) {
                            Log.e(TAG_TEST, "APDU CHOICE Type (PrstApdu)");
                        } else if (buffer[0] == (byte) 0x00) {
                            if (buffer[1] == (byte) 0x84) {
                                Log.e(TAG_TEST, "CHOICE.length = 132");
                            } else if (buffer[1] == (byte) 0x82) {
                                Log.e(TAG_TEST, "OCTET STRING.length = 130");
                            } else if (buffer[1] == (byte) 0x01) {
                                Log.e(TAG_TEST, "invoke-id (differentiates this message from any other outstanding) ");
                            } else if (buffer[1] == (byte) 0x7C) {
                                Log.e(TAG_TEST, "CHOICE.length = 124 ");
                            } else if (buffer[1] == (byte) 0x00) {
                                if (buffer[2] == (byte) 0x10 && buffer[3] == (byte) 0x15) {
                                    Log.e(TAG_TEST, "event-time (set to 0xFFFFFFFF if RelativeTime is not supported)");
                                } else
                                    Log.e(TAG_TEST, "obj-handle = 0 (MDS object) ");
                            } else if (buffer[1] == (byte) 0x72) {
                                Log.e(TAG_TEST, "event-info.length = 114 (start of ConfigReport)");
                            } else if (buffer[1] == (byte) 0x02) {
                                Log.e(TAG_TEST, "obj-handle = 2 ( 2nd Measurement is pulse rate)");
                            }
                        } else if (buffer[0] == (byte) 0x01) {
                            if (buffer[1] == (byte) 0x01) {
                                Log.e(TAG_TEST, "CHOICE (Remote Operation Invoke | Confirmed Event Report)");
                            }
                        } else if (buffer[0] == (byte) 0x0D) {
                            if (buffer[1] == (byte) 0x1C) {
                                Log.e(TAG_TEST, "event-type = MDC_NOTI_CONFIG");
                            }
                        } else if (buffer[0] == (byte) 0x02 && buffer[1] == (byte) 0xbc) {
                            Log.e(TAG_TEST, "config-report-id (Dev-Configuration-Id value) ");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String incomingMessage = new String(buffer, 0, bytes);

                    // Receives the whole 64-byte buffer, not just the bytes count returned by
                    // read.
                    incomingMessageHex = Utils.getHexFromByte(buffer);

                    intent.putExtra("MeasureResult", incomingMessageHex);
                    intent.setAction("com.android.activity.SEND_DATA");
                    intent.setPackage(mContext.getPackageName());

                    // Each read produces one broadcast with the hex text under "MeasureResult", so
                    // one device message split across several reads arrives as several broadcasts.
                    mContext.sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();

                    // A closed socket, as after cancel(), is reported as a disconnect message, and
                    // any other read failure as "ERROR: " plus the exception text; either way one
                    // final broadcast is sent and the loop exits, ending the thread.
                    if (e.getMessage().contains("socket closed")) {
                        incomingMessageHex = "Kết nối thiết bị đã ngắt";
                    } else {
                        incomingMessageHex = "ERROR: " + e.getMessage();
                    }

                    Intent intent1 = new Intent();

                    intent1.putExtra("MeasureResult", incomingMessageHex);

                    intent1.setAction("com.android.activity.SEND_DATA");
                    intent1.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent1);
                    break;
                }
            }
        }

        // Sends the connection and start-measurement commands to the device
        public void write(byte[] bytes) {
            Log.d(TAG, "write data");

            String Cmd_Connection_Instructions = "cc80020301010001";

            String Cmd_Start_measurement = "cc80020301020002";

            //Connection Instructions.
            byte[] data_Connection = Cmd_Connection_Instructions.getBytes();
            // Each 16-character hex string becomes 8 raw bytes; hex2byte is given the string's
            // default-charset bytes, which for these hex digits are one byte per character.
            data_Connection = hex2byte(data_Connection);
            byte[] data_Start_measurement = Cmd_Start_measurement.getBytes();
            data_Start_measurement = hex2byte(data_Start_measurement);

            Log.d(TAG, "write: Writing Cmd_Connection_Instructions to outputstream: " + Cmd_Connection_Instructions);
            try {
                mmOutStream.write(data_Connection);
            } catch (IOException e) {
                Log.e(TAG, "write: Error writing to output stream. " + e.getMessage());
                e.printStackTrace();
            }
            Log.d(TAG, "write: Writing Cmd_Start_measurement to outputstream: " + Cmd_Start_measurement);
            try {
                mmOutStream.write(data_Start_measurement);
            } catch (IOException e) {
                Log.e(TAG, "write: Error writing to output stream. " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Sends the connection and stop-measurement commands to the device
        public void writeStop(byte[] bytes) {
            String Cmd_Connection_Instructions = "cc80020301010001";
            String Cmd_Stop_measurement = "cc80020301030003";

            //Connection Instructions.
            byte[] data_Connection = Cmd_Connection_Instructions.getBytes();
            data_Connection = hex2byte(data_Connection);
            byte[] data_Stop_measurement = Cmd_Stop_measurement.getBytes();
            data_Stop_measurement = hex2byte(data_Stop_measurement);
            Log.d(TAG, "write: Writing Cmd_Connection_Instructions to outputstream: " + Cmd_Connection_Instructions);
            try {
                mmOutStream.write(data_Connection);
            } catch (IOException e) {
                Log.e(TAG, "write: Error writing to output stream. " + e.getMessage());
            }

            Log.d(TAG, "write: Writing Cmd_Start_measurement to outputstream: " + data_Stop_measurement);
            try {
                mmOutStream.write(data_Stop_measurement);
            } catch (IOException e) {
                Log.e(TAG, "write: Error writing to output stream. " + e.getMessage());
            }
        }

        /**
         * Closing the socket makes the blocking read in run() throw, which sends the disconnect
         * broadcast and ends the loop; close errors are ignored.
         */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {

            }
        }

        /**
         * Reads the input as ASCII hex digit pairs: for example the pair "cc" parses to 204 and is
         * cast to the byte -52. An odd length returns null, and a non-hex character makes
         * Integer.parseInt throw NumberFormatException.
         */
        private byte[] hex2byte(byte[] b) {
            if ((b.length % 2) != 0)
            {
                System.out.println("ERROR: Conversion failed  len= " + b.length + " b:" + b.toString());
                return null;
            }

            byte[] b2 = new byte[b.length / 2];

            for (int n = 0; n < b.length; n += 2) {
                String item = new String(b, n, 2);
                b2[n / 2] = (byte) Integer.parseInt(item, 16);
            }

            return b2;
        }

    }

    public void connectDevice(byte[] bytes) {
        if (Log_Flag) {
            Log.d(TAG, "write: connectDevice.");
        }
    }

    /**
     * Forwards to the reader thread's write, which sends the fixed connection and start commands;
     * with no connection yet established nothing is sent.
     */
    public void write(byte[] bytes) {
        int temp = 0;
        for (int i = 0; i < 50000; i++) {
            temp = (temp + 1) * 2;
            if (Log_Flag) {
                Log.d(TAG, "write: Write Called.");
            }
        }
        if (Log_Flag) {
            Log.d(TAG, "write: Write Called.1");
        }
        if (mConnectedThread != null) {
            if (Log_Flag) {
                Log.d(TAG, "out: !null.");
            }
        } else {
            if (Log_Flag) {
                Log.d(TAG, "out: null.");
            }
        }
        if (mConnectedThread != null) {
            mConnectedThread.write(bytes);
        }
        if (Log_Flag) {
            Log.d(TAG, "write: out.");
        }
    }

    @SuppressWarnings("unused")
    public void writeStop(byte[] bytes) {
        if (Log_Flag) {
            Log.d(TAG, "write: Write Called.");
        }
        mConnectedThread.writeStop(bytes);
    }

    /**
     * Cancels whatever threads exist but, unlike start(), leaves the fields set; one shared catch
     * means an exception from one cancel skips the cancels after it.
     */
    public void stopThread() {
        try {
            Log.d(TAG, "stopThread.");

            if (mConnectedThread != null) {
                mConnectedThread.cancel();
            }

            if (mConnectThread != null) {
                mConnectThread.cancel();
            }

            if (mInsecureAcceptThread != null) {
                mInsecureAcceptThread.cancel();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Tells listeners an attempt has ended by sending the discovery-finished action string under
     * the "REQUEST" extra; setPackage limits delivery to this app's own receivers.
     */
    private void sentFinish() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.activity.SEND_DATA");
            intent.putExtra("REQUEST", "android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starting the ConnectedThread
     */
    private void connected(BluetoothSocket mmSocket, BluetoothDevice mmDevice) {
        if (Log_Flag) {
            Log.d(TAG, "connected: Starting.");
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
        }
        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread(mmSocket);
        if (mConnectedThread != null) {
            Log.d(TAG, "connected: khac Null");
        }
        mConnectedThread.start();
        if (Log_Flag) {
            Log.d(TAG, "connected: After start.");
        }
    }

}
