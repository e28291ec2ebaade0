/*
 * Runs a one-to-one chat screen for a single doctor conversation. It loads paged history over REST
 * and receives live messages and typing indicators over an MQTT topic named after the conversation
 * id. onCreate reads the doctor and the focus user from the intent, builds the views and loads
 * page 1. onResume starts a polling timer that connects and subscribes, and a successful subscribe
 * stops that polling until a lost connection, onResume or the refresh button starts it again. Sent
 * text goes through the REST API and is bound when the server replies, while MQTT payloads pass
 * through bindUserMessage, which drops duplicate ids and sorts the adapter's list. The flags
 * connecting, subscriping, subscrip, typing, sending and noInternet are shared by these callbacks
 * and keep work from overlapping.
 */
package com.evbetor.suckhoe24h.Activity.Chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Common.SplashActivity;
import com.evbetor.suckhoe24h.Activity.Stringee.OutgoingCallActivity;
import com.evbetor.suckhoe24h.Adapters.EndlessRecyclerOnScrollListener;
import com.evbetor.suckhoe24h.Adapters.UserChatMessageAdapter;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Services.CommonStringee;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.AddChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatMessageByDoctorPatient;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UpdateChatMessageStatus;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.ChatService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.sqlite.UserResponseSql;
import com.evbetor.suckhoe24lib.tasks.GetChatMessagesByDoctorPatientTask;
import com.evbetor.suckhoe24lib.tasks.UpdateChatMessageStatusTask;
import com.evbetor.suckhoe24lib.utils.MessageEventBus;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.evbetor.suckhoe24lib.utils.stringee.StringeeUtils;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both the adapter's item click handler and View.OnClickListener, so onClick is
 * overloaded: one version handles message taps and the other handles the toolbar and editor
 * buttons.
 */
public class RoomChatActivity extends AppCompatActivity implements UserChatMessageAdapter.UserChatMessageAdapterOnClickHandler, View.OnClickListener {

    private ImageButton back_title;
    private TextView toolbar_title;
    private LinearLayout llMsgNotifyActivity;
    private TextView tvMsgNotifyActivity;
    private Button btnRefreshNotifyActivity;
    private RelativeLayout rlAreaEditorNewMsg;
    private SwipeRefreshLayout swipeRefreshListUserChatMessage;
    private RecyclerView rvUserChatMessage;
    private EditText etMessageEditor;
    private ImageButton btnSendMessage;
    private ImageButton btnCall;


    /**
     * Created lazily by whichever of bindUserMessage or bindViewByData runs first. Both then read
     * the adapter's message list, rebuild it and hand it back, so the adapter's list is the single
     * record of what is shown.
     */
    private UserChatMessageAdapter userChatMessageAdapter;
    /**
     * Random for each activity instance and appended to the MQTT client id, so two screens or
     * devices on the same conversation connect with distinct ids; an MQTT broker drops an existing
     * session when another client connects with the same id.
     */
    private String deviceId;

    /**
     * Polling timer. mTimerTask stays non-null while polling runs, which is how doTimerTask avoids
     * starting a second timer, and stopTask nulls both fields so polling can be started again.
     */
    Timer timer;
    TimerTask mTimerTask;
    /**
     * A 1.5 second delay before polling starts. Each doTimerTask call cancels the previous delay,
     * so several calls in a row collapse into one start.
     */
    CountDownTimer reconnectDownTimer;

    /*********************************************GetUserProfile****************************************************/
    private UserService userService;
    /*********************************************UserChatMessage****************************************************/
    private ChatService chatService;
    /**
     * Parsed from the intent's JSON extra. Its doctor-patient id names the MQTT topic and scopes
     * every history, send and status request, and refreshView only shows the editor and list when
     * a doctor with a positive id is present.
     */
    private MyDoctor mMyDoctor;
    /**
     * Starts as the focused account, and getUserServer or getUserLocal may replace it with another
     * user's profile. Its id and full name are written into outgoing typing indicators.
     */
    private UserResponse mUserResponse;

    MqttAndroidClient mqttAndroidClient;
    /**
     * Broker address. clientId and subscriptionTopic below hold only their prefixes until
     * mqttConnect appends the conversation id.
     */
    final String serverUri = "tcp://emq.example:1883";
    String clientId = "suckhoe24_doctorpatient_";
    String subscriptionTopic = "$client/" + clientId;
    /**
     * True from the start of a connect attempt until its success or failure, or until
     * connectComplete or connectionLost runs. It keeps polling ticks from starting overlapping
     * connects.
     */
    boolean connecting = false;
    /**
     * subscriping is true while a subscribe request is in flight. subscrip is true once subscribed
     * and is cleared on connection loss, connect failure and onStop. pushMessage publishes only
     * while subscrip is set.
     */
    boolean subscriping = false;
    boolean subscrip = false;
    /**
     * Limits typing indicators to one per 15 seconds; the text watcher sets it and its countdown
     * clears it.
     */
    boolean typing = false;
    /**
     * Set when a poll or a history load finds no network. While it is set, the connect and
     * subscribe paths show connecting and connected notices, and the connected notice clears it
     * after 3 seconds.
     */
    private boolean noInternet = false;
    private int userId;
    /**
     * The user this screen chats as. It defaults to the focus account's id and can be overridden
     * by the intent. It is used as sender, as reader for status updates, and to tell own messages
     * from others.
     */
    private int UserIdFocusChat = 0;
    /**
     * pageIndexCurr is the last history page asked for by swipe-to-refresh. rowsCounterMsg is the
     * total the server last reported. Comparing that total with the adapter's item count decides
     * whether an older page is left to load.
     */
    private int pageIndexCurr = 1;
    private int rowsCounterMsg = 0;

    private EventBus eventBus = EventBus.getDefault();
    /**
     * Records where the screen was opened from. The value "Notification" makes the back button
     * restart the app at the splash screen instead of going back normally.
     */
    private String FromExtra = "NotifyActivity";
    /**
     * True while an add-message request is in flight, so a second tap or Done press cannot post
     * the same text twice.
     */
    private boolean sending = false;

    /**
     * Built while the activity is constructed on the main thread, so runnables posted from the
     * Timer's own thread run on the UI thread, where views may be touched.
     */
    final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_chat);

        userService = APIService.getUserService(RoomChatActivity.this);
        chatService = APIService.getChatService(RoomChatActivity.this);
        // Registered here and unregistered in onDestroy. Registering needs the @Subscribe method
        // onMessageEvent to exist, even though that method does nothing.
        eventBus.register(this);
        deviceId = UUID.randomUUID().toString();
        Intent intent = getIntent();

        // The doctor arrives as JSON under the class's simple name. A missing or empty extra
        // leaves mMyDoctor null, and refreshView then shows the not-found notice instead of the
        // chat.
        if (intent.hasExtra(MyDoctor.class.getSimpleName())) {
            String vlMyDoctor = intent.getStringExtra(MyDoctor.class.getSimpleName());
            if (vlMyDoctor != null && vlMyDoctor.length() > 0) {
                mMyDoctor = new Gson().fromJson(vlMyDoctor, MyDoctor.class);
            }
        }

        if (intent.hasExtra("From")) {
            FromExtra = intent.getStringExtra("From");
        }

        mUserResponse = Utils.getAccountFocus(this);
        UserIdFocusChat = mUserResponse.getUserId();

        if (intent.hasExtra("UserFocusChat")) {
            // The default argument is the own id, so a missing int value changes nothing. For
            // example, an extra of 42 with an account id of 7 makes the focus 42 and triggers a
            // profile fetch for user 42.
            UserIdFocusChat = intent.getIntExtra("UserFocusChat", mUserResponse.getUserId());
        }

        // A profile is fetched only when chatting as another user. The request is asynchronous, so
        // mUserResponse can still hold the focus account when the first typing indicator is built.
        if (UserIdFocusChat != mUserResponse.getUserId()) {
            getUserServer(UserIdFocusChat);
        }

        // Order matters: initUI binds the view fields that initOnListenView and refreshView use,
        // and calling either of them first would dereference null views.
        initUI();
        initOnListenView();
        refreshView();
    }

    /**
     * Loads a user's profile by id. It uses the local database copy when offline, when the call
     * fails, or when a successful reply carries no data. A non-success HTTP reply leaves
     * mUserResponse unchanged, and ids of zero or below are ignored.
     */
    private void getUserServer(final int userId) {
        if (userId > 0) {
            if (Utils.checkNetworkEnable(this)) {
                UserProfile userProfile = new UserProfile();
                userProfile.setUserId(userId);

                APIRequest<UserProfile> m_APIRequest = new APIRequest<>(this);
                m_APIRequest.setData(userProfile);

                Call<APIResponse<UserResponse>> callback = userService.profile(m_APIRequest);
                callback.enqueue(new Callback<APIResponse<UserResponse>>() {
                    @Override
                    public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                        try {
                            if (response.isSuccessful()) {
                                APIResponse<UserResponse> result = response.body();
                                if (result != null && result.getData() != null) {
                                    mUserResponse = result.getData();
                                } else {
                                    getUserLocal(userId);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                        getUserLocal(userId);
                    }
                });

            } else {
                getUserLocal(userId);
            }
        }
    }

    /**
     * Reads the stored user from the local database. Whatever that lookup returns replaces
     * mUserResponse, and non-positive ids are ignored.
     */
    private void getUserLocal(int userId) {
        if (userId > 0) {
            mUserResponse = UserResponseSql.getUser(this, userId);
        }
    }

    /**
     * Accepts the doctor when either its user id or its doctor-patient id is positive. It then
     * shows the title, editor and list and loads page 1; otherwise it shows a notice and hides the
     * chat areas.
     */
    private void refreshView() {
        if (mMyDoctor != null
                && (mMyDoctor.getUserId() > 0 || mMyDoctor.getDoctorPatient() > 0)) {
            toolbar_title.setText(mMyDoctor.getFullname());
            rlAreaEditorNewMsg.setVisibility(View.VISIBLE);
            swipeRefreshListUserChatMessage.setVisibility(View.VISIBLE);

            // Page 1 replaces the whole list. Older pages are fetched only from swipe-to-refresh.
            refreshMessage(1);

            if (mMyDoctor != null) {
                // Stores the doctor's user id under the chatting key. onResume later writes the
                // doctor-patient id under the same key, and onPause and onDestroy reset it to 0.
                PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", mMyDoctor.getUserId());
            } else {
                PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);
            }
        } else {
            // Without a doctor, the editor and list are hidden, so sending and typing cannot start
            // from the UI. Polling still runs, but mqttConnect does nothing without a
            // doctor-patient id.
            llMsgNotifyActivity.setVisibility(View.VISIBLE);
            tvMsgNotifyActivity.setText("Không tìm thấy thông tin");
            rlAreaEditorNewMsg.setVisibility(View.GONE);
            swipeRefreshListUserChatMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Starts reconnection polling after a 1.5 second delay. Each tick checks the network, then
     * either subscribes on a live client or builds and connects a new one. It is called from
     * onResume, connectionLost and the refresh button.
     */
    public void doTimerTask() {
        Log.e("doTimerTask", "NotifyDetailActivity..................");
        if (reconnectDownTimer != null) reconnectDownTimer.cancel();
        reconnectDownTimer = new CountDownTimer(1500, 500) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Skipped when a poll task already exists or when the screen disconnected on
                // purpose in onStop or on back press. This keeps one timer at a time and stops a
                // delayed start from reconnecting a stopped screen.
                if (mTimerTask == null && !disconnect_onstop) {
                    Log.e("doTimerTask", "NotifyDetailActivity.......RUN...........");
                    mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread; posting to the handler
                            // moves the network check, the MQTT calls and the view updates onto
                            // the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Log.e("doTimerTask", "doTimerTask............................");
                                        if (Utils.checkNetworkEnable(RoomChatActivity.this)) {

                                            Log.e("MQTT", "1: ");
                                            // With a connected client, only the subscription is
                                            // redone, and subscribeToTopic does nothing when
                                            // already subscribed or subscribing. Any other state
                                            // builds a new client.
                                            if (mqttAndroidClient != null && !mqttAndroidClient.getClientId().isEmpty() && mqttAndroidClient.isConnected()) {
                                                Log.e("MQTT", "3: ");
                                                subscribeToTopic();
                                            } else {
                                                Log.e("MQTT", "2: ");
                                                mqttConnect();
                                            }
                                        } else {
                                            noInternet = true;
                                            // The offline notice is set only when the banner is
                                            // hidden, so repeated offline ticks do not rewrite it
                                            // or override another notice already showing.
                                            if (llMsgNotifyActivity.getVisibility() != View.VISIBLE) {
                                                llMsgNotifyActivity.setVisibility(View.VISIBLE);
                                                tvMsgNotifyActivity.setText("Không có kết nối Internet");
                                                tvMsgNotifyActivity.setTextColor(Color.parseColor("#FFFFFF"));
                                                tvMsgNotifyActivity.setBackgroundColor(Color.parseColor("#EC6E44"));
                                                btnRefreshNotifyActivity.setVisibility(View.GONE);
                                            }
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    };

                    timer = new Timer();
                    // First run is immediate, then one every 10 seconds until stopTask. For
                    // example, a connect failure at 0 seconds is retried at 10 seconds, and a
                    // subscribe success at 10 seconds ends the polling.
                    timer.schedule(mTimerTask, 0, 10000);
                }
            }
        }.start();
    }

    /**
     * Cancels the pending start delay, the Timer and its task, then nulls both fields so the next
     * doTimerTask passes its null check. A cancelled java.util.Timer cannot take new tasks, which
     * is why doTimerTask always builds a fresh one.
     */
    public void stopTask() {
        Log.e("stopTask", "NotifyDetailActivity..................");
        try {
            if (reconnectDownTimer != null) {
                reconnectDownTimer.cancel();
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }

            timer = null;
            mTimerTask = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a new MQTT client for this conversation and connects it asynchronously, then
     * subscribes when the connection succeeds. Nothing happens when offline, while another attempt
     * is in flight, without a positive doctor-patient id, or when the current client is already
     * connected.
     */
    public void mqttConnect() {
        try {
            if (Utils.checkNetworkEnable(this) && connecting == false) {
                userId = UserIdFocusChat;
                if (mMyDoctor != null && mMyDoctor.getDoctorPatient() > 0) {
                    if (mqttAndroidClient == null || mqttAndroidClient.getClientId().isEmpty() || !mqttAndroidClient.isConnected()) {
                        connecting = true;
                        // Client id and topic come from the doctor-patient id. For id 15, the
                        // topic is "$client/suckhoe24_doctorpatient_15", and the broker sees that
                        // id plus "/" and the random device id.
                        clientId = "suckhoe24_doctorpatient_" + mMyDoctor.getDoctorPatient();
                        subscriptionTopic = "$client/" + clientId;
                        // Frees the previous client's Android resources before replacing it, so
                        // the old client's callbacks stop reaching this activity.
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
                                // A lost connection restarts polling, since automatic reconnect is
                                // off. Clearing subscrip makes the next connection subscribe again
                                // and stops pushMessage from publishing meanwhile.
                                doTimerTask();
                                connecting = false;
                                subscrip = false;
                            }

                            @Override
                            public void messageArrived(String topic, MqttMessage message) throws Exception {

                                Log.e("MQTT messageArrived", message.toString() + "");
                                messageArrivedMQTT(topic, message);
                            }

                            @Override
                            public void deliveryComplete(IMqttDeliveryToken token) {
                                Log.e("MQTT", "deliveryComplete");
                            }
                        });

                        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
                        // With automatic reconnect off, only the polling timer reconnects. A clean
                        // session means the broker keeps no subscription between connections,
                        // which is why every successful connect subscribes again. Keep-alive is 60
                        // seconds and the connect timeout is 30 seconds.
                        mqttConnectOptions.setAutomaticReconnect(false);
                        mqttConnectOptions.setCleanSession(true);
                        mqttConnectOptions.setKeepAliveInterval(60);
                        mqttConnectOptions.setConnectionTimeout(30);

                        try {
                            // After an offline period, a connecting notice replaces the offline
                            // one; subscribeToTopic later swaps in the connected notice.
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
                                    // Holds up to 100 publishes in memory while disconnected and
                                    // does not persist them. With deleting of the oldest off, a
                                    // full buffer keeps its earlier entries rather than
                                    // overwriting them.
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
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unregisters the Android client's resources and then closes it. Failures are printed and
     * swallowed, so mqttConnect can still build its replacement and onDestroy can still finish.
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
     * Turns an MQTT payload into a chat message. A payload that fails to parse leaves the fresh
     * placeholder object, and the checks below bind the message only when it has a positive id.
     */
    private void messageArrivedMQTT(String topic, MqttMessage message) {
        Log.e("MQTT", "messageArrivedMQTT--------------" + topic + "--------------------");
        UserChatMessage userChatMessage = new UserChatMessage();
        if (message != null) {
            try {
                userChatMessage = new Gson().fromJson(message.toString(), UserChatMessage.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Only messages for this conversation pass. The focus user's own messages are bound as
        // type 1, which clears the editor; anything else is bound as type 3, which triggers a
        // read-status update.
        if (userChatMessage != null
                && userChatMessage.getChatMessageId() > 0
                && userChatMessage.getDoctorPatientId() == mMyDoctor.getDoctorPatient()) {
            bindUserMessage(userChatMessage, userChatMessage.getSendUserId() == UserIdFocusChat ? 1 : 3);
        }
    }

    /**
     * Subscribes to this conversation's topic. The two flags make repeated calls from polling and
     * from connect success do nothing while a request is pending or after it has succeeded.
     */
    public void subscribeToTopic() {
        try {
            if (subscriping == false && subscrip == false) {
                subscriping = true;
                // QoS 0 delivers at most once, and a clean session keeps nothing while
                // disconnected. Messages missed offline come back only through a history reload,
                // such as the refresh button's page 1.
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

                            // The connected notice stays for 3 seconds. Then the banner hides, its
                            // colours return to black on white, and noInternet is cleared so later
                            // reconnects show no notices.
                            CountDownTimer downTimer = new CountDownTimer(3000, 1000) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    noInternet = false;
                                    llMsgNotifyActivity.setVisibility(View.GONE);
                                    tvMsgNotifyActivity.setTextColor(Color.parseColor("#000000"));
                                    tvMsgNotifyActivity.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                }
                            }.start();
                            btnRefreshNotifyActivity.setVisibility(View.GONE);
                        }

                        // Subscribing ends polling. It starts again on connectionLost, onResume or
                        // the refresh button.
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
     * Adds one message to the adapter's list, sorts it and scrolls to the end. The type argument
     * is separate from the message's own chat type: 1 means an own message and clears the editor,
     * 3 means another user's message and sends a status update.
     */
    private void bindUserMessage(UserChatMessage userChatMessage, int type) {
        try {
            // Own typing indicators (type 1) are not shown
            if (userChatMessage != null
                    && userChatMessage.getChatMessageId() > 0
                    && !(userChatMessage.getSendUserId() == UserIdFocusChat && userChatMessage.getChatMessageType() == 1)) {
                // Built lazily, so a live message that arrives before the first history page still
                // has an adapter to land in.
                if (userChatMessageAdapter == null) {
                    userChatMessageAdapter = new UserChatMessageAdapter(this, mMyDoctor, UserIdFocusChat, this);
                    rvUserChatMessage.setAdapter(userChatMessageAdapter);
                }

                List<UserChatMessage> userChatMessageList = new ArrayList<UserChatMessage>();
                List<UserChatMessage> userChatMessageList_ = userChatMessageAdapter.getlUserChatMessage();

                if (userChatMessageList_ != null) userChatMessageList = userChatMessageList_;
                // Duplicate ids are skipped, so a message confirmed by REST and also echoed over
                // MQTT shows once. For example, the doctor's indicator is appended first; when
                // message 57 arrives, every type-1 entry is removed and 57 is appended.
                if (!containsChatMessageId(userChatMessageList, userChatMessage.getChatMessageId())) {

                    userChatMessageList = removeUserChatMessageTyping(userChatMessageList); // ----- check view typing
                    userChatMessageList.add(userChatMessage);
                }

                // Ordering comes from UserChatMessage's natural order. The scroll targets the last
                // index after sorting.
                Collections.sort(userChatMessageList);
                userChatMessageAdapter.setlUserChatMessage(userChatMessageList);

                rvUserChatMessage.scrollToPosition(userChatMessageList.size() - 1);
                userChatMessageAdapter.notifyDataSetChanged();

                try {
                    // When the 15 seconds end, the countdown removes every type-1 entry from the
                    // list, not only the one that started it. An indicator that arrived at 10
                    // seconds is still cleared at 15 seconds by the first countdown.
                    if (userChatMessage.getChatMessageType() == 1) {

                        // Drop the typing indicator after 15 seconds
                        CountDownTimer downTimer = new CountDownTimer(15000, 1000) {
                            @Override
                            public void onTick(long l) {
                            }

                            @Override
                            public void onFinish() {
                                List<UserChatMessage> userChatMessageList_1 = new ArrayList<UserChatMessage>();
                                List<UserChatMessage> userAddressList_2 = userChatMessageAdapter.getlUserChatMessage();
                                if (userAddressList_2 != null && userAddressList_2.size() > 0) {
                                    userAddressList_2 = removeUserChatMessageTyping(userAddressList_2);
                                    if (userAddressList_2.size() > 0) {
                                        Collections.sort(userAddressList_2);
                                        userChatMessageAdapter.setlUserChatMessage(userAddressList_2);
                                        rvUserChatMessage.scrollToPosition(userAddressList_2.size() - 1);
                                        userChatMessageAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }.start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Type 3 covers every message from the other side, typing indicators included. It
                // asks the server to change status 1 to status 3 for this conversation and the
                // focus user, and only when the network is up.
                if (type == 1) {
                    etMessageEditor.setText("");
                } else if (type == 3) {
                    if (Utils.checkNetworkEnable(this)) {
                        UpdateChatMessageStatus updateChatMessageStatus = new UpdateChatMessageStatus();
                        updateChatMessageStatus.setDoctorPatientId(mMyDoctor.getDoctorPatient());
                        updateChatMessageStatus.setUserId(UserIdFocusChat);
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every entry with chat type 1 from the given list in place and returns that same
     * list. An exception during removal, such as from a list that does not support remove, is
     * swallowed, and the list is returned as far as it got.
     */
    public List<UserChatMessage> removeUserChatMessageTyping(List<UserChatMessage> userChatMessageList) {
        try {
            Iterator<UserChatMessage> iterator = userChatMessageList.iterator();
            while (iterator.hasNext()) {
                UserChatMessage userChatMessage_ = iterator.next();
                if (userChatMessage_.getChatMessageType() == 1) iterator.remove();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userChatMessageList;
    }

    /**
     * Binds the view fields, sets a top-to-bottom list layout, and installs listeners for
     * scrolling, layout changes and swipe-to-refresh. Any failure is printed and leaves the
     * remaining fields unbound.
     */
    private void initUI() {
        try {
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
            btnCall = (ImageButton) findViewById(R.id.btnCall);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            rvUserChatMessage.setLayoutManager(linearLayoutManager);
            rvUserChatMessage.setHasFixedSize(true);
            // onLoadMore only resets the loading flag, so scrolling never fetches; older pages
            // come from swipe-to-refresh alone.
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
                    // The list's bottom moving up, for example when the soft keyboard opens,
                    // triggers a jump to the newest message. The 100 ms delay lets the new layout
                    // settle first.
                    if (bottom < oldBottom) {
                        rvUserChatMessage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (userChatMessageAdapter != null) {
                                    List<UserChatMessage> _lUserChatMessage = userChatMessageAdapter.getlUserChatMessage();
                                    if (_lUserChatMessage != null
                                            && _lUserChatMessage.size() > 0) {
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
                    if (swipeRefreshListUserChatMessage != null && swipeRefreshListUserChatMessage.isRefreshing()) {
                        // With a total of 45 and 20 items shown, page 2 is requested; with 45
                        // shown, nothing is loaded. A total of 0, meaning no successful load yet,
                        // retries page 1.
                        if (userChatMessageAdapter != null && userChatMessageAdapter.getItemCount() < rowsCounterMsg) {
                            pageIndexCurr = pageIndexCurr + 1;
                            refreshMessage(pageIndexCurr);
                        } else if (rowsCounterMsg == 0) {
                            pageIndexCurr = 1;
                            refreshMessage(pageIndexCurr);
                        }
                        // The spinner is stopped at once; the request itself finishes later in
                        // bindViewByData.
                        swipeRefreshListUserChatMessage.setRefreshing(false);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wires the buttons to onClick. It also sends typing indicators as the text changes, sends on
     * the keyboard's Done action, and scrolls to the newest message when the editor gains focus.
     */
    private void initOnListenView() {
        back_title.setOnClickListener(this);
        btnRefreshNotifyActivity.setOnClickListener(this);

        etMessageEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                final String msg = etMessageEditor.getText().toString().trim();
                // Returns early when the trimmed text is empty or when an indicator went out
                // within the last 15 seconds.
                if (msg.isEmpty() || typing == true) {
                    return;
                }
                typing = true;
                // Typing indicator (message type 1) sent over MQTT
                UserChatMessage userChatMessage_typing = new UserChatMessage();
                // A fixed positive id passes every id check. Because it never changes,
                // containsChatMessageId keeps at most one indicator in the list.
                userChatMessage_typing.setChatMessageId(Integer.MAX_VALUE);
                userChatMessage_typing.setDoctorPatientId(mMyDoctor.getDoctorPatient());
                userChatMessage_typing.setReceiveUserId(mMyDoctor.getUserId());
                userChatMessage_typing.setReceiveUserName(mMyDoctor.getFullname());
                userChatMessage_typing.setSendUserId(mUserResponse.getUserId());
                userChatMessage_typing.setSendUserName(mUserResponse.getFullname());
                userChatMessage_typing.setChatMessageType(1);
                userChatMessage_typing.setUserId(mUserResponse.getUserId());
                final String msgSent = new Gson().toJson(userChatMessage_typing);

                Log.e("onTextChanged 1", "TextView: " + msgSent + "\n\n" + typing);
                // The conversation id is used as the topic suffix, the same topic this screen
                // subscribes to, so the indicator comes back here. bindUserMessage drops it when
                // its sender equals UserIdFocusChat.
                pushMessage(mMyDoctor.getDoctorPatient(), msgSent);

                // After 15 seconds, typing is cleared and the next text change may announce typing
                // again.
                CountDownTimer downTimer = new CountDownTimer(15000, 1000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        Log.e("onTextChanged 2", "TextView: " + msgSent + "\n\n" + typing);
                        typing = false;
                    }
                }.start();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etMessageEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                String msg = v.getText().toString();
                if (msg != null && msg.length() > 0) msg = msg.trim();

                // Only the Done action is handled; returning false for any other action lets the
                // system apply its default behaviour.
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
            public void onFocusChange(View view, boolean b) {
                // On gaining focus, the list jumps to its last item so the newest message sits
                // above the keyboard.
                if (b) {
                    RecyclerView.Adapter adapter = rvUserChatMessage.getAdapter();
                    if (adapter != null && adapter.getItemCount() > 0) {
                        rvUserChatMessage.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        });

        btnSendMessage.setOnClickListener(this);
        btnCall.setOnClickListener(this);
    }

    /**
     * Posts the text over REST and binds the server's copy when the reply status is 1. It does
     * nothing for empty text or while an earlier send is pending, and it shows a toast when
     * offline or when the send fails.
     */
    private void sentMessage(String msg) {
        try {
            if (msg != null && msg.length() > 0 && sending == false) {
                // Clearing typing lets the first keystroke after sending announce typing again,
                // even if the 15 second countdown is still running.
                typing = false;

                if (Utils.checkNetworkEnable(this)) {
                    AddChatMessage mAddChatMessage = new AddChatMessage();
                    mAddChatMessage.setSendUserId(UserIdFocusChat);
                    mAddChatMessage.setReceiveUserId(mMyDoctor.getUserId());
                    mAddChatMessage.setDoctorPatientId(mMyDoctor.getDoctorPatient());
                    mAddChatMessage.setMessageContent(msg);

                    APIRequest<AddChatMessage> m_APIRequest = new APIRequest<>(RoomChatActivity.this);
                    m_APIRequest.setData(mAddChatMessage);

                    Call<APIResponse<UserChatMessage>> callback = chatService.addChatMessage(m_APIRequest);
                    // Set just before enqueueing, and cleared both in the finally block and in
                    // onFailure, so every outcome frees the next send. A non-success HTTP reply
                    // clears it without a toast.
                    sending = true;
                    callback.enqueue(new Callback<APIResponse<UserChatMessage>>() {
                        @Override
                        public void onResponse(Call<APIResponse<UserChatMessage>> call, Response<APIResponse<UserChatMessage>> response) {
                            try {
                                if (response.isSuccessful()) {
                                    APIResponse<UserChatMessage> result = response.body();
                                    if (result != null && result.getStatus() == 1) {
                                        // The confirmed message is bound as the user's own, which
                                        // also clears the editor.
                                        bindUserMessage(result.getData(), 1);
                                    } else {
                                        Toast.makeText(RoomChatActivity.this, getString(R.string.not_sent_smg), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                sending = false;
                            }
                        }

                        @Override
                        public void onFailure(Call<APIResponse<UserChatMessage>> call, Throwable t) {
                            sending = false;
                            Toast.makeText(RoomChatActivity.this, getString(R.string.not_sent_smg), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(this, getString(R.string.not_internet), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Publishes raw text to a conversation topic. It returns silently for empty text or a
     * non-positive id, and also when there is no client or no subscription yet. The bytes use the
     * platform's default charset, which is UTF-8 on Android, and are sent at QoS 0 without retain.
     */
    public void pushMessage(int receiveUserId, String msg) {
        try {
            if (msg.isEmpty()
                    || receiveUserId <= 0
                    || mqttAndroidClient == null
                    || subscrip == false) {
                return;
            }

            String topic_receive = "$client/suckhoe24_doctorpatient_" + receiveUserId;

            Log.e("pushMessage", "pushMessage "
                    + "\nTopic: " + topic_receive
                    + "\nPayload: " + msg);

            mqttAndroidClient.publish(topic_receive, msg.getBytes(), 0, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of this conversation's history in the background and hands the result to
     * bindViewByData. It is called with page 1 from refreshView and the refresh button, and with
     * later pages from swipe-to-refresh.
     */
    private void refreshMessage(final int pageIndex) {
        try {
            if (Utils.checkNetworkEnable(this)) {
                noInternet = false;
                // noInternet is cleared before this guard, so a rejected request still counts as
                // online.
                if (UserIdFocusChat <= 0 || pageIndex < 1) return;

                llMsgNotifyActivity.setVisibility(View.GONE);

                GetChatMessageByDoctorPatient getChatMessageByDoctorPatient = new GetChatMessageByDoctorPatient();
                getChatMessageByDoctorPatient.setUserId(UserIdFocusChat);
                // Uses 0 when no doctor is known; refreshView only calls this when a doctor is
                // present.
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
            } else {
                noInternet = true;
                llMsgNotifyActivity.setVisibility(View.VISIBLE);
                tvMsgNotifyActivity.setText(getString(R.string.not_internet));
                tvMsgNotifyActivity.setTextColor(Color.parseColor("#FFFFFF"));
                tvMsgNotifyActivity.setBackgroundColor(Color.parseColor("#EC6E44"));
                btnRefreshNotifyActivity.setVisibility(View.GONE);
                // Page 1 relies on the banner alone; later pages also show a toast.
                if (pageIndex != 1) {
                    Toast.makeText(this, getString(R.string.not_internet), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies one history page to the adapter. Only status 1 is applied, and it updates the
     * server's total count.
     */
    private void bindViewByData(APIResponse<List<UserChatMessage>> result, int pageIndex) {
        try {
            if (userChatMessageAdapter == null) {
                userChatMessageAdapter = new UserChatMessageAdapter(this, mMyDoctor, UserIdFocusChat, this);
                rvUserChatMessage.setAdapter(userChatMessageAdapter);
            }

            if (result != null && result.getStatus() == 1) {
                rowsCounterMsg = result.getRowsCounter();

                List<UserChatMessage> userChatMessageList = new ArrayList<UserChatMessage>();

                // Later pages build on the list already shown; page 1 starts empty and so replaces
                // it.
                if (pageIndex > 1) {
                    userChatMessageList = userChatMessageAdapter.getlUserChatMessage();
                }

                List<UserChatMessage> userChatMessageListResult = new ArrayList<UserChatMessage>();
                final List<UserChatMessage> userChatMessageList_ = result.getData();
                if (userChatMessageList_ != null && userChatMessageList_.size() > 0) {
                    // Walks the server list from last to first and skips non-positive ids and ids
                    // already taken from this page. For example, ids [9, 8, 8, 7] become [7, 8,
                    // 9].
                    for (int i__ = userChatMessageList_.size() - 1; i__ > -1; i__--) {
                        if (userChatMessageList_.get(i__).getChatMessageId() > 0
                                && !containsChatMessageId(userChatMessageListResult, userChatMessageList_.get(i__).getChatMessageId())) {
                            userChatMessageListResult.add(userChatMessageList_.get(i__));
                        }
                    }
                }

                // The new page goes before the current entries, and the sort then decides the
                // final order. Ids repeated across pages are not checked here.
                userChatMessageList = mergerUserChatMessageList(userChatMessageList, userChatMessageListResult);

                Collections.sort(userChatMessageList);
                userChatMessageAdapter.setlUserChatMessage(userChatMessageList);

                // Only page 1 scrolls to the end. Its list holds just this page, so size minus one
                // is the last position; later pages keep the user's place.
                if (pageIndex == 1) {
                    rvUserChatMessage.scrollToPosition(userChatMessageListResult.size() - 1);
                }
                userChatMessageAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear scan by id, so binding a page of n messages costs up to n squared comparisons.
     */
    private boolean containsChatMessageId(List<UserChatMessage> lUserChatMessages, int chatMessageId) {
        for (UserChatMessage userChatMessage : lUserChatMessages) {
            if (userChatMessage.getChatMessageId() == chatMessageId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the new list itself when current is empty, and a fresh list with the new entries
     * before the current ones when current is non-empty. A null current list is returned as null.
     */
    private List<UserChatMessage> mergerUserChatMessageList(List<UserChatMessage> currUserChatMessageList, List<UserChatMessage> newUserChatMessageList) {
        try {
            if (currUserChatMessageList != null && currUserChatMessageList.size() == 0) {
                return newUserChatMessageList;
            } else if (currUserChatMessageList != null && currUserChatMessageList.size() > 0) {

                List<UserChatMessage> mgUserChatMessageList = new ArrayList<UserChatMessage>();
                mgUserChatMessageList.addAll(newUserChatMessageList);
                mgUserChatMessageList.addAll(currUserChatMessageList);

                return mgUserChatMessageList;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return currUserChatMessageList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus<UserChatMessage> msgUserChatMessage) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so the countdown in doTimerTask may start polling again after an onStop or
        // back-press disconnect.
        disconnect_onstop = false;
        doTimerTask();
        // Stores the doctor-patient id under the chatting key while the screen is in front, or 0
        // when there is no doctor.
        if (mMyDoctor != null) {
            PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", mMyDoctor.getDoctorPatient());
        } else {
            PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTask();
        PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, resets the key, stops polling and frees the MQTT client, so
        // nothing keeps calling back into a destroyed activity.
        super.onDestroy();
        if (eventBus != null) {
            eventBus.unregister(this);
        }

        PreferenceUtility.writeInteger(this, "SK24H_DOCTOR_KEY_CACHE_MYDOCTOR_CHATING", 0);
        stopTask();
        releaseMqttClient();
    }

    @Override
    public void onClick(UserChatMessage userChatMessage, int position) {
        try {
            if (rvUserChatMessage != null) {
                RecyclerView.Adapter adapter = rvUserChatMessage.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {
                    if (adapter.getItemCount() - 1 == position) {
                        Log.d("onClick - MSG", "End User Message Chat");
                        rvUserChatMessage.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set when the screen disconnects on purpose in onStop or onBackPressed, and cleared in
     * onResume. While set, doTimerTask's delayed start does not begin polling.
     */
    boolean disconnect_onstop = false;

    /**
     * Disconnects MQTT before the default back handling finishes the activity, and marks the
     * disconnect as deliberate.
     */
    @Override
    public void onBackPressed() {
        try {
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
            switch (view.getId()) {
                case R.id.btnBack:
                    // Opened from a notification: the activity finishes and starts the splash
                    // screen with NEW_TASK, CLEAR_TOP and CLEAR_TASK, so the app restarts from its
                    // entry screen with a fresh task.
                    if (FromExtra.equals("Notification")) {
                        finish();
                        Intent intent = new Intent(this, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        onBackPressed();
                    }
                    break;
                case R.id.btnRefresh:
                    // Reloads page 1, resetting the paging counter, and restarts polling so a
                    // dropped connection and subscription are re-established.
                    pageIndexCurr = 1;
                    refreshMessage(pageIndexCurr);
                    doTimerTask();
                    break;
                case R.id.btnSendMessage:
                    // The text is trimmed before sending, so input made only of spaces sends
                    // nothing.
                    String msg = etMessageEditor.getText().toString();
                    if (msg != null && msg.length() > 0) {
                        msg = msg.trim();
                        if (msg.length() > 0) {
                            sentMessage(msg);
                        }
                    }
                    break;
                case R.id.btnCall:
                    callStringeeDoctor();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a voice call to the doctor only when the Stringee client is connected and the
     * doctor's user id is positive. Otherwise it starts a connection and reports that the session
     * is not connected, and the user has to press call again.
     */
    private void callStringeeDoctor() {
        try {
            if (CommonStringee.mStringeeClient != null && CommonStringee.mStringeeClient.isConnected()) {
                if (mMyDoctor != null && mMyDoctor.getUserId() > 0) {
                    Intent intent = new Intent(this, OutgoingCallActivity.class);
                    intent.putExtra("from", CommonStringee.mStringeeClient.getUserId());
                    // "from" is the Stringee client's user id and "to" is the doctor's user id as
                    // a string; is_video_call false selects a voice call.
                    intent.putExtra("to", "" + mMyDoctor.getUserId());
                    intent.putExtra("name", "" + mMyDoctor.getFullname());
                    intent.putExtra("is_video_call", false);
                    startActivity(intent);
                }
            } else {
                CommonStringee.connect(this);
                StringeeUtils.reportMessage(this, "Stringee session not connected");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Disconnects on stop and clears subscrip. After onResume, polling sees a disconnected
            // client, so mqttConnect builds a new client and subscribes again.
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

    /**
     * Endless scroll
     **/
    private EndlessRecyclerOnScrollListener mScrollListener = null;
}
