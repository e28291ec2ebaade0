/*
 * Drives one measurement session with a bonded Bluetooth measuring device. It picks a device,
 * opens a client connection through BluetoothConnectionService, sends a start command and turns
 * the replies into three readings for ResultDetailActivity. onCreate registers the receivers and
 * onStart calls startDiscovery, which either resends the start command or calls findDevices.
 * findDevices tries the cached last address first, then the companion-device chooser on API 26 and
 * up, or the filtered bonded list on API 23 to 25. Replies arrive as broadcasts with action
 * "com.android.activity.SEND_DATA", which mMessageReceiver routes to measuring, retrying, progress
 * or result handling. The fields StatusAction, mBTDevice, mBTDeviceConnecting and
 * registReceiversType carry state between these callbacks.
 */
package com.evbetor.suckhoe24h.Activity.Result;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evbetor.suckhoe24h.Bluetooth.BluetoothConnectionService;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The click listener only acts on btnStart, whose handling depends on StatusAction.
 */
public class MeasureRunActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MeasureRunActivity";
    /**
     * Request code for the companion-device chooser launched in onDeviceFound; onActivityResult
     * matches it to read the chosen device.
     */
    private final static int SELECT_DEVICE_REQUEST_CODE = 420;
    private BluetoothAdapter mBluetoothAdapter;
    private ProgressBar pbWaiting, pbWaitingMeausure;
    private BluetoothDevice mBTDevice;
    private TextView tvValueMeausure, tvDeviceConnected;
    private BluetoothConnectionService mBluetoothConnection;
    private int ACTION_BOND_STATE_DEVICE = 0;
    /**
     * Device whose bond is in progress, set and cleared by mBroadcastReceiver4. While it is
     * non-null, mMessageReceiver does not show the not-found dialog. goConnectWithDevice also
     * clears it.
     */
    private BluetoothDevice mBTDeviceBonding = null;
    /**
     * Candidate devices. While the list is non-empty, startDiscovery resends the start command
     * instead of searching. An ERROR message resets it to empty, so the next start searches again.
     */
    private ArrayList<BluetoothDevice> mBTDevices = new ArrayList<>();
    /**
     * Devices whose connection attempt was reported as ended. getBluetoothDeviceRBPs leaves them
     * out by case-insensitive address match. Nothing removes entries, so an excluded device stays
     * skipped until the activity is recreated.
     */
    private ArrayList<BluetoothDevice> mBTDeviceNotConnects = new ArrayList<>();
    private Button btnStart;
    private int DISCOVERY_COUNTER = 1;
    private String BPDeviceName = "";
    /**
     * Together with runnable, this holds the pending checkConnectDevice call that
     * mBroadcastReceiver3 reschedules on every matching device it finds.
     */
    private Handler handler;
    private Runnable runnable;
    private int DELAY_5s = 5000;
    /**
     * 1 while searching (set in onCreate), 2 once goMeasure has run, 3 after an ERROR message.
     * Only the value 2 makes onClick and onStop send the stop bytes and lets startDiscovery resend
     * the start command for the current device.
     */
    private int StatusAction = 1;
    private CompanionDeviceManager deviceManager;
    private AssociationRequest pairingRequest;
    private BluetoothDeviceFilter deviceFilter;
    /**
     * Request code for the system Bluetooth settings screen. Any return with this code calls
     * startDiscovery, whatever the resultCode.
     */
    private int REQUEST_ENABLE_BT = 10000;
    /**
     * Keeps mMessageReceiver from stacking more than one not-found dialog; cleared when that
     * dialog's button is pressed.
     */
    private boolean isShowDialog = false;
    /**
     * 1 between registReceivers and unregistReceivers, otherwise 0. Each receiver returns at once
     * on 0, so broadcasts delivered during teardown are ignored.
     */
    private int registReceiversType = 0;
    /**
     * Set to 1 when the user goes to Bluetooth settings and never reset here. From then on
     * mBroadcastReceiver4 ignores every bond-state change for the rest of this activity's life.
     */
    private int showBluetoothSetting = 0;
    /**
     * Stops openBluetoothSetting from showing a second prompt while one is open.
     */
    private boolean isShowBluetoothSetting = false;
    /**
     * Device of the connection attempt in flight, set by startConnection. findDevices returns
     * early while it is set. mMessageReceiver moves it to mBTDeviceNotConnects when the attempt is
     * reported as ended.
     */
    private BluetoothDevice mBTDeviceConnecting = null;
    private CountDownTimer countDownTimer;
    /**
     * Kept so onDestroy can cancel the endlessly repeating waiting animation.
     */
    private ObjectAnimator progressAnimator;
    AlertDialog.Builder builderNotFindDevice;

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
        // The session always starts in the searching state, so the button first reads as
        // cancel-search.
        StatusAction = 1;
        btnStart.setText("Huỷ dò");
        tvDeviceConnected.setText("Thiết bị: ~");
        pbWaiting.setVisibility(View.VISIBLE);
        // The bar sweeps 0 to 100 every 25 s and repeats forever, so it only signals waiting. Real
        // progress from the device is written to tvValueMeausure.
        ObjectAnimator anim = ObjectAnimator.ofInt(pbWaitingMeausure, "progress", 0, 100);
        anim.setDuration(25000);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
        progressAnimator = anim;

        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Receivers are registered here, before onStart starts the search, so connection and bond
        // broadcasts from the first attempt are already caught. onDestroy unregisters them.
        registReceivers();
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // This runs on every start, so coming back from another screen either resends the
            // start command or begins a new search.
            startDiscovery();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If devices are already known, or a measurement was under way on a connected device, the
     * start command is resent instead of searching again.
     */
    protected void startDiscovery() {
        try {
            // The measuring flag is set to 1 here and in onResume, and set to 0 in onPause and
            // onDestroy, so it follows whether this screen is in front.
            PreferenceUtility.writeInteger(this, "SK24H_PATIENT_IS_MEASURING", 1);
            if (!mBTDevices.isEmpty() || (StatusAction == 2 && mBTDevice != null)) {
                goMeasure();
            } else {
                findDevices();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the bonded devices whose name contains Utils.getBPDevice, ignoring case, and that
     * are not in mBTDeviceNotConnects. For example, with "abc" as the name part, "Dev-ABC1"
     * matches. This is a contains test, while the API 26 chooser filter requires the name to start
     * with the text. It returns an empty list when nothing is bonded or an exception is caught.
     */
    private ArrayList<BluetoothDevice> getBluetoothDeviceRBPs() {
        ArrayList<BluetoothDevice> retVals = new ArrayList<BluetoothDevice>();
        try {

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName() != null && device.getName().toLowerCase().contains(Utils.getBPDevice(this).toLowerCase()) && !checkExistInDeviceNotConnect(device)) {
                        retVals.add(device);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retVals;
    }

    private boolean checkExistInDeviceNotConnect(BluetoothDevice device) {
        try {
            if (mBTDeviceNotConnects.size() > 0) {
                for (BluetoothDevice bluetoothDevice : mBTDeviceNotConnects) {
                    // Addresses are compared case-insensitively here, but checkDevicePaired and
                    // the cache lookups compare them exactly.
                    if (bluetoothDevice.getAddress().toLowerCase().equals(device.getAddress().toLowerCase())) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * True only if the device is in the filtered bonded list. A bonded device whose name does not
     * match, or that is already excluded, counts as not paired.
     */
    private boolean checkDevicePaired(BluetoothDevice device) {
        try {
            ArrayList<BluetoothDevice> deviceArrayList = getBluetoothDeviceRBPs();
            for (BluetoothDevice bluetoothDevice : deviceArrayList) {
                if (bluetoothDevice.getAddress().equals(device.getAddress())) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Shown when no matching bonded device exists. The positive button leads to system Bluetooth
     * settings, and the result comes back through onActivityResult.
     */
    protected void openBluetoothSetting() {
        if (!isShowBluetoothSetting) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle("Thông báo");
            builder.setMessage("Chưa có máy đo nào được ghép đôi với điện thoại. Quý khách vui lòng chọn máy đo(bắt đầu với các chữ cái RBP) trong danh sách sau đây để tiếp tục đo. \n\n Chạm vào nút \"Chọn máy đo\" để tiếp tục");
            builder.setCancelable(false);
            builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isShowBluetoothSetting = false;
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("Chọn máy đo", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    isShowBluetoothSetting = false;
                    // From here on the bond receiver is ignored, so a device bonded in settings is
                    // picked up through startDiscovery on return rather than by the bond
                    // broadcast.
                    showBluetoothSetting = 1;
                    startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), REQUEST_ENABLE_BT);
                }
            });
            builder.show();
            isShowBluetoothSetting = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_DEVICE_REQUEST_CODE && resultCode == RESULT_OK) {
            BluetoothDevice deviceToPair = data.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE);
            // Bonding is requested even if the device may already be bonded. If a new bond
            // completes, mBroadcastReceiver4 connects on BOND_BONDED.
            deviceToPair.createBond();
            // Nothing more happens if the chosen device is already the current one.
            if (mBTDevice == null || !mBTDevice.getAddress().equals(deviceToPair.getAddress())) {
                // A direct connection only happens when the device already passes the bonded-list
                // filter; otherwise the bond broadcast starts the connection.
                if (checkDevicePaired(deviceToPair)) {
                    goConnectWithDevice(deviceToPair);
                }
            }
        } else if (requestCode == REQUEST_ENABLE_BT) {
            // Reached after the Bluetooth settings screen closes, so the bonded list is read
            // again.
            startDiscovery();
        }
    }

    private void findDevices() {
        try {
            // No new search starts while startConnection's attempt is still pending;
            // mMessageReceiver clears the field and calls back in here on failure.
            if (mBTDeviceConnecting != null && !mBTDeviceConnecting.getAddress().isEmpty()) {
                return;
            }
            // The cached device wins. Only if it is missing or no longer passes the filter does
            // the search below run.
            if (!checkDeviceLastConnect()) {
                // Resets mBTDevice and the label to "~" before a fresh search, so a stale device
                // is not reused.
                goConnectWithDevice(null);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // onFinish runs 20 s after start and the not-found toast shows, unless
                    // onDeviceFound cancels the timer first.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(20000, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {

                            Toast.makeText(MeasureRunActivity.this, "Không tìm thấy thiết bị đo huyết áp. Quý khách vui lòng kiểm tra thiết bị đo và đặt điện thoại gần thiết bị đo trong phạm vi 1m!", Toast.LENGTH_LONG).show();
                        }
                    };
                    deviceManager = getSystemService(CompanionDeviceManager.class);
                    String firstNameDevice = Utils.getBPDevice(this);
                    // The name must begin with the prefix. With prefix "abc", "abc-01" matches but
                    // "x-abc" does not.
                    deviceFilter = new BluetoothDeviceFilter.Builder()
                            .setNamePattern(Pattern.compile("^(" + firstNameDevice + ").*"))
                            .build();

                    pairingRequest = new AssociationRequest.Builder()
                            .addDeviceFilter(deviceFilter)
                            .build();

                    deviceManager.associate(pairingRequest,
                            new CompanionDeviceManager.Callback() {
                                // Called when a device is found. Launch the IntentSender so the user
                                // can select the device they want to pair with.
                                @Override
                                public void onDeviceFound(IntentSender chooserLauncher) {

                                    try {
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        // Opens the system chooser. The pick comes back in
                                        // onActivityResult under SELECT_DEVICE_REQUEST_CODE.
                                        startIntentSenderForResult(chooserLauncher, SELECT_DEVICE_REQUEST_CODE, null, 0, 0, 0);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(CharSequence error) {

                                    Log.e("onFailure", "");
                                }
                            }, null);
                    // The 20 s timeout starts only after associate has been called.
                    countDownTimer.start();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ArrayList<BluetoothDevice> bluetoothDevices = getBluetoothDeviceRBPs();
                    if (bluetoothDevices.size() == 0) {
                        openBluetoothSetting();

                    } else if (bluetoothDevices.size() == 1) {
                        goConnectWithDevice(bluetoothDevices.get(0));
                    } else {
                        mBTDevices = bluetoothDevices;
                        showDialogSelectDevice();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the address written by startConnection among the filtered bonded devices and
     * connects when it is found. An empty stored string means no device has been cached yet. It
     * returns true whenever a connection was started, which tells findDevices to skip searching.
     */
    private boolean checkDeviceLastConnect() {
        BluetoothDevice deviceConnectLastEnd = null;
        try {
            String deviceAddressConnectLastEnd = PreferenceUtility.readString(this, "KEY_CACHE_DEVICE_CONNECT", "");
            if (!deviceAddressConnectLastEnd.isEmpty()) {
                ArrayList<BluetoothDevice> bluetoothDevices = getBluetoothDeviceRBPs();
                for (BluetoothDevice device : bluetoothDevices) {
                    if (device.getAddress().equals(deviceAddressConnectLastEnd)) {
                        deviceConnectLastEnd = device;
                        break;
                    }
                }
            }
            if (deviceConnectLastEnd != null) {
                goConnectWithDevice(deviceConnectLastEnd);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same lookup, but over a given list of discovered devices. It goes through connectDevive,
     * which may request a bond instead of connecting.
     */
    private boolean checkDeviceLastConnect(ArrayList<BluetoothDevice> bluetoothDevices) {
        BluetoothDevice deviceConnectLastEnd = null;
        try {
            String deviceAddressConnectLastEnd = PreferenceUtility.readString(this, "KEY_CACHE_DEVICE_CONNECT", "");
            if (!deviceAddressConnectLastEnd.isEmpty()) {
                for (BluetoothDevice device : bluetoothDevices) {
                    if (device.getAddress().equals(deviceAddressConnectLastEnd)) {
                        deviceConnectLastEnd = device;
                        break;
                    }
                }
            }
            if (deviceConnectLastEnd != null) {
                mBTDevice = deviceConnectLastEnd;
                connectDevive();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * A null argument just clears the current device and resets the label. Any device gets a new
     * BluetoothConnectionService, which startConnection and startBTConnection then use.
     */
    private void goConnectWithDevice(BluetoothDevice bluetoothDevice) {
        try {
            mBTDeviceBonding = null;
            mBTDevice = bluetoothDevice;
            if (mBTDevice != null) {
                mBluetoothConnection = new BluetoothConnectionService(MeasureRunActivity.this);
                tvDeviceConnected.setText("Thiết bị: " + mBTDevice.getName());
                // Below API 23 the device is recorded and labelled, but no connection is started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startConnection();
                }
            } else {
                tvDeviceConnected.setText("Thiết bị: ~");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void goMeasure() {
        try {
            byte[] bytes = "start measure".getBytes(Charset.defaultCharset());
            // The state becomes 2 even when no connection exists, so onClick and onStop will treat
            // the session as measuring.
            StatusAction = 2;
            btnStart.setText("Dừng đo");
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

    /**
     * Repeats the name check because bond broadcasts can hand over any device. It caches the
     * address before connecting, so the next findDevices tries this device first. It also marks
     * the device as connecting, which blocks further searches.
     */
    public void startConnection() {
        try {
            if (mBTDevice != null) {
                if (mBTDevice.getName() != null && mBTDevice.getName().toLowerCase().contains(Utils.getBPDevice(this).toLowerCase())) {
                    mBTDeviceConnecting = mBTDevice;
                    PreferenceUtility.writeString(this, "KEY_CACHE_DEVICE_CONNECT", mBTDevice.getAddress());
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
     * mBluetoothConnection must already exist; goConnectWithDevice creates it before calling
     * startConnection.
     */
    public void startBTConnection(BluetoothDevice device, UUID uuid) {
        try {
            mBluetoothConnection.startClient(device, uuid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static final UUID MY_UUID_INSECURE =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Handles ACTION_FOUND broadcasts, which are registered only below API 28. Matching devices
     * are collected and a single check is scheduled 5 s after the latest find.
     */
    private final BroadcastReceiver mBroadcastReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (registReceiversType == 0) {
                    return;
                }
                final String action = intent.getAction();

                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // bỏ qua các thiết bị không được dò tìm
                    if (device == null || device.getName() == null || !device.getName().toLowerCase().contains(Utils.getBPDevice(MeasureRunActivity.this).toLowerCase())) {
                        return;
                    }
                    //dò tìm xong
                    DISCOVERY_COUNTER = 3;
                    // BluetoothDevice equality compares addresses, so a device reported twice is
                    // stored once.
                    if (!mBTDevices.contains(device)) {
                        mBTDevices.add(device);
                    }
                    // Cancelling the earlier post debounces the check. With finds at 0 s and 3 s,
                    // checkConnectDevice runs once at 8 s.
                    if (handler != null && runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    runnable = new Runnable() {
                        public void run() {
                            checkConnectDevice();
                        }
                    };
                    handler = new Handler();
                    handler.postDelayed(runnable, DELAY_5s);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private final BroadcastReceiver mBroadcastReceiver5 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (registReceiversType == 0) {
                    return;
                }
                final String action = intent.getAction();

                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    if (mBTDevice == null) {
                        if (DISCOVERY_COUNTER == 2) {
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(MeasureRunActivity.this, 3);
                            } else {
                                builder = new AlertDialog.Builder(MeasureRunActivity.this, R.style.DialogTheme);
                            }
                            builder.setTitle("Đo huyết áp")
                                    .setMessage("Không tìm thấy thiết bị đo huyết áp. Quý khách vui lòng kiểm tra thiết bị đo và đặt điện thoại gần thiết bị đo trong phạm vi 1m!")
                                    .setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        } else if (DISCOVERY_COUNTER == 1) {
                            DISCOVERY_COUNTER = 2;
                        }
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    if (DISCOVERY_COUNTER == 1) {
                        Toast.makeText(MeasureRunActivity.this, "Đang tìm kiếm thiết bị đo huyết áp", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Only shows a list when there are at least two candidates and the API level is above 18. The
     * item position indexes mBTDevices in the same order as the names.
     */
    public void showDialogSelectDevice() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (mBTDevices.size() > 1) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(MeasureRunActivity.this);
                    String[] lDeviceNames = new String[mBTDevices.size()];
                    for (int i = 0; i < mBTDevices.size(); i++) {
                        lDeviceNames[i] = mBTDevices.get(i).getName();
                    }
                    builder.setTitle(R.string.text_select_device);
                    builder.setItems(lDeviceNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int pos) {
                            mBTDevice = mBTDevices.get(pos);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                connectDevive();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On API 26 and up, and for any device that fails checkDevicePaired, this only requests a
     * bond. The connection then starts when mBroadcastReceiver4 sees BOND_BONDED.
     */
    private void connectDevive() {
        try {
            if (mBTDevice != null) {
                if (checkDevicePaired(mBTDevice) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    goConnectWithDevice(mBTDevice);
                } else {
                    mBTDevice.createBond();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows bond changes for any device while bond broadcasts are not disabled by the settings
     * path.
     */
    private final BroadcastReceiver mBroadcastReceiver4 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (registReceiversType == 0) {
                    return;
                }
                final String action = intent.getAction();

                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    if (showBluetoothSetting == 0) {
                        BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        ACTION_BOND_STATE_DEVICE = mDevice.getBondState();
                        // A device that reaches BOND_BONDED is connected at once. startConnection
                        // then rejects it with a toast if its name does not match.
                        if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            Log.d("MeasureRunActivity", "BroadcastReceiver: BOND_BONDED.");
                            goConnectWithDevice(mDevice);

                        }
                        if (mDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                            Log.d("MeasureRunActivity", "BroadcastReceiver: BOND_BONDING.");
                            mBTDeviceBonding = mDevice;
                        }
                        if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                            Log.d("MeasureRunActivity", "BroadcastReceiver: BOND_NONE.");
                            mBTDeviceBonding = null;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Runs from the debounced post in mBroadcastReceiver3, which only schedules it after adding a
     * device, so the list is never empty here. With two or more devices, the cached one is tried
     * before the selection dialog.
     */
    private void checkConnectDevice() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (mBTDevices.size() > 1) {
                    if (!checkDeviceLastConnect(mBTDevices)) {
                        showDialogSelectDevice();
                    }
                } else {
                    mBTDevice = mBTDevices.get(0);
                    connectDevive();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registReceivers() {
        try {
            // The flag is raised before registering so the first broadcast is not dropped by the
            // receivers' early return.
            registReceiversType = 1;
            if (mMessageReceiver != null) {
                IntentFilter filter2 = new IntentFilter("com.android.activity.SEND_DATA");
                // Registered as not exported, so only broadcasts sent from inside the app reach
                // the message receiver.
                ContextCompat.registerReceiver(this, mMessageReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);
            }

            if (mBroadcastReceiver4 != null) {
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                registerReceiver(mBroadcastReceiver4, filter);
            }
            // The found-device receiver is only used below API 28. From API 26 the chooser path in
            // findDevices does the searching.
            if (Build.VERSION.SDK_INT < 28) {
                if (mBroadcastReceiver3 != null) {
                    IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    registerReceiver(mBroadcastReceiver3, discoverDevicesIntent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lowering the flag first makes any broadcast still being delivered return early. When this
     * runs a second time, the IllegalArgumentException from unregistering an unregistered receiver
     * is caught below.
     */
    private void unregistReceivers() {
        try {
            registReceiversType = 0;
            // mBroadcastReceiver3 is only registered below API 28
            if (Build.VERSION.SDK_INT < 28 && mBroadcastReceiver3 != null) {
                unregisterReceiver(mBroadcastReceiver3);
            }
            if (mBroadcastReceiver4 != null) {
                unregisterReceiver(mBroadcastReceiver4);
            }
            if (mMessageReceiver != null) {
                unregisterReceiver(mMessageReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles app broadcasts that report connection results and measurement data. A REQUEST extra
     * means an attempt ended; otherwise MeasureResult carries either a text status or a hex
     * string.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (registReceiversType == 0) {
                    return;
                }
                if (intent.hasExtra("REQUEST")) {
                    // The Bluetooth discovery-finished action string is reused here as the REQUEST
                    // value for an ended attempt.
                    if (intent.getStringExtra("REQUEST").equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                        // A failed device is excluded and the search repeats. For example, with
                        // bonded A (cached) and B: A fails, so A is excluded, the cache lookup
                        // misses, and on API 23 to 25 only B is left and gets connected.
                        if (mBTDeviceConnecting != null) {
                            mBTDeviceNotConnects.add(mBTDeviceConnecting);
                            mBTDeviceConnecting = null;
                            findDevices();
                        } else {
                            // The not-found dialog appears only once, and only when there are no
                            // candidates and no bond is in progress.
                            if (!isShowDialog && mBTDevices.size() == 0 && mBTDeviceBonding == null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builderNotFindDevice = new AlertDialog.Builder(MeasureRunActivity.this, 3);
                                } else {
                                    builderNotFindDevice = new AlertDialog.Builder(MeasureRunActivity.this, R.style.DialogTheme);
                                }
                                builderNotFindDevice.setTitle("Đo huyết áp")
                                        .setMessage("Không tìm thấy thiết bị đo huyết áp. Quý khách vui lòng kiểm tra thiết bị đo và đặt điện thoại gần thiết bị đo trong phạm vi 1m!")
                                        .setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                isShowDialog = false;
                                                dialog.dismiss();
                                                // Receivers are dropped before finish so no further
                                                // broadcast reaches this closing screen.
                                                unregistReceivers();
                                                finish();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                                isShowDialog = true;
                            }
                        }
                    }
                } else {
                    String message = intent.getStringExtra("MeasureResult");
                    Log.e("receiver", "Got message: " + message);
                    if (message.contains("Đã kết nối")) {
                        Toast.makeText(MeasureRunActivity.this, message, Toast.LENGTH_LONG).show();
                        if (intent.hasExtra("BPDeviceName")) {
                            BPDeviceName = intent.getStringExtra("BPDeviceName");
                        }

                        //goi ham do khi bat dau
                        goMeasure();

                    } else if (message.contains("ERROR")) {
                        Toast.makeText(MeasureRunActivity.this, message, Toast.LENGTH_SHORT).show();
                        // State 3 stops later stop-writes. Emptying the list makes the next
                        // startDiscovery search again instead of resending the start command.
                        StatusAction = 3;
                        btnStart.setText("Đóng");
                        mBTDevices = new ArrayList<>();
                    } else if (message.startsWith("AA800208")) {
                        // Only messages longer than 26 characters are parsed. The value at index
                        // 10 of the decoded prefix becomes the progress text.
                        if (message.length() > 26) {
                            byte[] objMeasureProgress = Utils.hexStringToByteArray(message.substring(0, 25));
                            tvValueMeausure.setText(Integer.toString(Utils.unsignedByteToInt(objMeasureProgress[10])));
                        }
                    } else if (message.startsWith("AA800203")) {
                        try {
                            // A message shorter than 39 characters makes substring throw, and the
                            // inner catch keeps the screen open. A value of 7 at index 5 closes
                            // the screen with a toast.
                            byte[] objMeasureResult = Utils.hexStringToByteArray(message.substring(0, 39));
                            if (objMeasureResult != null && objMeasureResult.length > 0) {
                                if (objMeasureResult[5] == 7) {
                                    Toast.makeText(MeasureRunActivity.this, "Không thể thực hiện đo, bạn hãy đeo lại thiết bị rồi thực hiện đo lại!", Toast.LENGTH_LONG).show();
                                    unregistReceivers();
                                    finish();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (message.startsWith("AA80020F")) {
                        // Requires more than 39 characters. Indexes 14, 16 and 18 of the decoded
                        // prefix give the high, low and pulse values.
                        if (message.length() > 39) {
                            byte[] objMeasureResult = Utils.hexStringToByteArray(message.substring(0, 39));
                            int BPHighResult, BPLowResult, HPulseResult;

                            BPHighResult = 0;
                            BPLowResult = 0;
                            HPulseResult = 0;
                            // If reading any index fails, the remaining values stay 0 and are
                            // still forwarded to the result screen.
                            try {
                                BPHighResult = Utils.unsignedByteToInt(objMeasureResult[14]);
                                BPLowResult = Utils.unsignedByteToInt(objMeasureResult[16]);
                                HPulseResult = Utils.unsignedByteToInt(objMeasureResult[18]);

                            } catch (Exception ex) {

                                Log.d("Error", "" + ex.getMessage());
                            }
                            Log.d("objMeasureResult", "BPHighResult: " + BPHighResult);
                            Log.d("objMeasureResult", "BPLowResult: " + BPLowResult);
                            Log.d("objMeasureResult", "HPulseResult: " + HPulseResult);

                            Intent intent2 = new Intent(MeasureRunActivity.this, ResultDetailActivity.class);
                            intent2.putExtra("BPHighResult", BPHighResult);
                            intent2.putExtra("BPLowResult", BPLowResult);
                            intent2.putExtra("HPulseResult", HPulseResult);
                            intent2.putExtra("From", "MeasureRunActivity");
                            // The device name comes from mBTDevice, not from BPDeviceName.
                            intent2.putExtra("BPDeviceName", mBTDevice.getName());
                            // CLEAR_TOP removes activities above an existing ResultDetailActivity,
                            // and finish closes this screen so back does not return here.
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent2);
                            finish();
                        } else {
                            Toast.makeText(MeasureRunActivity.this, "Bạn hãy kiểm tra lại thiết bị!", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up arrow in the action bar behaves the same as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int i = view.getId();
            if (i == R.id.btnStart) {
                // While measuring, the stop bytes are written first. The button always closes the
                // screen, whatever the state.
                if (StatusAction == 2) {
                    byte[] bytes = "comand".getBytes(Charset.defaultCharset());
                    if (mBTDevice != null) {
                        mBluetoothConnection.writeStop(bytes);
                    }
                }
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Clears the measuring flag, then cancels the timer, the pending discovery check and
            // the animation. It stops the connection thread before unregistering receivers, so no
            // callback touches a destroyed screen.
            PreferenceUtility.writeInteger(this, "SK24H_PATIENT_IS_MEASURING", 0);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            progressAnimator.cancel();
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
        // Marks the measurement as active again when the screen returns to the foreground.
        PreferenceUtility.writeInteger(this, "SK24H_PATIENT_IS_MEASURING", 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared whenever the screen leaves the foreground, even mid-measurement.
        PreferenceUtility.writeInteger(this, "SK24H_PATIENT_IS_MEASURING", 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen mid-measurement stops the device whenever a device was selected.
        if (mBluetoothConnection != null && StatusAction == 2) {
            byte[] bytes = "comand".getBytes(Charset.defaultCharset());
            if (mBTDevice != null) {
                mBluetoothConnection.writeStop(bytes);
            }
        }
    }
}
