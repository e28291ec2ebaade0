/*
 * Runs one blood-pressure measurement over Bluetooth. It scans for devices whose name contains the
 * configured BP device name, waits until no new match has arrived for five seconds, then connects
 * to the single match or lets the user pick one. Broadcast receivers drive the flow: discovery
 * events fill mBTDevices and update DISCOVERY_COUNTER, and bond events set mBTDevice. Messages
 * from BluetoothConnectionService on com.android.activity.SEND_DATA trigger the start command,
 * progress updates, error handling and the final result. StatusAction tracks what the button
 * means, and the result goes to ResultDetailActivity before this screen finishes.
 */
package com.evbetor.suckhoe24h;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evbetor.suckhoe24h.Bluetooth.BluetoothConnectionService;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.UUID;

public class MeasureRunActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MeasureRunActivity";

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBTDevice;
    /**
     * Last bond state reported by the bond receiver, one of the BluetoothDevice BOND_* constants;
     * it stays 0 until the first bond event arrives.
     */
    private int ACTION_BOND_STATE_DEVICE = 0;
    /**
     * Matching devices found during discovery, kept without duplicates; when it is non-empty at
     * onStart the scan is skipped and goMeasure runs directly, and an ERROR message replaces it
     * with an empty list.
     */
    private ArrayList<BluetoothDevice> mBTDevices = new ArrayList<>();

    private BluetoothConnectionService mBluetoothConnection;
    /**
     * UUID passed to startClient when the client connection to the chosen device is opened.
     */
    private static final UUID MY_UUID_INSECURE =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Scan stage: 1 during the first scan, 2 during the single retry after a first scan that found
     * nothing, 3 once any matching device has been found, which stops both the retry and the
     * not-found dialog.
     */
    private int DISCOVERY_COUNTER = 1;

    /**
     * handler and runnable hold the pending delayed checkConnectDevice call, so that a later match
     * or onDestroy can cancel it.
     */
    private Handler handler;
    private Runnable runnable;
    private ObjectAnimator progressAnimator;
    private TextView tvValueMeausure, tvDeviceConnected;
    private ProgressBar pbWaiting, pbWaitingMeausure;
    private String BPDeviceName = "";
    /**
     * Quiet period in milliseconds after the latest match before checkConnectDevice runs.
     */
    private int DELAY_5s = 5000;
    private Button btnStart;
    private int StatusAction = 1; // 1 = Hủy dò, 2 = Đang đo, 3 = Đóng

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_run);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.text_action_measure).toUpperCase());

        pbWaitingMeausure = (ProgressBar) findViewById(R.id.pbWaitingMeausure);
        pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
        tvValueMeausure = (TextView) findViewById(R.id.tvValueMeausure);
        tvDeviceConnected = (TextView) findViewById(R.id.tvDeviceConnected);

        btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);

        // Hiển thị trạng thái
        StatusAction = 1;
        btnStart.setText("Huỷ dò");
        tvDeviceConnected.setText("Thiết bị: ~");

        ///////////////// ANIMATE ////////////////////////////////
        pbWaiting.setVisibility(View.VISIBLE);
        // Animates the waiting bar from 0 to 100 over 25 seconds, decelerating and repeating
        // without end; the reference is kept so that onDestroy can cancel it.
        ObjectAnimator in = ObjectAnimator.ofInt(pbWaitingMeausure, "progress", 0, 100);
        in.setDuration(25000L);
        in.setRepeatCount(ObjectAnimator.INFINITE);
        in.setInterpolator(new DecelerateInterpolator());
        in.start();
        progressAnimator = in;
        ///////////////////////////////////////////////////////////

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Receivers are registered here and unregistered only in onDestroy, so scan and service
        // broadcasts still arrive while the activity is paused.
        registReceivers();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onStart() {
        try {
            super.onStart();
            // The measuring flag is 1 while the activity is started or resumed, and 0 after
            // onPause or onDestroy.
            PreferenceUtility.writeInteger(MeasureRunActivity.this, "SK24H_PATIENT_IS_MEASURING", 1);

            // Đã có thiết bị thì đo luôn, chưa có thì phải tìm
            if(!mBTDevices.isEmpty()){
                goMeasure();
            }else {
                // A discovery already in progress is cancelled first so that startDiscovery begins
                // a fresh scan; a false return means the scan did not start, and the toast asks
                // the user to turn Bluetooth on.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                if (!mBluetoothAdapter.startDiscovery()) {
                    Toast.makeText(MeasureRunActivity.this, "Vui lòng bật Bluetooth để tìm thiết bị đo huyết áp", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            PreferenceUtility.writeInteger(MeasureRunActivity.this, "SK24H_PATIENT_IS_MEASURING", 0);
            // Removing the pending callback keeps checkConnectDevice from running after the
            // activity is destroyed.
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            if (progressAnimator != null) {
                // The animator repeats forever, so it has to be cancelled explicitly.
                progressAnimator.cancel();
            }
            if (mBluetoothConnection != null) {
                mBluetoothConnection.stopThread();
            }
            unregistReceivers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceUtility.writeInteger(MeasureRunActivity.this, "SK24H_PATIENT_IS_MEASURING", 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceUtility.writeInteger(MeasureRunActivity.this, "SK24H_PATIENT_IS_MEASURING", 0);
    }

    /**
     * Broadcast Receiver that detects bond State changes (Pairing status changes)
     */
    private final BroadcastReceiver mBroadcastReceiver4 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                // The literal is the value of BluetoothDevice.ACTION_BOND_STATE_CHANGED.
                if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                    BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    //3 cases:
                    //case1: bonded already
                    ACTION_BOND_STATE_DEVICE = mDevice.getBondState();
                    if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        Log.d(TAG, "BroadcastReceiver: BOND_BONDED.");
                        // A device that reaches BONDED becomes mBTDevice, which also makes the
                        // discovery-finished handler skip both the retry and the not-found dialog.
                        mBTDevice = mDevice;
                    }
                    //case2: creating a bond
                    if (mDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                        Log.d(TAG, "BroadcastReceiver: BOND_BONDING.");
                    }
                    //case3: breaking a bond
                    if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        Log.d(TAG, "BroadcastReceiver: BOND_NONE.");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    //Create a BroadcastReceiver for ACTION_FOUND
    private BroadcastReceiver mBroadcastReceiver3 = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Matching is a case-insensitive substring test of the advertised name against
                    // Utils.getBPDevice; devices with no name are ignored.
                    if (device != null && device.getName() != null && device.getName().toLowerCase().contains(Utils.getBPDevice(MeasureRunActivity.this).toLowerCase())) {
                        // Setting 3 records that a device was found, so the finished handler
                        // neither rescans nor shows the not-found dialog, even while mBTDevice is
                        // still null.
                        DISCOVERY_COUNTER = 3;
                        if (!mBTDevices.contains(device)) {
                            mBTDevices.add(device);
                        }

                        // Chờ 5s nữa rồi xem thử còn có thiết bị đo nào khác không.
                        if (handler != null && runnable != null) {
                            handler.removeCallbacks(runnable);
                        }
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                checkConnectDevice();
                            }
                        };
                        handler = new Handler();
                        handler.postDelayed(runnable, DELAY_5s);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Broadcast Receiver for discovery started / finished.
     */
    private final BroadcastReceiver mBroadcastReceiver5 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();

                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    // Chưa tìm thấy thiết bị: lần 1 thì quét lại, lần 2 thì báo lỗi
                    if (mBTDevice == null) {
                        // With no device yet, a scan that ends at counter 1 sets the counter to 2
                        // and starts a second scan, and a scan that ends at counter 2 shows the
                        // not-found dialog; at counter 3 nothing happens because a match is
                        // already being handled.
                        if (DISCOVERY_COUNTER == 2) {
                            // Hiển thị thông báo
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= 21) {
                                builder = new AlertDialog.Builder(MeasureRunActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
                            } else {
                                builder = new AlertDialog.Builder(MeasureRunActivity.this, R.style.DialogTheme);
                            }
                            builder.setTitle("Đo huyết áp")
                                    .setMessage("Không tìm thấy thiết bị đo huyết áp. Quý khách vui lòng kiểm tra thiết bị đo và đặt điện thoại gần thiết bị đo trong phạm vi 1m!")
                                    .setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Closing the dialog also ends the activity, which
                                            // then runs the onDestroy cleanup.
                                            finish();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        } else if (DISCOVERY_COUNTER == 1) {
                            DISCOVERY_COUNTER = 2;
                            mBluetoothAdapter.startDiscovery();
                        }
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    // Hiển thị thông báo đang tìm kiếm
                    if (DISCOVERY_COUNTER == 1) {
                        Toast.makeText(MeasureRunActivity.this, "Đang tìm kiếm thiết bị đo huyết áp", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private void registReceivers() {
        try {
            //Create a BroadcastReceiver4 for ACTION_BOND_STATE_CHANGED
            IntentFilter intentFilter4 = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
            registerReceiver(mBroadcastReceiver4, intentFilter4);

            // Register kết nối Bluetooth
            IntentFilter bluetoothConnect1 = new IntentFilter("com.android.activity.SEND_DATA");
            // Service messages are accepted only from senders that hold this package-scoped
            // permission.
            registerReceiver(mMessageReceiver, bluetoothConnect1, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

            //Create a BroadcastReceiver for ACTION_FOUND
            IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            registerReceiver(mBroadcastReceiver3, discoverDevicesIntent);

            //Broadcasts when discovery has finished
            IntentFilter discoverFinishIntent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(mBroadcastReceiver5, discoverFinishIntent);

            //Broadcasts when discovery has started
            IntentFilter discoverStartIntent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            // The same receiver handles both discovery actions, and the single unregisterReceiver
            // call in unregistReceivers removes both registrations.
            registerReceiver(mBroadcastReceiver5, discoverStartIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregistReceivers() {
        try {
            unregisterReceiver(mBroadcastReceiver3);
            unregisterReceiver(mBroadcastReceiver4);
            unregisterReceiver(mMessageReceiver);
            unregisterReceiver(mBroadcastReceiver5);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //This is the method to go measure
    private void goMeasure() {
        try {
            // The command text is encoded with the platform default charset before it is written
            // to the connection.
            byte[] bytes = "start measure".getBytes(Charset.defaultCharset());
            // Cập nhật label
            StatusAction = 2;
            btnStart.setText("Dừng đo");
            // The label changes even without a connection; the service's connected message calls
            // goMeasure again, and that call writes the command.
            if (mBluetoothConnection == null) {
                Log.d(TAG, "mBluetoothConnection: null.");
            } else {
                Log.d(TAG, "mBluetoothConnection: not null.");
                mBluetoothConnection.write(bytes);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startConnection() {
        try {
            if (mBTDevice != null) {
                // The name is checked against the configured BP device name again because
                // mBTDevice can also come from a bond event, not only from the filtered scan list.
                if (mBTDevice.getName() != null && mBTDevice.getName().toLowerCase().contains(Utils.getBPDevice(MeasureRunActivity.this).toLowerCase())) {
                    startBTConnection(mBTDevice, MY_UUID_INSECURE);
                } else {
                    Toast.makeText(this, "Hãy chọn thiết bị đo", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Hãy chọn thiết bị đo", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the client connection to the device
     */
    public void startBTConnection(BluetoothDevice device, UUID uuid) {
        try {
            // Depends on connectDevive having created mBluetoothConnection first.
            mBluetoothConnection.startClient(device, uuid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Kiểm tra kết nối thiết bị
    private void checkConnectDevice() {
        try {
            // Khi quét kết thúc thì stop discovery
            mBluetoothAdapter.cancelDiscovery();

            // With several matches the user chooses one, otherwise the single entry at index 0 is
            // used; the list is non-empty here because this method is scheduled only after a match
            // has been added.
            if (Build.VERSION.SDK_INT > 18) {
                if (mBTDevices.size() > 1) {
                    showDialogSelectDevice();
                } else {
                    mBTDevice = mBTDevices.get(0);
                    connectDevive();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Cho người dùng chọn một trong các thiết bị đo tìm thấy
    public void showDialogSelectDevice() {
        try {
            // Khi quét kết thúc thì stop discovery
            mBluetoothAdapter.cancelDiscovery();

            if (Build.VERSION.SDK_INT > 18 && mBTDevices.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                final String[] lDeviceNames = new String[(mBTDevices.size())];
                int i = 0;
                // Names are collected in list order, so the index the user clicks maps straight
                // back to mBTDevices.
                for (i = 0; i < mBTDevices.size(); i++) {
                    lDeviceNames[i] = mBTDevices.get(i).getName().toString();
                }

                builder.setTitle(R.string.text_select_device);
                builder.setItems(lDeviceNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mBTDevice = mBTDevices.get(which);

                        if(android.os.Build.VERSION.SDK_INT >=19){
                            connectDevive();
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void connectDevive() {
        try {
            // Tạo kết nối
            if (mBTDevice != null) {
                // To start partnering with the device, we will call createBond()
                mBTDevice.createBond();
                // The service object must exist before startConnection, because startBTConnection
                // calls startClient on it.
                mBluetoothConnection = new BluetoothConnectionService(MeasureRunActivity.this);
                // Update Text cho user thấy
                tvDeviceConnected.setText("Thiết bị: " + mBTDevice.getName().toString());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startConnection();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Receives the messages sent by the Bluetooth service and handles the measuring progress and results
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Get extra data included in the Intent
                String message = intent.getStringExtra("MeasureResult");
                Log.e("receiver", "Got message: " + message);
                // The connected message triggers the start command; BPDeviceName keeps the name
                // the service supplied, if any.
                if (message.contains("Đã kết nối")) {
                    Toast.makeText(MeasureRunActivity.this, message, Toast.LENGTH_LONG).show();
                    if (intent.hasExtra("BPDeviceName")) {
                        BPDeviceName = intent.getStringExtra("BPDeviceName");
                    }
                    goMeasure();
                } else if (message.contains("ERROR")) {
                    Toast.makeText(MeasureRunActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Cập nhật label
                    StatusAction = 3;
                    btnStart.setText("Đóng");
                    mBTDevices = new ArrayList<>();
                } else if (message.startsWith("AA800208")) {
                    // The length check keeps substring(0, 25) in range, and the unsigned value of
                    // decoded byte 10 is shown as the current reading.
                    if (message.length() > 26) {
                        String sPrecessMeasure = message.substring(0, 25);
                        byte[] objMeasureProgress = Utils.hexStringToByteArray(sPrecessMeasure);
                        tvValueMeausure.setText(Integer.toString(Utils.unsignedByteToInt(objMeasureProgress[10])));
                    }
                } else if (message.startsWith("AA800203")) {
                    // Kiểm tra mã lỗi đo Huyết áp để xử lý
                    try {
                        // substring(0, 39) throws on a shorter message; the inner catch absorbs
                        // that, so the outer handler carries on.
                        byte[] objMeasureResult  = Utils.hexStringToByteArray(message.substring(0, 39));
                        // Mã lỗi 0x07 thì không đo được nữa
                        if (objMeasureResult != null && objMeasureResult.length > 0 && objMeasureResult[5] == 0x07) {
                            Toast.makeText(MeasureRunActivity.this,
                                    "Không thể thực hiện đo, bạn hãy đeo lại thiết bị rồi thực hiện đo lại!", Toast.LENGTH_LONG).show();
                            // Đóng activity này lại
                            finish();
                         }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (message.startsWith("AA80020F")) {
                    // Result frames need more than 39 characters; shorter ones only show a toast
                    // asking the user to check the device.
                    if (message.length() > 39) {
                        String sMeasureResult = message.substring(0, 39);
                        byte[] objMeasureResult = Utils.hexStringToByteArray(sMeasureResult);

                        // get HMAX
                        int BPHighResult = 0;
                        // get LMIN
                        int BPLowResult = 0;
                        // get Pulse
                        int HPulseResult = 0;
                        try {
                            // Bytes 14, 16 and 18 are read as unsigned values from 0 to 255; if
                            // decoding yields too few bytes, any value not yet read stays 0 and
                            // the result is still sent.
                            BPHighResult = Utils.unsignedByteToInt(objMeasureResult[14]);
                            BPLowResult = Utils.unsignedByteToInt(objMeasureResult[16]);
                            HPulseResult = Utils.unsignedByteToInt(objMeasureResult[18]);
                        } catch (Exception ex) {
                            Log.d("Error", ex.getMessage() + "");
                        }

                        Log.d("objMeasureResult", "BPHighResult: " + BPHighResult);
                        Log.d("objMeasureResult", "BPLowResult: " + BPLowResult);
                        Log.d("objMeasureResult", "HPulseResult: " + HPulseResult);
                        Intent intent2 = new Intent(MeasureRunActivity.this, ResultDetailActivity.class);
                        intent2.putExtra("BPHighResult", BPHighResult);
                        intent2.putExtra("BPLowResult", BPLowResult);
                        intent2.putExtra("HPulseResult", HPulseResult);
                        intent2.putExtra("From", "MeasureRunActivity");
                        intent2.putExtra("BPDeviceName", mBTDevice.getName().toString());
                        // CLEAR_TOP clears the activities above an existing ResultDetailActivity
                        // in the task; this activity then finishes so that going back does not
                        // return to the measuring screen.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);

                        finish();
                    } else {
                        Toast.makeText(MeasureRunActivity.this, "Bạn hãy kiểm tra lại thiết bị!", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow behaves like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btnStart) {
                // A stop command is written only during a measurement (StatusAction 2) with a
                // known device, and the screen closes in every state.
                if (StatusAction == 2) {
                    byte[] bytes = "comand".getBytes(Charset.defaultCharset());
                    if (!mBTDevices.isEmpty()) {
                        mBluetoothConnection.writeStop(bytes);
                    }
                }
                finish();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
