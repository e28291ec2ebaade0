/*
 * Runs one doctor–patient chat screen: it loads message history page by page through REST tasks,
 * posts new messages through an add task, and receives live messages and typing notices over MQTT.
 * onCreate reads the conversation (MyDoctor JSON) and the chatting user from the intent, then
 * refreshView loads page 1 into the RecyclerView adapter. onResume starts a polling timer that
 * connects and subscribes the MQTT client and stops itself once subscribed; a lost connection
 * restarts it, and onStop and onBackPressed disconnect. History pages, sent messages and MQTT
 * payloads are merged into the adapter's list and sorted before each redraw. The connecting,
 * subscriping, subscrip, typing and sending flags keep overlapping asynchronous callbacks from
 * repeating work.
 */
package com.evbetor.suckhoe24h;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Adapters.EndlessRecyclerOnScrollListener;
import com.evbetor.suckhoe24h.Adapters.UserChatMessageAdapter;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.AddChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatMessageByDoctorPatient;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UpdateChatMessageStatus;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.UserResponseSql;
import com.evbetor.suckhoe24lib.tasks.AddChatMessageTask;
import com.evbetor.suckhoe24lib.tasks.GetChatMessagesByDoctorPatientTask;
import com.evbetor.suckhoe24lib.tasks.GetProfileTask;
import com.evbetor.suckhoe24lib.tasks.UpdateChatMessageStatusTask;
import com.evbetor.suckhoe24lib.utils.MessageEventBus;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomChatActivity extends AppCompatActivity implements UserChatMessageAdapter.UserChatMessageAdapterOnClickHandler, View.OnClickListener {

    /**
     * Random per-instance suffix for the MQTT client id, generated in onCreate, so two open
     * screens for the same conversation never share a client id.
     */
    private String deviceId;
    /**
     * Conversation being shown, parsed from the "MyDoctor" extra; getDoctorPatient() identifies
     * the conversation and picks the MQTT topic, getUserId() is the other party.
     */
    private MyDoctor mMyDoctor;
    /**
     * Profile of the chatting user; it starts as the focused account and may be replaced
     * asynchronously by getUserServer or getUserLocal.
     */
    private UserResponse mUserResponse;
    private RecyclerView rvUserChatMessage;
    private SwipeRefreshLayout swipeRefreshListUserChatMessage;
    private UserChatMessageAdapter userChatMessageAdapter;


    private RelativeLayout rlAreaEditorNewMsg;
    private ImageButton back_title;
    private TextView toolbar_title;
    private LinearLayout llMsgNotifyActivity;
    private TextView tvMsgNotifyActivity;
    private Button btnRefreshNotifyActivity;

    private EditText etMessageEditor;
    private ImageButton btnSendMessage;

    /*---------------------------------Chat -----------------------------------------*/
    private int userId;
    MqttAndroidClient mqttAndroidClient;
    /**
     * Broker address used for every MqttAndroidClient created in mqttConnect.
     */
    final String serverUri = "tcp://mqtt.chat.example:1883";
    /**
     * Prefix only; mqttConnect appends the conversation id, and the broker client id is this value
     * plus "/" plus deviceId.
     */
    String clientId = "suckhoe24_doctorpatient_";
    /**
     * Rebuilt in mqttConnect from the full clientId; pushMessage builds the same topic string, so
     * every device in one conversation publishes to and listens on one shared topic.
     */
    String subscriptionTopic = "$client/" + clientId;
    /**
     * True from the start of a connect attempt until connectComplete, onSuccess, onFailure or
     * connectionLost; mqttConnect refuses to start a second attempt meanwhile.
     */
    boolean connecting = false;
    /**
     * Marks a subscribe request in flight, so polling ticks don't send a second one before the
     * first answers.
     */
    boolean subscriping = false;
    /**
     * True only after a successful subscribe; pushMessage publishes only while it is set, and
     * connectionLost, onStop and subscribe failure clear it.
     */
    boolean subscrip = false;
    /**
     * Set when a typing notice is published and cleared 15 seconds later or when a message is
     * sent, so at most one notice goes out per 15-second window of typing.
     */
    boolean typing = false;


    /**
     * Remembers that the connection banner is showing an offline notice, so the connect and
     * subscribe callbacks know to restyle it and later hide it.
     */
    private boolean noInternet = false;
    /**
     * Id of the user sending from this screen; defaults to the focused account and can be
     * overridden by the "UserFocusChat" extra. Messages whose sender equals it are treated as own
     * messages.
     */
    private int UserIdFocusChat = 0;
    /**
     * Last history page requested; the swipe refresh raises it by one per pull while fewer
     * messages are shown than the server reports.
     */
    private int pageIndexCurr = 1;
    /**
     * Total message count reported by the last successful history response; 0 until one arrives,
     * which makes a pull reload page 1.
     */
    private int rowsCounterMsg = 0;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Launch source; "Notification" makes the back button restart the app at the splash screen
     * instead of going back.
     */
    private String FromExtra = "NotifyActivity";

    /**
     * Set by AddChatMessageTask before the request and cleared when its result arrives;
     * sentMessage ignores new sends while it is set.
     */
    private boolean sending = false;

    /**
     * Created on the main thread, so Runnables posted from the Timer thread touch views on the UI
     * thread.
     */
    final Handler handler = new Handler();
    Timer timer;
    TimerTask mTimerTask;
    /**
     * Set when the client is disconnected in onStop or onBackPressed; doTimerTask's delayed start
     * skips scheduling while it is true, and onResume clears it.
     */
    boolean disconnect_onstop = false;
    /**
     * Kept in a field so the anonymous onLoadMore can reach the listener and reset its loading
     * flag.
     */
    private EndlessRecyclerOnScrollListener mScrollListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_chat);

        // Registration requires the @Subscribe method onMessageEvent to exist; onDestroy
        // unregisters.
        this.eventBus.register(this);

        this.deviceId = UUID.randomUUID().toString();
        Intent intent = getIntent();
        if (intent.hasExtra("MyDoctor")) {
            String myDoctorJson = intent.getStringExtra("MyDoctor");
            if (myDoctorJson != null && myDoctorJson.length() > 0) {
                // Stays null when the extra is missing or empty, which makes refreshView show the
                // not-found notice and hide the editor and list.
                this.mMyDoctor = new Gson().fromJson(myDoctorJson, MyDoctor.class);
            }
        }
        if (intent.hasExtra("From")) {
            this.FromExtra = intent.getStringExtra("From");
        }

        this.mUserResponse = Utils.getAccountFocus(this);
        // Both the sending user and the profile default to the focused account; an extra for
        // another user replaces the id here and the profile later.
        this.UserIdFocusChat = this.mUserResponse.getUserId();
        if (intent.hasExtra("UserFocusChat")) {
            this.UserIdFocusChat = intent.getIntExtra("UserFocusChat", this.mUserResponse.getUserId());
        }
        // A different focused user needs its own profile; getUserServer replaces mUserResponse
        // after its request finishes, so code running before that still sees the account's
        // profile.
        if (this.UserIdFocusChat != this.mUserResponse.getUserId()) {
            // Fetches the profile of userId from the server when a network is available; on a null
            // result or no network it falls back to the locally stored copy. Ids of 0 or below are
            // ignored.
            getUserServer(this.UserIdFocusChat);
        }

        initUI();

        initOnListenView();

        // Views must be bound by initUI before refreshView and the listeners touch them.
        refreshView();
    }

    private void getUserServer(int userId) {
        if (userId > 0) {
            if (Utils.checkNetworkEnable(this)) {
                UserProfile userProfile = new UserProfile();
                userProfile.setUserId(userId);
                new GetProfileTask(this, userProfile) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<UserResponse> result) {
                        super.taskPostExcute(result);
                        if (result != null && result.getData() != null) {
                            mUserResponse = result.getData();
                        } else {
                            getUserLocal(userId);
                        }
                    }
                }.execute();
            } else {
                getUserLocal(userId);
            }
        }
    }

    /**
     * Loads the profile from the local SQLite table; ids of 0 or below leave mUserResponse
     * unchanged.
     */
    private void getUserLocal(int userId) {
        if (userId > 0) {
            this.mUserResponse = UserResponseSql.getUser(this, userId);
        }
    }

    /**
     * Shows the chat when the conversation has a user id or a conversation id above 0, loads page
     * 1 and records the chat in preferences; otherwise shows a notice banner and hides both the
     * editor area and the message list.
     */
    private void refreshView() {
        if (this.mMyDoctor != null && (this.mMyDoctor.getUserId() > 0 || this.mMyDoctor.getDoctorPatient() > 0)) {
            this.toolbar_title.setText(this.mMyDoctor.getFullname());
            this.rlAreaEditorNewMsg.setVisibility(View.VISIBLE);
            this.swipeRefreshListUserChatMessage.setVisibility(View.VISIBLE);
            refreshMessage(1);
            if (this.mMyDoctor != null) {
                // Records the conversation being viewed under a shared preference key; onPause and
                // onDestroy reset it to 0.
                PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", this.mMyDoctor.getUserId());
            } else {
                PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);
            }
        } else {
            llMsgNotifyActivity.setVisibility(View.VISIBLE);
            tvMsgNotifyActivity.setText("Không tìm thấy thông tin");
            this.rlAreaEditorNewMsg.setVisibility(View.GONE);
            this.swipeRefreshListUserChatMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Starts MQTT polling after a 1.5-second delay: the countdown's onFinish schedules a Timer
     * that fires at once and then every 10 seconds. Each tick, on the main thread, connects if
     * there is no connected client, otherwise subscribes, or shows the offline banner when there
     * is no network. Polling ends when subscribeToTopic succeeds and calls stopTask.
     */
    public void doTimerTask() {
        Log.e("doTimerTask", "NotifyDetailActivity..................");

        new CountDownTimer(1500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The check runs when the countdown ends, not when doTimerTask is called, so an
                // onStop within those 1.5 seconds still prevents scheduling, and an existing
                // mTimerTask prevents a second timer.
                if (mTimerTask == null && !disconnect_onstop) {
                    Log.e("doTimerTask", "NotifyDetailActivity.......RUN...........");
                    mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on a background thread; posting to handler moves the
                            // MQTT calls and view updates onto the main thread.
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        Log.e("doTimerTask", "doTimerTask............................");
                                        if (Utils.checkNetworkEnable(RoomChatActivity.this)) {
                                            Log.e("MQTT", "1: ");
                                            if (mqttAndroidClient == null
                                                    || mqttAndroidClient.getClientId().isEmpty()
                                                    || !mqttAndroidClient.isConnected()) {
                                                Log.e("MQTT", "2: ");
                                                mqttConnect();
                                            } else {
                                                Log.e("MQTT", "3: ");
                                                subscribeToTopic();
                                            }
                                        } else {
                                            noInternet = true;
                                            // The banner is only set up when hidden, so repeated
                                            // ticks while offline don't keep resetting it.
                                            if (llMsgNotifyActivity.getVisibility() != View.VISIBLE) {
                                                llMsgNotifyActivity.setVisibility(View.VISIBLE);
                                                tvMsgNotifyActivity.setText("Không có kết nối Internet");
                                                tvMsgNotifyActivity.setTextColor(Color.parseColor("#FFFFFF"));
                                                tvMsgNotifyActivity.setBackgroundColor(Color.parseColor("#EC6E44"));
                                                btnRefreshNotifyActivity.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    };
                    timer = new Timer();
                    timer.schedule(mTimerTask, 0, 10000);
                }
            }
        }.start();

    }

    /**
     * Cancels the polling timer and its task and nulls both, which lets a later doTimerTask
     * schedule a new timer.
     */
    public void stopTask() {
        Log.e("stopTask", "NotifyDetailActivity..................");

        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            timer = null;
            mTimerTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the Android service binding and closes the old client; mqttConnect calls it before
     * building a replacement so the previous client's resources are not left behind.
     */
    private void releaseMqttClient() {
        try {
            if (mqttAndroidClient != null) {
                mqttAndroidClient.unregisterResources();
                mqttAndroidClient.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh MqttAndroidClient for the conversation and connects asynchronously; it does
     * nothing without a network, while a connect is in flight, without a conversation id above 0,
     * or while the current client is connected. On success it sets the offline buffer and
     * subscribes.
     */
    public void mqttConnect() {
        try {
            if (Utils.checkNetworkEnable(this) && !connecting) {
                // Assigns the field userId from the focused user at each attempt.
                userId = UserIdFocusChat;

                if (this.mMyDoctor != null && this.mMyDoctor.getDoctorPatient() > 0
                        && (mqttAndroidClient == null
                        || mqttAndroidClient.getClientId().isEmpty()
                        || !mqttAndroidClient.isConnected())) {
                    connecting = true;

                    // Example: conversation id 42 gives clientId "suckhoe24_doctorpatient_42" and
                    // topic "$client/suckhoe24_doctorpatient_42", the same topic pushMessage(42,
                    // ...) publishes to.
                    clientId = "suckhoe24_doctorpatient_" + mMyDoctor.getDoctorPatient();
                    subscriptionTopic = "$client/" + clientId;

                    releaseMqttClient();
                    mqttAndroidClient = new MqttAndroidClient(getApplicationContext(), serverUri, clientId + "/" + deviceId, new MemoryPersistence());
                    mqttAndroidClient.setCallback(null);
                    mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                        @Override
                        public void connectComplete(boolean reconnect, String serverURI) {
                            Log.e("MQTT", "reconnect: " + reconnect);
                            Log.e("MQTT", "connectComplete: " + clientId);
                            connecting = false;
                        }

                        @Override
                        public void connectionLost(Throwable cause) {
                            Log.e("MQTT", "connectionLost");
                            // Automatic reconnect is off, so a lost connection is recovered only
                            // by restarting the polling timer; subscrip is cleared so the new
                            // connection subscribes again.
                            doTimerTask();
                            connecting = false;
                            subscrip = false;
                        }

                        @Override
                        public void messageArrived(String topic, MqttMessage message) throws Exception {
                            Log.e("MQTT messageArrived", message.toString());
                            // Runs on the callback thread the library uses; the payload is handed
                            // on as JSON text.
                            messageArrivedMQTT(topic, message);
                        }

                        @Override
                        public void deliveryComplete(IMqttDeliveryToken token) {
                            Log.e("MQTT", "deliveryComplete");
                        }
                    });


                    MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
                    // Reconnection is driven by the polling timer instead of the library.
                    mqttConnectOptions.setAutomaticReconnect(false);
                    mqttConnectOptions.setCleanSession(true); //No session, since we use unique clientID for every instance
                    mqttConnectOptions.setKeepAliveInterval(60);
                    mqttConnectOptions.setConnectionTimeout(30);

                    try {
                        // When the banner was showing offline, it switches to a connecting notice
                        // until subscribeToTopic finishes.
                        if (noInternet) {
                            llMsgNotifyActivity.setVisibility(View.VISIBLE);
                            tvMsgNotifyActivity.setText("Đang kết nối");
                            tvMsgNotifyActivity.setTextColor(Color.parseColor("#FFFFFF"));
                            tvMsgNotifyActivity.setBackgroundColor(Color.parseColor("#37B34A"));
                            btnRefreshNotifyActivity.setVisibility(View.GONE);
                        }
                        mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                connecting = false;
                                Log.e("MQTT", "Connection onSuccess");

                                // While disconnected, up to 100 outgoing publishes are held in
                                // memory only; with oldest-deletion off, further publishes are
                                // refused once the buffer is full instead of dropping older ones.
                                DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                                disconnectedBufferOptions.setBufferEnabled(true);
                                disconnectedBufferOptions.setBufferSize(100);
                                disconnectedBufferOptions.setPersistBuffer(false);
                                disconnectedBufferOptions.setDeleteOldestMessages(false);
                                mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);

                                subscribeToTopic();
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.e("MQTT", "Connection onFailure");
                                subscrip = false;
                                connecting = false;
                            }
                        });
                    } catch (MqttException ex) {
                        ex.printStackTrace();
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the payload into a UserChatMessage and binds it only when it has an id above 0 and
     * belongs to this conversation. Own messages are bound as type 1, others as type 3. A payload
     * that fails to parse is logged and dropped, since the empty default object has no id above 0.
     */
    private void messageArrivedMQTT(String topic, MqttMessage message) {
        Log.e("MQTT", "messageArrivedMQTT--------------" + topic + "--------------------");
        UserChatMessage userChatMessage = new UserChatMessage();
        if (message != null) {
            try {
                userChatMessage = new Gson().fromJson(message.toString(), UserChatMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Payloads from other conversations are ignored even if they arrive on this topic.
        if (userChatMessage != null && userChatMessage.getChatMessageId() > 0 && userChatMessage.getDoctorPatientId() == this.mMyDoctor.getDoctorPatient()) {
            bindUserMessage(userChatMessage, userChatMessage.getSendUserId() == this.UserIdFocusChat ? 1 : 3);
        }
    }

    /**
     * Subscribes to the conversation topic with QoS 0, so delivery is at most once. It skips the
     * call while a subscribe is pending or already done; success marks the client subscribed, ends
     * polling through stopTask, and, after an offline period, shows a connected banner for 3
     * seconds before hiding it.
     */
    public void subscribeToTopic() {
        try {
            if (!subscriping && !subscrip) {
                subscriping = true;
                mqttAndroidClient.subscribe(subscriptionTopic, 0, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.e("MQTT", "Subscribe onSuccess");
                        subscriping = false;
                        subscrip = true;
                        if (noInternet) {
                            llMsgNotifyActivity.setVisibility(View.VISIBLE);
                            tvMsgNotifyActivity.setText("Đã kết nối");
                            tvMsgNotifyActivity.setTextColor(Color.parseColor("#FFFFFF"));
                            tvMsgNotifyActivity.setBackgroundColor(Color.parseColor("#37B34A"));
                            new CountDownTimer(3000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    // Clearing noInternet here, after the banner is hidden, keeps
                                    // later connects from restyling the banner until the next
                                    // offline spell.
                                    noInternet = false;
                                    llMsgNotifyActivity.setVisibility(View.GONE);
                                    tvMsgNotifyActivity.setTextColor(Color.parseColor("#000000"));
                                    tvMsgNotifyActivity.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                }
                            }.start();
                            btnRefreshNotifyActivity.setVisibility(View.GONE);
                        }
                        stopTask();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e("MQTT", "Subscribe onFailure");
                        subscriping = false;
                        subscrip = false;
                    }
                });
            }
        } catch (MqttException ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * Adds one message to the adapter list, sorts and redraws, scrolling to the end. Type 1 means
     * own message and clears the editor; type 3 means received message and asks the server to move
     * this user's messages in the conversation from status 1 to status 3. Own typing notices (type
     * 1 from UserIdFocusChat) are never shown.
     */
    private void bindUserMessage(UserChatMessage userChatMessage, int type) {
        try {
            // Typing notices published by this screen come back on the shared topic; this test
            // keeps the sender's own indicator out of its list.
            if (userChatMessage != null && userChatMessage.getChatMessageId() > 0 && !(userChatMessage.getSendUserId() == this.UserIdFocusChat && userChatMessage.getChatMessageType() == 1)) {
                if (userChatMessageAdapter == null) {
                    userChatMessageAdapter = new UserChatMessageAdapter(this, this.mMyDoctor, this.UserIdFocusChat, this);
                    rvUserChatMessage.setAdapter(userChatMessageAdapter);
                }
                List<UserChatMessage> userChatMessageList = new ArrayList<UserChatMessage>();

                userChatMessageList = userChatMessageAdapter.getlUserChatMessage();
                if (userChatMessageList == null) {
                    userChatMessageList = new ArrayList<UserChatMessage>();
                }
                // A message already present by id is not added again, e.g. a sent message bound
                // from the add response and then received again over MQTT. Typing notices all
                // carry id Integer.MAX_VALUE, so at most one is listed. Before a new message is
                // added, any typing notice is removed.
                if (!containsChatMessageId(userChatMessageList, userChatMessage.getChatMessageId())) {
                    userChatMessageList = removeUserChatMessageTyping(userChatMessageList);
                    userChatMessageList.add(userChatMessage);
                }

                //Sort messages
                Collections.sort(userChatMessageList);

                userChatMessageAdapter.setlUserChatMessage(userChatMessageList);
                rvUserChatMessage.scrollToPosition(userChatMessageList.size() - 1);
                userChatMessageAdapter.notifyDataSetChanged();

                try {
                    // A shown typing notice is removed by its own 15-second countdown, matching
                    // the sender's 15-second gap between notices; a new message removes it
                    // earlier.
                    if (userChatMessage.getChatMessageType() == 1) {
                        // Drop the typing indicator again after 15 seconds
                        new CountDownTimer(15000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                List<UserChatMessage> userChatMessageList = new ArrayList<UserChatMessage>();

                                userChatMessageList = userChatMessageAdapter.getlUserChatMessage();
                                if (userChatMessageList != null && userChatMessageList.size() > 0) {
                                    userChatMessageList = removeUserChatMessageTyping(userChatMessageList);
                                    // An empty list after removal is not pushed to the adapter, so
                                    // the last notice stays listed when it was the only entry.
                                    if (userChatMessageList.size() > 0) {
                                        //Sort messages
                                        Collections.sort(userChatMessageList);

                                        userChatMessageAdapter.setlUserChatMessage(userChatMessageList);
                                        rvUserChatMessage.scrollToPosition(userChatMessageList.size() - 1);
                                        userChatMessageAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (type == 1) {
                    this.etMessageEditor.setText("");
                } else if (type == 3) {
                    // The status update is fire-and-forget: its result is not checked, and without
                    // a network it is skipped.
                    if (Utils.checkNetworkEnable(this)) {
                        UpdateChatMessageStatus updateChatMessageStatus = new UpdateChatMessageStatus();
                        updateChatMessageStatus.setDoctorPatientId(this.mMyDoctor.getDoctorPatient());
                        updateChatMessageStatus.setUserId(this.UserIdFocusChat);
                        updateChatMessageStatus.setFromUserChatMessageStatusId(1);
                        updateChatMessageStatus.setToUserChatMessageStatusId(3);
                        new UpdateChatMessageStatusTask(this, updateChatMessageStatus) {
                            @Override
                            protected void taskPreExcute() {

                            }

                            @Override
                            protected void taskPostExcute(APIResponse<String> result) {
                                super.taskPostExcute(result);
                            }
                        }.execute();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes, in place, every entry with message type 1 (typing notices) and returns the same
     * list object; the iterator's remove keeps the loop valid while deleting.
     */
    public List<UserChatMessage> removeUserChatMessageTyping(List<UserChatMessage> userChatMessageList) {
        try {
            for (Iterator<UserChatMessage> iterator = userChatMessageList.iterator(); iterator.hasNext(); ) {
                UserChatMessage userChatMessage = iterator.next();
                if (userChatMessage.getChatMessageType() == 1) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userChatMessageList;
    }

    /* -setting Layout- */
    private void initUI() {
        back_title = (ImageButton) findViewById(R.id.btnBack);
        toolbar_title = (TextView) findViewById(R.id.tvTitleToolbar);
        llMsgNotifyActivity = (LinearLayout) findViewById(R.id.llMsg);
        tvMsgNotifyActivity = (TextView) findViewById(R.id.tvMsg);
        btnRefreshNotifyActivity = (Button) findViewById(R.id.btnRefresh);

        rlAreaEditorNewMsg = (RelativeLayout) findViewById(R.id.rlAreaEditorNewMsg);
        swipeRefreshListUserChatMessage = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshListUserChatMessage);
        rvUserChatMessage = (RecyclerView) findViewById(R.id.rvUserChatMessage);

        etMessageEditor = (EditText) findViewById(R.id.etMessageEditor);
        btnSendMessage = (ImageButton) findViewById(R.id.btnSendMessage);

        // Vertical list with newest messages at the bottom; the scroll listener's load-more only
        // resets its loading flag, so older pages come from the swipe refresh.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvUserChatMessage.setLayoutManager(linearLayoutManager);
        rvUserChatMessage.setHasFixedSize(true);
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                mScrollListener.setLoading(false);
            }
        };
        rvUserChatMessage.addOnScrollListener(mScrollListener);

        rvUserChatMessage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom means the list got shorter; after 100 ms the list scrolls back
                // to its last message so it stays visible.
                if (bottom < oldBottom) {
                    rvUserChatMessage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (userChatMessageAdapter != null) {
                                List<UserChatMessage> _lUserChatMessage = userChatMessageAdapter.getlUserChatMessage();
                                if (_lUserChatMessage != null && _lUserChatMessage.size() > 0) {
                                    rvUserChatMessage.scrollToPosition(_lUserChatMessage.size() - 1);
                                }
                            }
                        }
                    }, 100);
                }
            }
        });

        swipeRefreshListUserChatMessage.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging: while the adapter holds fewer items than the server's total, the next
                // page is requested. Example: total 45 with 20 shown gives page 2. With no total
                // yet, page 1 is reloaded. The spinner is stopped at once since loading continues
                // in the background.
                if (swipeRefreshListUserChatMessage != null && swipeRefreshListUserChatMessage.isRefreshing()) {
                    if (userChatMessageAdapter != null && userChatMessageAdapter.getItemCount() < rowsCounterMsg) {
                        pageIndexCurr++;
                        refreshMessage(pageIndexCurr);
                    } else if (rowsCounterMsg == 0) {
                        pageIndexCurr = 1;
                        refreshMessage(pageIndexCurr);
                    }
                    swipeRefreshListUserChatMessage.setRefreshing(false);
                }
            }
        });

    }

    private void initOnListenView() {
        back_title.setOnClickListener(this);
        btnRefreshNotifyActivity.setOnClickListener(this);
        etMessageEditor.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The first non-blank text publishes a typing notice built from the conversation and
            // the user profile, then typing blocks further notices until its 15-second countdown
            // ends or a message is sent.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String msg = etMessageEditor.getText().toString().trim();
                if (!msg.isEmpty() && !typing) {
                    typing = true;
                    UserChatMessage userChatMessage_typing = new UserChatMessage();
                    // Shared sentinel id for typing notices, which keeps it above 0 for the
                    // receiver's checks and lets containsChatMessageId hold at most one.
                    userChatMessage_typing.setChatMessageId(Integer.MAX_VALUE);
                    userChatMessage_typing.setDoctorPatientId(mMyDoctor.getDoctorPatient());
                    userChatMessage_typing.setReceiveUserId(mMyDoctor.getUserId());
                    userChatMessage_typing.setReceiveUserName(mMyDoctor.getFullname());
                    userChatMessage_typing.setSendUserId(mUserResponse.getUserId());
                    userChatMessage_typing.setSendUserName(mUserResponse.getFullname());
                    userChatMessage_typing.setChatMessageType(1);
                    userChatMessage_typing.setUserId(mUserResponse.getUserId());

                    String msgSent = (new Gson().toJson(userChatMessage_typing));
                    Log.e("onTextChanged 1", "TextView: " + msgSent + "\n\n" + typing);
                    // Published only when subscribed; otherwise the notice is silently skipped but
                    // typing is still set.
                    pushMessage(mMyDoctor.getDoctorPatient(), msgSent);
                    new CountDownTimer(15000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            Log.e("onTextChanged 2", "TextView: " + msgSent + "\n\n" + typing);
                            typing = false;
                        }
                    }.start();
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
        // Only the Done action sends, and only non-blank trimmed text; other actions return false
        // so the default handling goes on.
        etMessageEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                String msg = v.getText().toString();
                if (msg != null && msg.length() > 0) {
                    msg = msg.trim();
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (msg.length() > 0) {
                        sentMessage(msg);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        etMessageEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the editor scrolls to the newest message.
                if (hasFocus) {
                    RecyclerView.Adapter adapter = rvUserChatMessage.getAdapter();
                    if (adapter != null && adapter.getItemCount() > 0) {
                        rvUserChatMessage.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        });
        btnSendMessage.setOnClickListener(this);
    }

    /**
     * Sends through the add-message API with UserIdFocusChat as sender and the doctor as receiver.
     * On status 1 the returned message is bound as own (type 1), which also clears the editor;
     * otherwise a not-sent toast appears. Offline gives a toast. Calls while a send is in flight
     * are ignored.
     */
    private void sentMessage(String msg) {
        try {
            if (msg != null && msg.length() > 0 && !sending) {
                // Clearing typing lets the next keystroke after sending publish a typing notice at
                // once.
                this.typing = false;
                if (Utils.checkNetworkEnable(this)) {
                    AddChatMessage mAddChatMessage = new AddChatMessage();

                    mAddChatMessage.setSendUserId(this.UserIdFocusChat);
                    mAddChatMessage.setReceiveUserId(this.mMyDoctor.getUserId());
                    mAddChatMessage.setDoctorPatientId(this.mMyDoctor.getDoctorPatient());
                    mAddChatMessage.setMessageContent(msg);

                    new AddChatMessageTask(this, mAddChatMessage) {

                        @Override
                        protected void taskPreExcute() {
                            sending = true;
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<UserChatMessage> result) {
                            super.taskPostExcute(result);
                            sending = false;
                            try {
                                if (result != null && result.getStatus() == 1) {
                                    bindUserMessage(result.getData(), 1);
                                } else {
                                    Toast.makeText(RoomChatActivity.this, getString(R.string.not_sent_smg), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute();

                } else {
                    Toast.makeText(this, getString(R.string.not_internet), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes a raw string to the topic of conversation receiveUserId with QoS 0 and no retain.
     * It skips empty text, ids of 0 or below, a missing client, or an unsubscribed client; the
     * caller passes the conversation id here.
     */
    public void pushMessage(int receiveUserId, String msg) {
        try {
            if (!msg.isEmpty() && receiveUserId > 0 && mqttAndroidClient != null && subscrip) {
                String topic_receive = "$client/suckhoe24_doctorpatient_" + receiveUserId;
                Log.e("pushMessage", "pushMessage \nTopic: " + topic_receive + "\nPayload: " + msg);
                mqttAndroidClient.publish(topic_receive, msg.getBytes(), 0, false);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of the conversation's history and hands the response to bindViewByData. It
     * needs a focused user above 0 and a page of at least 1. Offline shows the banner, plus a long
     * toast for pages after the first.
     */
    private void refreshMessage(final int pageIndex) {
        try {
            if (Utils.checkNetworkEnable(this)) {
                noInternet = false;
                if (this.UserIdFocusChat > 0 && pageIndex >= 1) {
                    llMsgNotifyActivity.setVisibility(View.GONE);

                    GetChatMessageByDoctorPatient getChatMessageByDoctorPatient = new GetChatMessageByDoctorPatient();
                    getChatMessageByDoctorPatient.setUserId(this.UserIdFocusChat);
                    // With no MyDoctor the request still goes out with conversation id 0.
                    getChatMessageByDoctorPatient.setDoctorPatientId(0);
                    if (mMyDoctor != null) {
                        getChatMessageByDoctorPatient.setDoctorPatientId(mMyDoctor.getDoctorPatient());
                    }
                    getChatMessageByDoctorPatient.setPageIndex(pageIndex);
                    new GetChatMessagesByDoctorPatientTask(this, getChatMessageByDoctorPatient) {
                        @Override
                        protected void taskPreExcute() {

                        }

                        @Override
                        protected void taskPostExcute(APIResponse<List<UserChatMessage>> result) {
                            super.taskPostExcute(result);
                            bindViewByData(result, pageIndex);
                        }
                    }.execute();
                }
            } else {
                noInternet = true;
                llMsgNotifyActivity.setVisibility(View.VISIBLE);
                tvMsgNotifyActivity.setText(getString(R.string.not_internet));
                tvMsgNotifyActivity.setTextColor(Color.parseColor("#FFFFFF"));
                tvMsgNotifyActivity.setBackgroundColor(Color.parseColor("#EC6E44"));
                btnRefreshNotifyActivity.setVisibility(View.GONE);

                if (pageIndex != 1) {
                    Toast.makeText(this, getString(R.string.not_internet), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page 1 replaces the list with the response; later pages merge the response ahead of the
     * messages already shown. The page is reversed from server order and deduplicated by id before
     * merging, then the whole list is sorted. Only page 1 scrolls, to the last message of the
     * page. Responses without status 1 leave the list and the stored total unchanged.
     */
    private void bindViewByData(APIResponse<List<UserChatMessage>> result, int pageIndex) {
        try {
            if (userChatMessageAdapter == null) {
                userChatMessageAdapter = new UserChatMessageAdapter(this, this.mMyDoctor, this.UserIdFocusChat, this);
                rvUserChatMessage.setAdapter(userChatMessageAdapter);
            }

            if (result != null && result.getStatus() == 1) {
                rowsCounterMsg = result.getRowsCounter();

                List<UserChatMessage> userChatMessageList = new ArrayList<UserChatMessage>();
                // For later pages the adapter's current list is the merge base; for page 1 an
                // empty base makes the merge return just the new page.
                if (pageIndex > 1) {
                    userChatMessageList = userChatMessageAdapter.getlUserChatMessage();
                }

                List<UserChatMessage> userChatMessageListResult = new ArrayList<UserChatMessage>();
                List<UserChatMessage> userChatMessageList_ = result.getData();
                if (userChatMessageList_ != null && userChatMessageList_.size() > 0) {
                    for (int i = userChatMessageList_.size() - 1; i > -1; i--) {
                        if (!containsChatMessageId(userChatMessageListResult, userChatMessageList_.get(i).getChatMessageId())) {
                            userChatMessageListResult.add(userChatMessageList_.get(i));
                        }
                    }
                }

                userChatMessageList = mergerUserChatMessageList(userChatMessageList, userChatMessageListResult);

                //Sort messages
                Collections.sort(userChatMessageList);

                userChatMessageAdapter.setlUserChatMessage(userChatMessageList);
                if (pageIndex == 1) {
                    rvUserChatMessage.scrollToPosition(userChatMessageListResult.size() - 1);
                }
                userChatMessageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan; true when any entry has the given id.
     */
    private boolean containsChatMessageId(final List<UserChatMessage> lUserChatMessages, final int chatMessageId) {
        for (UserChatMessage userChatMessage : lUserChatMessages) {
            if (userChatMessage.getChatMessageId() == chatMessageId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the new page as is when the current list is empty; otherwise a new list holds the
     * new page followed by the current messages, with no removal of ids present in both.
     */
    private List<UserChatMessage> mergerUserChatMessageList(List<UserChatMessage> currUserChatMessageList, List<UserChatMessage> newUserChatMessageList) {
        try {
            if (currUserChatMessageList != null && currUserChatMessageList.size() == 0) {
                return newUserChatMessageList;
            } else if (currUserChatMessageList != null && currUserChatMessageList.size() > 0) {
                List<UserChatMessage> mgUserChatMessageList = new ArrayList<>();
                mgUserChatMessageList.addAll(newUserChatMessageList);
                mgUserChatMessageList.addAll(currUserChatMessageList);
                return mgUserChatMessageList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currUserChatMessageList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus<UserChatMessage> msgUserChatMessage) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before doTimerTask, so its delayed check allows scheduling.
        disconnect_onstop = false;
        doTimerTask();

        if (this.mMyDoctor != null) {
            // Unlike refreshView, this writes the conversation id rather than the doctor's user id
            // under the same key.
            PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", this.mMyDoctor.getDoctorPatient());
        } else {
            PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while paused; the MQTT connection itself is closed in onStop.
        stopTask();

        PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);
        // Stops polling before the client is released so no later tick uses the closed client.
        stopTask();
        releaseMqttClient();
    }

    @Override
    public void onClick(UserChatMessage userChatMessage, int position) {
        try {
            if (rvUserChatMessage != null) {
                //set End List
                RecyclerView.Adapter adapter = rvUserChatMessage.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0 && (adapter.getItemCount() - 1) == position) {
                    Log.d("onClick - MSG", "End User Message Chat");
                    rvUserChatMessage.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Disconnecting here and setting disconnect_onstop keeps a pending doTimerTask start
            // from reconnecting as the screen closes.
            if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                mqttAndroidClient.disconnect();
                disconnect_onstop = true;
                Log.d("onStopNotifyDetail", "-----------------------disconnect-----------------------------------");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            switch (id) {
                case R.id.btnBack:
                    // From a notification, the app restarts at SplashActivity in a fresh task
                    // (CLEAR_TASK with NEW_TASK) instead of going back.
                    if (this.FromExtra.equals("Notification")) {
                        finish();
                        Intent intent = new Intent(this, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        onBackPressed();
                    }
                    break;
                case R.id.btnRefresh:
                    // Resets paging, reloads page 1 and restarts MQTT polling.
                    pageIndexCurr = 1;
                    refreshView();
                    doTimerTask();
                    break;
                case R.id.btnSendMessage:
                    String msg = this.etMessageEditor.getText().toString();
                    if (msg != null && msg.length() > 0) {
                        msg = msg.trim();
                        if (msg.length() > 0) {
                            sentMessage(msg);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // subscrip is cleared with the disconnect so the next connection subscribes again
            // before pushMessage publishes.
            if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                mqttAndroidClient.disconnect();
                disconnect_onstop = true;
                subscrip = false;
                Log.d("onStopNotifyDetail", "-----------------------disconnect-----------------------------------");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
