/*
 * Runs one automatic blood-pressure measurement as a started Android service: it finds a measuring
 * device over Bluetooth, opens a client connection through BluetoothConnectionService and reacts
 * to messages broadcast on the SEND_DATA action. onStartCommand records the start time and arms a
 * three-minute stopSelf. Unless preferences flag a manual measurement, it calls autoMeasurement,
 * which registers four receivers and then either connects to a cached or bonded device or starts
 * discovery. Discovery and bonding receivers lead to startConnection, which caches the device
 * address for later runs. mMessageReceiver then sends the start command, follows the frames that
 * come back and, on a result frame, stores the reading in SQLite and opens the result screen.
 * mBTDevice, DISCOVERY_COUNTER and connectWithAddressLastConnected carry state across these
 * callbacks, and the no-device paths end in showNotifyNoFindDevice, which notifies and stops the
 * service.
 */
package com.evbetor.suckhoe24h.Services;

import android.app.KeyguardManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Common.SplashActivity;
import com.evbetor.suckhoe24h.Activity.Common.SucKhoe24Application;
import com.evbetor.suckhoe24h.Activity.Result.ResultDetailActivity;
import com.evbetor.suckhoe24h.Bluetooth.BluetoothConnectionService;
import com.evbetor.suckhoe24h.Receivers.NotificationUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.PressureResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.sqlite.MeasurementResultStoreSql;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MeasurementService extends Service {
    private static final String TAG = "MeasurementService";
    /**
     * Fixed UUID that startConnection passes to startBTConnection for every client connection this
     * service opens.
     */
    private static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private int ACTION_BOND_STATE_DEVICE = 0;
    private int
            heart_beat_rate = 0;
    /**
     * Name supplied with the connection status message; the result path reads the device name from
     * mBTDevice instead.
     */
    String bPDeviceName = "";
    /**
     * Devices matched during discovery, in the order found; mBroadcastReceiver3 always connects to
     * element 0, and an ERROR message resets the list to empty.
     */
    private ArrayList<BluetoothDevice> mBTDevices = new ArrayList<>();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Device currently being connected, set by goConnectWithDevice or mBroadcastReceiver3; null
     * means no candidate was found, and actionDiscoveryFinished uses that to choose between
     * retrying discovery and giving up.
     */
    private BluetoothDevice mBTDevice;
    /**
     * Becomes true on the first AA800203 frame, so that frame type reschedules the next automatic
     * measurement once, and a second such frame stops the connection.
     */
    private boolean update_next_automeasure_time = false;
    private BluetoothConnectionService mBluetoothConnection;
    /**
     * Discovery pass state: 1 on a fresh start, 2 after actionDiscoveryFinished has restarted
     * discovery once without a device, 3 once mBroadcastReceiver3 has matched a device. Example:
     * no match in two passes goes 1 -> 2 -> notification and stop.
     */
    private int DISCOVERY_COUNTER = 1;
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    KeyguardManager.KeyguardLock kl = null;
    /**
     * Set by checkHolterNight; when true, the notifications in this service are suppressed, but
     * measuring still goes ahead.
     */
    boolean holterInNight = false;
    /**
     * Set to 1 only by the pre-API-26 path that connects straight to the cached address without
     * discovery; actionDiscoveryFinished clears it and gives that case one extra discovery pass.
     */
    int connectWithAddressLastConnected = 0;
    /**
     * Pending one-second delay before actionDiscoveryFinished runs for a REQUEST message; any
     * later non-empty MeasureResult message cancels it.
     */
    CountDownTimer countDownTimer = null;

    public MeasurementService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service works only through start requests and
        // stops itself.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand : ");
        try {
            // Runs first because holterInNight decides whether the notifications below are shown;
            // an exception from it, for example during the account or Holter lookup, skips the
            // rest of this start through the catch.
            checkHolterNight();
            Calendar cal = Calendar.getInstance();
            String last_measure = format.format(cal.getTime());
            // Recorded before any Bluetooth work, so the time is stored even when the run is
            // skipped for a manual measurement or fails later.
            PreferenceUtility.writeString(this, "LAST_AUTO_MEASURE_TIME", last_measure);

            // Upper bound on the run: 180000 ms is three minutes, after which the service stops
            // itself whether or not a result has arrived.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Log.e(TAG, "MeasurementService stopSelf from Handler().postDelayed");
                    stopSelf();
                }
            }, 180000);
            // A value above zero means a manual measurement is flagged. The automatic run is then
            // skipped and only a notification is shown, outside the Holter night window, so no
            // receivers get registered on this branch.
            int is_measuring = PreferenceUtility.readInteger(this, "SK24H_PATIENT_IS_MEASURING", 0);
            if (is_measuring <= 0) {
                // Reset so that actionDiscoveryFinished starts from its first pass on each start
                // of the service.
                DISCOVERY_COUNTER = 1;
                autoMeasurement();
            } else {
                Intent resultIntent = new Intent(this, SplashActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (holterInNight == false) {
                    NotificationUtils mNotificationUtils = new NotificationUtils(this);
                    mNotificationUtils.showNotificationMessage(41091, "Sức khỏe 24h", "Phát hiện đang đo thủ công. Lượt đo tự động bị gián đoạn!", resultIntent, 3, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless a new start request arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * Compares the current time with the night window of the first active Holter record of the
     * focused account; the start is inclusive and the finish exclusive. Example: with a window
     * from 22:00 one day to 06:00 the next, 23:15 gives true and exactly 06:00 gives false. Both
     * strings carry full dates, so the window can cross midnight.
     */
    public void checkHolterNight() {
        // Cleared first so that a true value from an earlier check does not survive when no active
        // Holter exists.
        holterInNight = false;
        UserResponse mUserResponse = Utils.getAccountFocus(this);
        List<Holter> holterListLocal = HolterSql.getListActiveToSqlite(this, mUserResponse.getUserId());
        if (holterListLocal != null && holterListLocal.size() > 0) {
            Holter mHolter = holterListLocal.get(0);
            Date nightStartTime = DateTimeUtility.stringToDate(mHolter.getNightStartTime(), "dd/MM/yyyy HH:mm:ss");
            Date nightFinishTime = DateTimeUtility.stringToDate(mHolter.getNightFinishTime(), "dd/MM/yyyy HH:mm:ss");
            Calendar tmp_Calendar = Calendar.getInstance();
            if (tmp_Calendar.getTime().compareTo(nightStartTime) >= 0 && tmp_Calendar.getTime().compareTo(nightFinishTime) < 0) {
                holterInNight = true;
            }
        }
    }

    @Override
    public boolean stopService(Intent name) {
        // Releases the connection thread and the receivers before delegating to the base class.
        // Any exception, such as unregistering a receiver that was never registered, is logged and
        // skips the remaining steps in this block.
        try {
            if (mBluetoothConnection != null) {
                mBluetoothConnection.stopThread();
            }
            unregisterReceiver(mBroadcastReceiver3);
            unregisterReceiver(mBroadcastReceiver4);
            unregisterReceiver(mMessageReceiver);
            unregisterReceiver(mBroadcastReceiver5);
        } catch (Exception ex) {
            Log.d(TAG, "stopMeasure: ." + ex.getMessage());
        }
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        try {
            Log.d(TAG, "onDestroy");
            // The connection thread stops first so no more messages arrive. unregisterReceiver
            // removes every filter of a receiver, so one call covers both registrations of
            // mBroadcastReceiver5. If a receiver was never registered, as on the manual-measuring
            // branch, the call throws and the catch skips the later steps, including re-enabling
            // the keyguard.
            stopConnectBluetooth();
            unregisterReceiver(mBroadcastReceiver3);
            unregisterReceiver(mBroadcastReceiver4);
            unregisterReceiver(mMessageReceiver);
            unregisterReceiver(mBroadcastReceiver5);
            if (kl != null) {
                kl.reenableKeyguard();
            }
        } catch (Exception ex) {
            Log.d(TAG, "stopMeasure: ." + ex.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Registers the receivers, then picks a connection strategy by API level. From API 26 it
     * connects only to a cached or bonded device and gives up at once if there is none. Below 26
     * it tries the cached address and otherwise falls back to discovery, whose results arrive in
     * mBroadcastReceiver3 and mBroadcastReceiver5.
     */
    private void autoMeasurement() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            try {
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                registerReceiver(mBroadcastReceiver4, filter);
                IntentFilter filter2 = new IntentFilter("com.android.activity.SEND_DATA");
                // From API 33 a runtime receiver must declare whether it is exported, and
                // RECEIVER_NOT_EXPORTED keeps SEND_DATA within this app. Older versions instead
                // require senders to hold the package-scoped permission named here.
                if (Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(mMessageReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(mMessageReceiver, filter2, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                }
                IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                registerReceiver(mBroadcastReceiver3, discoverDevicesIntent);
                IntentFilter discoverFinishIntent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                // mBroadcastReceiver5 is registered twice, once for each discovery action, and
                // tells the two apart by the intent action.
                registerReceiver(mBroadcastReceiver5, discoverFinishIntent);
                IntentFilter discoverStartIntent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                registerReceiver(mBroadcastReceiver5, discoverStartIntent);
            } catch (Exception ex) {
                // A registration failure is only printed; the device search below still runs,
                // possibly with some receivers missing.
                ex.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= 26) {
                if (getDeviceLastConnectOrTopPaired() == false) {
                    showNotifyNoFindDevice(this);
                }
            } else {
                String deviceAddressConnectLastEnd = PreferenceUtility.readString(this, "KEY_CACHE_DEVICE_CONNECT", "");
                boolean isExistDevice = false;
                if (deviceAddressConnectLastEnd.isEmpty() == false) {
                    BluetoothDevice device = getBluetoothDeviceRBP(deviceAddressConnectLastEnd);
                    if (device != null) {
                        Log.e(TAG, "deviceAddressConnectLastEnd:" + device.getName() + " - " + device.getAddress());
                        // Marks this as a direct connect to the cached address, so a later
                        // discovery-finished event triggers one extra discovery pass.
                        connectWithAddressLastConnected = 1;
                        isExistDevice = true;
                        goConnectWithDevice(device);
                    }
                }
                if (isExistDevice == false) {
                    // Cancelling first restarts any discovery already in progress, so this run
                    // gets a full pass of ACTION_FOUND events.
                    if (mBluetoothAdapter.isDiscovering()) {
                        mBluetoothAdapter.cancelDiscovery();
                    }
                    mBluetoothAdapter.startDiscovery();
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "Discover error : " + ex.getMessage());
        }
    }

    /**
     * Chooses the device to connect to on API 26 and above. It takes the bonded device whose
     * address equals the cached KEY_CACHE_DEVICE_CONNECT, otherwise the first bonded device whose
     * name contains the configured blood-pressure device name. It returns false only when neither
     * exists or an exception occurs, which makes the caller show the not-found notification; this
     * path does not start discovery.
     */
    private boolean getDeviceLastConnectOrTopPaired() {
        try {
            ArrayList<BluetoothDevice> bluetoothDevices = getBluetoothDeviceRBPs();
            String deviceAddressConnectLastEnd = PreferenceUtility.readString(this, "KEY_CACHE_DEVICE_CONNECT", "");
            BluetoothDevice deviceConnectLastEnd = null;
            if (deviceAddressConnectLastEnd.isEmpty() == false) {
                deviceConnectLastEnd = getBluetoothDeviceRBP(deviceAddressConnectLastEnd);
            }
            if (deviceConnectLastEnd == null && bluetoothDevices.size() > 0) {
                // The iteration order of getBondedDevices decides which matching device counts as
                // first when several are paired.
                deviceConnectLastEnd = bluetoothDevices.get(0);
            }
            if (deviceConnectLastEnd != null) {
                goConnectWithDevice(deviceConnectLastEnd);
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private void goConnectWithDevice(BluetoothDevice bluetoothDevice) {
        try {
            // mBTDevice is set even below API 23, but the connection is opened only from API 23
            // (M); startConnection rereads mBTDevice, so it must be assigned first.
            mBTDevice = bluetoothDevice;
            if (mBTDevice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startConnection();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Matches each bonded device name against Utils.getBPDevice as a case-insensitive substring
     * and skips devices with a null name. Example: a configured name of "bp" matches a device
     * called "Arm-BP-01". On an exception it returns whatever it has collected so far, possibly an
     * empty list.
     */
    private ArrayList<BluetoothDevice> getBluetoothDeviceRBPs() {
        ArrayList<BluetoothDevice> retVals = new ArrayList<>();
        try {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName() != null) {
                        if ((device.getName().toLowerCase().contains(Utils.getBPDevice(this).toLowerCase()))) {
                            retVals.add(device);
                        }
                    }
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return retVals;
    }

    /**
     * Exact, case-sensitive address lookup among bonded devices only; it returns null for an
     * unbonded address, an empty set or any exception.
     */
    private BluetoothDevice getBluetoothDeviceRBP(String address) {
        try {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (address.equals(device.getAddress())) {
                        return device;
                    }
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reacts to the bonding that createBond in mBroadcastReceiver3 starts. Once the device being
     * connected, matched by address, reports BOND_BONDED, the connection is opened again through
     * goConnectWithDevice, which replaces any earlier client thread.
     */
    private final BroadcastReceiver mBroadcastReceiver4 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    //3 cases:
                    //case1: bonded already
                    ACTION_BOND_STATE_DEVICE = mDevice.getBondState();

                    // The address comparison ignores bond events for any other device being paired
                    // at the same time.
                    if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED && mBTDevice != null && mDevice.getAddress().equals(mBTDevice.getAddress())) {
                        goConnectWithDevice(mDevice);
                    }
                    //case2: creating a bond
                    if (mDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                    }
                    //case3: breaking a bond
                    if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        Log.d(TAG, "BroadcastReceiver: BOND_NONE.");
                    }
                }
            }
            catch(Exception ex){
                Log.d(TAG, "error mBroadcastReceiver4: " + ex.getMessage());
            }
        }
    };

    /**
     * Handles SEND_DATA broadcasts. A non-empty MeasureResult extra is either a status text or a
     * hex frame, told apart by its prefix. Without it, a REQUEST extra equal to the
     * discovery-finished action schedules actionDiscoveryFinished after one second.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("MeasureResult");
                Log.d("receiver", "Got message: " + message);
                if (message != null && message.isEmpty() == false) {

                    // Any real message cancels a pending discovery-finished check, so a device
                    // that answers within that second is not treated as missing.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // A message with this status text keeps the supplied device name and sends the
                    // start command right away.
                    if (message.contains("Đã kết nối")) {
                        if (intent.hasExtra("BPDeviceName")) {
                            bPDeviceName = intent.getStringExtra("BPDeviceName");
                        }
                        meaSure();
                    } else if (message.contains("ERROR")) {
                        // An error drops the candidate list and stops the connection thread; the
                        // service then stays until its three-minute stop.
                        mBTDevices = new ArrayList<>();
                        Log.e(TAG, "Stop ERROR");
                        stopConnectBluetooth();
                    } else if (message.startsWith("AA800208")) {
                        // Progress frame: the first 25 hex characters are converted to bytes and
                        // byte 10 is kept as heart_beat_rate; frames of 26 characters or fewer are
                        // ignored.
                        if (message.length() > 26) {
                            byte[] objMeasureProgress = Utils.hexStringToByteArray(message.substring(0, 25));
                            heart_beat_rate = Utils.unsignedByteToInt(objMeasureProgress[10]);
                        }
                    } else if (message.startsWith("AA800203")) {
                        if (update_next_automeasure_time == false) {
                            // Example: with "minute" set to 30 and the frame arriving at 14:05:00,
                            // NEXT_AUTO_MEASURE_TIME becomes 14:35:00 of the same day in
                            // dd/MM/yyyy HH:mm:ss; a missing preference gives 0, which stores the
                            // current time.
                            int interval = PreferenceUtility.readInteger(context, "minute", 0);
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.MINUTE, interval);
                            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            String nextTimeString = format.format(cal.getTime());
                            Log.e("RESET NEXT TIME", nextTimeString);
                            PreferenceUtility.writeString(context, "NEXT_AUTO_MEASURE_TIME", nextTimeString);
                            update_next_automeasure_time = true;
                        } else {
                            // A second frame of this type ends the connection, because the next
                            // time has already been written.
                            Log.e(TAG, "Stop AA800203");
                            stopConnectBluetooth();
                        }
                    } else if (message.startsWith("AA80020F")) {
                        // Result frame: the first 39 hex characters become bytes, and bytes 14, 16
                        // and 18 are read as systolic, diastolic and pulse. If reading them fails,
                        // the values stay 0 and saveMeasurementResult then skips storing the
                        // record.
                        if (message.length() > 39) {
                            byte[] objMeasureResult = Utils.hexStringToByteArray(message.substring(0, 39));
                            int BPHighResult = 0;
                            int BPLowResult = 0;
                            int HPulseResult = 0;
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
                            Intent intent2 = new Intent(context, ResultDetailActivity.class);
                            intent2.putExtra("BPHighResult", BPHighResult);
                            intent2.putExtra("BPLowResult", BPLowResult);
                            intent2.putExtra("HPulseResult", HPulseResult);
                            intent2.putExtra("From", "MeasurementService");
                            // mBTDevice must be set and have a non-null name here; otherwise the
                            // exception lands in the outer catch, and neither the record nor the
                            // result screen follows.
                            intent2.putExtra("BPDeviceName", mBTDevice.getName().toString());
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Decides how the result screen is launched below; it is true only for
                            // the four manufacturer names listed, compared case-insensitively.
                            boolean chinese_phone = false;

                            try {
                                String manufacturer = Build.MANUFACTURER.toLowerCase();
                                if ("xiaomi".equalsIgnoreCase(manufacturer) || "oppo".equalsIgnoreCase(manufacturer) || "vivo".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(manufacturer)) {
                                    chinese_phone = true;
                                }
                            } catch (Exception exception) {

                            }

                            try {

                                // Builds the stored record from the current time, the three
                                // readings, the device name, the phone model, the focused account
                                // as both measurer and patient, and the first active Holter if
                                // there is one. Failures here are printed and do not stop the
                                // result screen from opening.
                                Calendar cal = Calendar.getInstance();
                                UserResponse fUserResponse = Utils.getAccountFocus(context);
                                MeasurementResultStore viewMeasurementResultStore = new MeasurementResultStore();
                                viewMeasurementResultStore.setMeasureTime(DateTimeUtility.getDateTimeString(cal.getTime(), "dd/MM/yyyy HH:mm:ss"));
                                viewMeasurementResultStore.setBPSystolic(BPHighResult);
                                viewMeasurementResultStore.setBPDiastolic(BPLowResult);
                                viewMeasurementResultStore.setPulseRate(HPulseResult);
                                viewMeasurementResultStore.setBPDeviceId(mBTDevice.getName().toString());
                                viewMeasurementResultStore.setDeviceModel(Build.MODEL);
                                viewMeasurementResultStore.setUserMeasureId(fUserResponse.getUserId());
                                viewMeasurementResultStore.setUserPatientId(fUserResponse.getUserId());
                                List<Holter> holterListLocal = HolterSql.getListActiveToSqlite(context, fUserResponse.getUserId());
                                if (holterListLocal != null && holterListLocal.size() > 0) {
                                    Holter mHolter = holterListLocal.get(0);
                                    viewMeasurementResultStore.setHolterId(mHolter.getHolterId());
                                    viewMeasurementResultStore.setHolterClientId(mHolter.getClientId());
                                }
                                // Pressure classification uses type id 1 against the list cached
                                // by the application; when no class matches, the record is saved
                                // without a pressure result id.
                                int prTypeId = 1;
                                PressureResult pressureResult = Utils.getPressureResultByData(SucKhoe24Application.getPressureResults(), viewMeasurementResultStore.getBPSystolic(), viewMeasurementResultStore.getBPDiastolic(), prTypeId);
                                if (pressureResult != null) {
                                    viewMeasurementResultStore.setPressureResultId(pressureResult.getPressureResultId());
                                }
                                // Flags the record as taken by this automatic service.
                                viewMeasurementResultStore.setIsAutoMeasure(1);
                                Log.e("L M F", new Gson().toJson(viewMeasurementResultStore));
                                saveMeasurementResult(viewMeasurementResultStore);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // On the listed manufacturers the launch is first tried with CLEAR_TOP
                            // only. Starting an activity from a service context without NEW_TASK
                            // throws, and the catch then retries with NEW_TASK and CLEAR_TASK.
                            // Other phones go straight to the NEW_TASK launch.
                            if (chinese_phone) {
                                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    startActivity(intent2);
                                } catch (Exception e) {
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent2);
                                }
                            } else {
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent2);
                            }
                            // Stops the service right after a result, ending the run before the
                            // three-minute timer; onDestroy then stops the connection and
                            // unregisters the receivers.
                            stopSelf();
                        } else {
                            // Result-prefix frames of 39 characters or fewer are only logged, and
                            // the run continues.
                            Log.d("objMeasureResult1", "Other: " + message);
                            Log.e(TAG, "Stop");
                        }
                    } else {
                        Log.d("objMeasureResult", "Other: " + message);
                    }
                } else {
                    // Path for broadcasts that carry no measurement text.
                    String message1 = intent.getStringExtra("REQUEST");
                    if (message1 != null && message1.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        // With a total of 1000 ms and an interval of 5000 ms, onFinish runs about
                        // one second after start; replacing any earlier timer keeps at most one
                        // check pending.
                        countDownTimer = new CountDownTimer(1000, 5000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                actionDiscoveryFinished(context);
                            }
                        }.start();
                    }
                }
            }
            catch(Exception ex){
                Log.d(TAG, "error mMessageReceiver: " + ex.getMessage());
            }
        }
    };

    /**
     * Picks devices from discovery. A match on the cached address or on the configured name stops
     * discovery and starts bonding and connecting, and DISCOVERY_COUNTER = 3 marks that a match
     * was seen.
     */
    private BroadcastReceiver mBroadcastReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();

                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        String deviceAddressConnectLastEnd = PreferenceUtility.readString(MeasurementService.this, "KEY_CACHE_DEVICE_CONNECT", "");
                        Log.d(TAG, "onReceive: ACTION FOUND." + device.getName() + " - " + device.getAddress() + "- " + deviceAddressConnectLastEnd);
                        if ((deviceAddressConnectLastEnd.isEmpty() == false && device.getAddress().equals(deviceAddressConnectLastEnd)) || (device.getName() != null && device.getName().toLowerCase().contains(Utils.getBPDevice(MeasurementService.this).toLowerCase()))) {
                            DISCOVERY_COUNTER = 3;
                            // The same device can be reported more than once during a pass; the
                            // contains check keeps it listed once.
                            if (!mBTDevices.contains(device)) {
                                mBTDevices.add(device);
                            }

                            try {
                                // Discovery is cancelled before connecting, because a running
                                // discovery is known to slow Bluetooth connections.
                                mBluetoothAdapter.cancelDiscovery();
                            } catch (Exception ex) {

                                ex.printStackTrace();
                            }

                            try {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {

                                    // Always uses the first matched device, which is not
                                    // necessarily the one just reported. createBond starts
                                    // pairing, and startConnection caches the address and opens
                                    // the client without waiting for the bond.
                                    mBTDevice = mBTDevices.get(0);
                                    Log.d(TAG, "Trying to pair with " + mBTDevice.getName());
                                    mBTDevice.createBond();
                                    startConnection();
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "onItemClick error : " + ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            catch(Exception ex){
                Log.d(TAG, "error mBroadcastReceiver3: " + ex.getMessage());
            }
        }
    };

    /**
     * Only the discovery-finished action does anything here; the started action is received and
     * ignored.
     */
    private final BroadcastReceiver mBroadcastReceiver5 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    actionDiscoveryFinished(context);
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Writes the record to SQLite only when systolic is above zero, so a frame whose values could
     * not be read is not stored; insert failures are printed and swallowed.
     */
    private void saveMeasurementResult(MeasurementResultStore measurementResultStore) {
        try {
            if (measurementResultStore != null && measurementResultStore.getBPSystolic() > 0) {
                Log.e("S M F", measurementResultStore.getUserPatientId() + " : " + measurementResultStore.getBPSystolic());
                MeasurementResultStoreSql.insert(measurementResultStore, this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides the next step when a discovery pass ends. With no device chosen, the first pass
     * triggers one more discovery and the second gives up with a notification. After a direct
     * cached-address connect below API 26, discovery runs once more and the flag is cleared, so
     * the next finish gives up. Any other case gives up.
     */
    private void actionDiscoveryFinished(Context context) {
        try {
            Log.e(TAG, "finish discovering");
            if (mBTDevice == null) {
                Log.e(TAG, "mBTDevice == null | DISCOVERY_COUNTER:" + DISCOVERY_COUNTER);
                // Only counters 1 and 2 act here; with 3, set when discovery matched a device, the
                // service waits for the three-minute stop.
                if (DISCOVERY_COUNTER == 2) {
                    showNotifyNoFindDevice(context);
                } else if (DISCOVERY_COUNTER == 1) {
                    DISCOVERY_COUNTER = 2;
                    unlockScreen();
                    mBluetoothAdapter.startDiscovery();
                }
            } else if (connectWithAddressLastConnected == 1) {
                connectWithAddressLastConnected = 0;
                Log.e(TAG, "mBTDevice = " + mBTDevice.getAddress() + " | connectWithAddressLastConnected:" + connectWithAddressLastConnected);
                try {
                    // From API 26 the run does not rely on discovery, so it gives up at once.
                    if (Build.VERSION.SDK_INT < 26) {
                        if (mBluetoothAdapter.isDiscovering()) {
                            mBluetoothAdapter.cancelDiscovery();
                        }
                        mBluetoothAdapter.startDiscovery();
                    } else {
                        showNotifyNoFindDevice(context);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showNotifyNoFindDevice(context);
                }
            } else {
                showNotifyNoFindDevice(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showNotifyNoFindDevice(Context context) {
        // Shows the not-found notification unless the Holter night window is active, then stops
        // the service; stopSelf sits in the same try, so it is skipped only if something before it
        // throws.
        try {
            Intent resultIntent = new Intent(context, SplashActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (holterInNight == false) {
                NotificationUtils mNotificationUtils = new NotificationUtils(context);
                mNotificationUtils.showNotificationMessage(41091, "Sức khỏe 24h", "Không tìm thấy thiết bị đo huyết áp. Quý khách vui lòng kiểm tra thiết bị đo và đặt điện thoại gần thiết bị đo trong phạm vi 1m!", resultIntent, 3, "");
            }
            stopSelf();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unlockScreen() {

    }

    private void meaSure() {

        // Sends the text "start measure", encoded with the platform default charset, over the open
        // connection; with no connection the request is only logged.
        try {
            final String text = "start measure";
            byte[] bytes = text.getBytes(Charset.defaultCharset());
            if (mBluetoothConnection == null) {
                Log.d(TAG, "mBluetoothConnection: null.");
            } else {
                mBluetoothConnection.write(bytes);
            }
        } catch (Exception ex) {
            Log.e(TAG, "error meaSure: " + ex.getMessage());
        }
    }

    //create method for starting connection
    public void startConnection() {
        try {
            // Caching the address before connecting makes the next run try this device first, both
            // in getDeviceLastConnectOrTopPaired and in the discovery match. mBTDevice must be
            // non-null; otherwise the exception is logged and nothing connects.
            PreferenceUtility.writeString(this, "KEY_CACHE_DEVICE_CONNECT", mBTDevice.getAddress());
            Log.e(TAG, new Gson().toJson(mBTDevice));
            startBTConnection(mBTDevice, MY_UUID_INSECURE);
        } catch (Exception ex) {
            Log.e(TAG, "error startConnection: " + ex.getMessage());
        }
    }

    /**
     * starts the Bluetooth client connection to the device
     */
    public void startBTConnection(BluetoothDevice device, UUID uuid) {
        try {
            // Stopping the previous client first keeps one connection thread per service, so
            // repeated calls, such as the one after bonding, replace a connection rather than add
            // one.
            if (mBluetoothConnection != null) {
                mBluetoothConnection.stopThread();
            }
            mBluetoothConnection = new BluetoothConnectionService(getApplicationContext());
            mBluetoothConnection.startClient(device, uuid);
        } catch (Exception ex) {
            Log.e(TAG, "error startBTConnection: " + ex.getMessage());
        }
    }

    public void stopConnectBluetooth() {
        // Stops the connection thread but keeps the object; a later startBTConnection stops it
        // again and creates a fresh one.
        try {
            Log.d(TAG, "stopConnectBluetooth");
            if (mBluetoothConnection != null) {
                Log.d(TAG, "mBluetoothConnection.stopThread()");
                mBluetoothConnection.stopThread();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
}
