/*
 * Shows one doctor's profile and lets the user chat with or phone that doctor. onCreate reads the
 * doctor's id and a JSON copy of the MyDoctor record from the launching intent, and sets up a list
 * backed by DoctorPatientDetailAdapter. Each onResume then fetches the profile by that id with
 * GetProfileTask and, on success, stores it and binds it to the adapter and the header. The
 * adapter reports taps back through onClick: type 1 opens the chat room, and type 2 places a call,
 * asking for the CALL_PHONE permission first if needed.
 */
package com.evbetor.suckhoe24h;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Adapters.DoctorPatientDetailAdapter;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserProfile;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.GetProfileTask;
import com.evbetor.suckhoe24lib.utils.Utils;

public class DoctorDetailActivity extends AppCompatActivity implements DoctorPatientDetailAdapter.MyDoctorDetailHandler {
    private Toolbar mainToolbar;
    private ProgressBar pbWaiting;
    private TextView tvFirstCharFullname,tvFullname;
    private RecyclerView rvDoctorDetail;
    /**
     * Doctor's user id from the intent; it stays 0 when the extra is absent, which closes the
     * screen.
     */
    private int MyDoctorId;
    private UserResponse focusUserResponse;
    /**
     * Profile from the latest successful fetch; it is null until one succeeds and is read by
     * bindData and callDoctor.
     */
    private UserResponse doctorUserResponse;
    /**
     * Parsed from the MyDoctor extra and passed on to the chat screen; null if the extra is
     * missing or empty.
     */
    private MyDoctor mMyDoctor;
    private DoctorPatientDetailAdapter doctorPatientDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        mainToolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(mainToolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(false);
        pbWaiting=(ProgressBar)findViewById(R.id.pbWaiting);

        tvFirstCharFullname=(TextView)findViewById(R.id.tvFirstCharFullname);
        tvFullname=(TextView)findViewById(R.id.tvFullname);

        Intent intent = getIntent();
        if (intent.hasExtra("MyDoctorId")) {
            MyDoctorId = intent.getIntExtra("MyDoctorId", 0);
        }
        if (intent.hasExtra("MyDoctor")) {
            String strMyDoctor = intent.getStringExtra("MyDoctor");
            if (strMyDoctor != null && strMyDoctor.length() > 0) {
                mMyDoctor = new Gson().fromJson(strMyDoctor, MyDoctor.class);
            }
        }

        focusUserResponse = Utils.getAccountFocus(this);
        // finish() does not end onCreate, so the list setup below still runs before the activity
        // closes.
        if(MyDoctorId==0){
            Toast.makeText(this,getString(R.string.text_error_get_data),Toast.LENGTH_LONG).show();
            finish();
        }

        rvDoctorDetail = (RecyclerView) findViewById(R.id.rvDoctorDetail);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvDoctorDetail.setLayoutManager(llm);

        DividerItemDecoration myDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvDoctorDetail.addItemDecoration(myDivider);

        doctorPatientDetailAdapter=new DoctorPatientDetailAdapter(this,this);
        rvDoctorDetail.setAdapter(doctorPatientDetailAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the profile when the user returns, for example from
        // the chat screen or a call.
        getMyDoctor();
    }

    private void getMyDoctor(){
        try{
            // Without a network nothing is requested or shown, and any data bound earlier stays on
            // screen.
            if(Utils.checkNetworkEnable(this)) {
                UserProfile userProfile = new UserProfile();
                userProfile.setUserId(MyDoctorId);
                (new GetProfileTask(this, userProfile){
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                        pbWaiting.setVisibility(View.VISIBLE);
                    }
                    @Override
                    protected void taskPostExcute(APIResponse<UserResponse> result) {
                        super.taskPostExcute(result);
                        pbWaiting.setVisibility(View.GONE);
                        // A null result or null data leaves the screen as it was; the progress bar
                        // is hidden either way.
                        if (result != null && result.getData()!=null) {
                            doctorUserResponse=result.getData();
                            bindData();
                        }
                    }
                }).execute();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Hands the profile to the adapter and redraws the list, then fills the header with the value
     * of Utils.getFirstCharFullnam and the full name after a fixed label. Any exception is only
     * printed to the log.
     */
    private void bindData(){
        try{
            doctorPatientDetailAdapter.setdUserResponse(doctorUserResponse);
            doctorPatientDetailAdapter.notifyDataSetChanged();

            tvFirstCharFullname.setText(Utils.getFirstCharFullnam(doctorUserResponse.getFullname()));
            tvFullname.setText("Bác sỹ: "+doctorUserResponse.getFullname());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(UserResponse userResponse, int type) {
        if(type==1){
            //RoomChat
            Intent intentRoomChat = new Intent(this, RoomChatActivity.class);
            intentRoomChat.putExtra("MyDoctor", new Gson().toJson(mMyDoctor));
            intentRoomChat.putExtra("From", "DoctorDetailActivity");
            startActivity(intentRoomChat);
        }else if(type==2){
            checkCallDoctor();
        }
    }
    /**
     * Calls straight away if CALL_PHONE is already granted. Otherwise it asks for the permission
     * with request code 100, and the call is made later in onRequestPermissionsResult.
     */
    private void checkCallDoctor(){
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    100);
        } else {
            callDoctor();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100, the one used by checkCallDoctor, with a granted first result
        // places the call. A denial, or an empty result when the request was interrupted, does
        // nothing.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callDoctor();
        }
    }
    /**
     * The lint check is suppressed because the permission is checked or granted before
     * this point.
     */
    @SuppressLint("MissingPermission")
    private void callDoctor(){
        // Relies on doctorUserResponse from a successful fetch; the stored mobile number goes into
        // the tel: URI as is, with no formatting.
        String uri = "tel:" + doctorUserResponse.getMobile();
        Intent intentcall = new Intent(Intent.ACTION_CALL);
        intentcall.setData(Uri.parse(uri));
        startActivity(intentcall);
    }
}
