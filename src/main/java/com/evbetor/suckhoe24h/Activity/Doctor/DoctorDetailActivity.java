/*
 * Shows one doctor's profile to the account in focus and lets the user chat with or call that
 * doctor. When the doctor's call role does not allow it, a popup offers the account's contact
 * doctor or the hotline instead. onCreate builds the toolbar and list and reads the doctor id and
 * JSON from the intent. Each onResume fetches the profile by that id, masks the mobile number when
 * calling is not allowed, and binds the result to the adapter and name views. List taps arrive in
 * onClick by type, and the popup's choice returns through onActivityResult under request code
 * 1030; dialing the hotline may first pass through a CALL_PHONE permission request under code
 * 1021.
 */
package com.evbetor.suckhoe24h.Activity.Doctor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Account.PopupSelectCallActivity;
import com.evbetor.suckhoe24h.Activity.Chat.RoomChatActivity;
import com.evbetor.suckhoe24h.Activity.Stringee.OutgoingCallActivity;
import com.evbetor.suckhoe24h.Adapters.DoctorPatientDetailAdapter;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Services.CommonStringee;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.evbetor.suckhoe24lib.utils.stringee.StringeeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorDetailActivity extends AppCompatActivity implements
        DoctorPatientDetailAdapter.MyDoctorDetailHandler {

    private UserService userService;
    /**
     * Profile of the displayed doctor, assigned only when a fetch in getMyDoctor returns data;
     * bindData and the click messages read it, so it is null until the first such fetch.
     */
    private UserResponse doctorUserResponse;
    private Toolbar mainToolbar;
    private ProgressBar pbWaiting;
    private RecyclerView rvDoctorDetail;
    private DoctorPatientDetailAdapter doctorPatientDetailAdapter;
    private TextView tvFirstCharFullname, tvFullname;
    /**
     * Doctor's user id from the "MyDoctorId" extra, sent as the only field of the profile request;
     * 0 means the extra was missing and the screen closes.
     */
    private int MyDoctorId;
    /**
     * Doctor record whose call role decides whether chat and calls open directly; it comes first
     * from the "MyDoctor" JSON extra and is replaced by the fetched main doctor when that one has
     * a positive user id.
     */
    private MyDoctor mMyDoctor;
    private UserResponse focusUserResponse;
    /**
     * Account currently in focus; its contact doctor is the alternative offered in the popup and
     * the target of the CALLDOCTOR and CHATDOCTOR actions.
     */
    UserResponse mUserResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        initUI();
    }

    private void initUI() {
        // All setup runs inside one try, so an exception at any step, such as a null action bar,
        // skips every later step and only prints the stack trace.
        try {
            userService = APIService.getUserService(this);
            mainToolbar = findViewById(R.id.mainToolbar);
            setSupportActionBar(mainToolbar);
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionbar.setDisplayShowTitleEnabled(false);
            pbWaiting = findViewById(R.id.pbWaiting);
            tvFirstCharFullname = findViewById(R.id.tvFirstCharFullname);
            tvFullname = findViewById(R.id.tvFullname);
            Intent intent = getIntent();
            // The hasExtra checks leave MyDoctorId at its default 0 and mMyDoctor at null when the
            // caller leaves them out.
            if (intent.hasExtra("MyDoctorId")) {
                MyDoctorId = intent.getIntExtra("MyDoctorId", 0);
            }
            if (intent.hasExtra("MyDoctor")) {
                String strMyDoctor = intent.getStringExtra("MyDoctor");
                // Only a non-empty string is handed to Gson; otherwise mMyDoctor stays as it was.
                if (strMyDoctor != null && strMyDoctor.length() > 0) {
                    mMyDoctor = new Gson().fromJson(strMyDoctor, MyDoctor.class);
                }
            }
            focusUserResponse = Utils.getAccountFocus(this);
            // Without a doctor id there is nothing to fetch, so an error toast is shown and the
            // activity finishes; finish() does not return from this method, so the list setup
            // below still runs.
            if (MyDoctorId == 0) {
                Toast.makeText(this, getString(R.string.text_error_get_data), Toast.LENGTH_LONG).show();
                finish();
            }
            rvDoctorDetail = findViewById(R.id.rvDoctorDetail);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(RecyclerView.VERTICAL);
            rvDoctorDetail.setLayoutManager(llm);
            DividerItemDecoration myDivider = new DividerItemDecoration(
                    this, DividerItemDecoration.VERTICAL);
            rvDoctorDetail.addItemDecoration(myDivider);
            // The activity itself is passed as the handler, so taps inside the list come back
            // through onClick.
            doctorPatientDetailAdapter = new DoctorPatientDetailAdapter(this, this);
            rvDoctorDetail.setAdapter(doctorPatientDetailAdapter);

            mUserResponse = Utils.getAccountFocus(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the profile each time the screen returns
        // to the foreground, for example after a chat, call or popup closes.
        getMyDoctor();
    }

    private void getMyDoctor() {
        try {
            // With no network nothing is requested and the progress bar is never shown.
            if (Utils.checkNetworkEnable(this)) {
                UserProfile userProfile = new UserProfile();
                userProfile.setUserId(MyDoctorId);
                pbWaiting.setVisibility(View.VISIBLE);
                APIRequest<UserProfile> m_APIRequest = new APIRequest<>(this);
                m_APIRequest.setData(userProfile);
                Call<APIResponse<UserResponse>> callback
                        = userService.profile(m_APIRequest);
                // enqueue runs the request in the background; Retrofit on Android delivers the
                // callback on the main thread, which is why the views can be updated inside it.
                callback.enqueue(new Callback<APIResponse<UserResponse>>() {
                    @Override
                    public void onResponse(Call<APIResponse<UserResponse>> call,
                                           Response<APIResponse<UserResponse>> response) {
                        try {
                            // A non-successful response, null body or null data skips binding and
                            // keeps whatever was shown before; the finally block still hides the
                            // progress bar in every case.
                            if (response.isSuccessful()) {
                                APIResponse<UserResponse> result = response.body();
                                if (result != null && result.getData() != null) {
                                    doctorUserResponse = result.getData();
                                    // The fetched main doctor replaces the extra's record only
                                    // when it has a positive user id, so the extra stays the
                                    // fallback for the call role.
                                    if (doctorUserResponse.getMainDoctor() != null
                                            && doctorUserResponse.getMainDoctor().getUserId() > 0) {
                                        mMyDoctor = doctorUserResponse.getMainDoctor();
                                    }
                                    // Mask the doctor's phone number when calling is not allowed
                                    if (mMyDoctor == null || mMyDoctor.getCallRoleId() <= 0) {
                                        String docMobile = doctorUserResponse.getMobile();
                                        if (docMobile == null) {
                                            docMobile = "";
                                        }
                                        // Example: a 10-character mobile keeps its first six
                                        // characters and ends in "xxxx"; a null number or one of
                                        // four characters or fewer becomes empty, so no digits are
                                        // shown.
                                        if (docMobile.length() > 4) {
                                            docMobile = docMobile.substring(0, docMobile.length() - 4) + "xxxx";
                                            doctorUserResponse.setMobile(docMobile);
                                        } else {
                                            doctorUserResponse.setMobile("");
                                        }
                                    }
                                    bindData();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            pbWaiting.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                        // On failure only the progress bar is hidden; no message appears and
                        // earlier data stays on screen.
                        pbWaiting.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindData() {
        try {
            // The adapter receives the whole profile and redraws every row.
            doctorPatientDetailAdapter.setdUserResponse(doctorUserResponse);
            doctorPatientDetailAdapter.notifyDataSetChanged();
            // The avatar text is derived from the full name by Utils.getFirstCharFullnam, and the
            // title line puts a fixed label before the name.
            tvFirstCharFullname.setText(Utils.getFirstCharFullnam(doctorUserResponse.getFullname()));
            tvFullname.setText("Bác sỹ: " + doctorUserResponse.getFullname());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the system back; any other item goes to the
        // superclass and its result is returned.
        if (id == android.R.id.home)
            onBackPressed();
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onClick(UserResponse userResponse, int type) {
        if (type == 1) {
            if (mMyDoctor.getCallRoleId() > 0) {
                Intent intentRoomChat = new Intent(DoctorDetailActivity.this,
                        RoomChatActivity.class);
                // The chat screen receives the doctor as JSON plus a "From" tag naming this
                // screen.
                intentRoomChat.putExtra("MyDoctor", new Gson().toJson(mMyDoctor));
                intentRoomChat.putExtra("From", "DoctorDetailActivity");
                startActivity(intentRoomChat);
            } else {
                // When the focused account has a contact doctor with a positive id, the message
                // names that doctor and the doctor's JSON goes to the popup, so its CALLDOCTOR or
                // CHATDOCTOR reply can target them.
                if (mUserResponse != null
                        && mUserResponse.getContactDoctor() != null
                        && mUserResponse.getContactDoctor().getUserId() > 0) {
                    // The message is HTML-style with a bold first sentence; the displayed doctor's
                    // name, or a fallback word when the name is null or empty, sits inside the
                    // bold part.
                    String message = "<b>Quý khách chưa có quyền chat với bác sĩ ";
                    if (doctorUserResponse.getFullname() != null && doctorUserResponse.getFullname().length() > 0) {
                        message = message + doctorUserResponse.getFullname();
                    } else {
                        message = message + "này";
                    }
                    message = message + ".</b> ";
                    message = message + "Quý khách vui lòng chat với bác sĩ " + mUserResponse.getContactDoctor().getFullname()
                            + " hoặc liên hệ tổng đài để được hỗ trợ.";
                    Intent intent = new Intent(this, PopupSelectCallActivity.class);
                    intent.putExtra("PARAM_TITLE_DIA", getString(R.string.title_box_call_bac_si_cs));
                    intent.putExtra("PARAM_DESC_DIA", message);
                    intent.putExtra("MyDoctor", new Gson().toJson(mUserResponse.getContactDoctor()));
                    intent.putExtra("From", 10);
                    startActivityForResult(intent, 1030);
                } else {
                    // Without a contact doctor the popup gets no "MyDoctor" extra, and the message
                    // only points to the hotline.
                    String message = "<b>Quý khách chưa có quyền chát với bác sĩ ";
                    if (doctorUserResponse.getFullname() != null && doctorUserResponse.getFullname().length() > 0) {
                        message = message + doctorUserResponse.getFullname();
                    } else {
                        message = message + "này";
                    }
                    message = message + ".</b> ";
                    message = message + "Quý khách vui lòng liên hệ tổng đài để được hỗ trợ.";
                    Intent intent = new Intent(this, PopupSelectCallActivity.class);
                    intent.putExtra("PARAM_TITLE_DIA", getString(R.string.title_box_call_bac_si_cs));
                    intent.putExtra("PARAM_DESC_DIA", message);
                    intent.putExtra("From", 10);
                    startActivityForResult(intent, 1030);
                }
            }
        } else if (type == 2) {
            // Calls follow the same rule as chat: a positive call role dials the doctor, otherwise
            // the popup explains why not.
            if (mMyDoctor.getCallRoleId() > 0) {
                callDoctorStringee();
            } else {
                // Same contact-doctor choice as for chat, with call wording and "From" set to 11.
                if (mUserResponse != null
                        && mUserResponse.getContactDoctor() != null
                        && mUserResponse.getContactDoctor().getUserId() > 0) {
                    String message = "<b>Quý khách chưa có quyền gọi cho bác sĩ ";
                    if (doctorUserResponse.getFullname() != null && doctorUserResponse.getFullname().length() > 0) {
                        message = message + doctorUserResponse.getFullname();
                    } else {
                        message = message + "này";
                    }
                    message = message + ".</b> ";
                    message = message + "Quý khách vui lòng gọi cho bác sĩ " + mUserResponse.getContactDoctor().getFullname()
                            + " hoặc liên hệ tổng đài để được hỗ trợ.";
                    Intent intent = new Intent(this, PopupSelectCallActivity.class);
                    intent.putExtra("PARAM_TITLE_DIA", getString(R.string.title_box_call_bac_si_cs));
                    intent.putExtra("PARAM_DESC_DIA", message);
                    intent.putExtra("MyDoctor", new Gson().toJson(mUserResponse.getContactDoctor()));
                    intent.putExtra("From", 11);
                    startActivityForResult(intent, 1030);
                } else {
                    // Hotline-only variant of the call message, again without a "MyDoctor" extra.
                    String message = "<b>Quý khách chưa có quyền gọi cho bác sĩ ";
                    if (doctorUserResponse.getFullname() != null && doctorUserResponse.getFullname().length() > 0) {
                        message = message + doctorUserResponse.getFullname();
                    } else {
                        message = message + "này";
                    }
                    message = message + ".</b> ";
                    message = message + "Quý khách vui lòng liên hệ tổng đài để được hỗ trợ.";
                    Intent intent = new Intent(this, PopupSelectCallActivity.class);
                    intent.putExtra("PARAM_TITLE_DIA", getString(R.string.title_box_call_bac_si_cs));
                    intent.putExtra("PARAM_DESC_DIA", message);
                    intent.putExtra("From", 11);
                    startActivityForResult(intent, 1030);
                }
            }
        }
    }

    /**
     * A voice call starts only when the shared Stringee client is connected and the doctor has a
     * positive id. If the client is not connected, a connection is requested and a message is
     * reported; nothing retries the call, so the user must tap again.
     */
    private void callDoctorStringee() {
        try {
            if (CommonStringee.mStringeeClient != null && CommonStringee.mStringeeClient.isConnected()) {
                if (doctorUserResponse != null && doctorUserResponse.getUserId() > 0) {
                    Intent intent = new Intent(DoctorDetailActivity.this, OutgoingCallActivity.class);
                    intent.putExtra("from", CommonStringee.mStringeeClient.getUserId());
                    // "from" is the client's own user id and "to" is the doctor's numeric id
                    // turned into a string by concatenation.
                    intent.putExtra("to", "" + doctorUserResponse.getUserId());
                    intent.putExtra("name", "" + doctorUserResponse.getFullname());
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

    /**
     * Dials with ACTION_CALL, which needs CALL_PHONE, so it is reached only through
     * checkCallTongDai or a granted permission result. A number stored under KEY_CALLCENTER_NUMBER
     * overrides the string resource.
     */
    private void callTongDai() {
        String mobile_hostline = getString(R.string.mobile_hotline);
        String callcenterNumber = PreferenceUtility.readString(this, "KEY_CALLCENTER_NUMBER", "");
        // A leading "0", "84" or "+84" is stripped and "+84" is put in front; for example "0123"
        // becomes "+84123", and "+84123" matches only the last branch because it starts with "+".
        if (callcenterNumber.length() > 0) {
            if (callcenterNumber.startsWith("0")) {
                callcenterNumber = callcenterNumber.substring(1);
            } else if (callcenterNumber.startsWith("84")) {
                callcenterNumber = callcenterNumber.substring(2);
            } else if (callcenterNumber.startsWith("+84")) {
                callcenterNumber = callcenterNumber.substring(3);
            }
            mobile_hostline = "+84" + callcenterNumber;
        }
        // When no number is stored, the resource value is dialed as written.
        String uri = "tel:" + mobile_hostline;
        Intent intentcall = new Intent(Intent.ACTION_CALL);
        intentcall.setData(Uri.parse(uri));
        startActivity(intentcall);
    }

    private void checkCallTongDai() {
        // Request code 1021 links this request to the case handled in onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE}, 1021);
        } else {
            callTongDai();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            switch (requestCode) {
                case 1021: {
                    // Only the first result is checked because exactly one permission was
                    // requested; a denial or an empty result does nothing.
                    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        callTongDai();
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the popup is handled; the "PARAM_ACTION_DIA" extra picks the
        // action, and a missing extra leaves it empty so no branch matches.
        if (requestCode == 1030) {
            if (resultCode == RESULT_OK) {
                String action = "";
                if (data.hasExtra("PARAM_ACTION_DIA")) {
                    action = data.getStringExtra("PARAM_ACTION_DIA");
                }
                if (action.equals("CALLHOTLINE")) {
                    // Hotline goes through the permission check before dialing.
                    checkCallTongDai();
                } else if(action.equals("CALLDOCTOR")) {
                    // CALLDOCTOR calls the account's contact doctor, not the displayed one, with
                    // the same connection rule as callDoctorStringee.
                    if (CommonStringee.mStringeeClient != null && CommonStringee.mStringeeClient.isConnected()) {
                        Intent intent = new Intent(DoctorDetailActivity.this, OutgoingCallActivity.class);
                        intent.putExtra("from", CommonStringee.mStringeeClient.getUserId());
                        intent.putExtra("to", "" + mUserResponse.getContactDoctor().getUserId());
                        intent.putExtra("name", "" + mUserResponse.getContactDoctor().getFullname());
                        intent.putExtra("is_video_call", false);
                        startActivity(intent);
                    } else {
                        CommonStringee.connect(this);
                        StringeeUtils.reportMessage(this, "Stringee session not connected");
                    }
                } else if(action.equals("CHATDOCTOR")) {
                    // CHATDOCTOR opens chat with the contact doctor's JSON under the same "From"
                    // tag used for direct chat.
                    Intent intentRoomChat = new Intent(this, RoomChatActivity.class);
                    intentRoomChat.putExtra("MyDoctor", new Gson().toJson(mUserResponse.getContactDoctor()));
                    intentRoomChat.putExtra("From", "DoctorDetailActivity");
                    startActivity(intentRoomChat);
                }
            }
        }
    }
}
