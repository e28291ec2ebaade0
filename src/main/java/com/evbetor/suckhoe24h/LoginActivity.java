/*
 * Collects a mobile number and password, validates them, and sends them with PatientLoginTask. On
 * a response with status 1 and a positive user id, it caches the id and a JSON copy of the user
 * (with the history fields blanked) in preferences, then replaces the task stack with
 * MainHomeActivity. Both buttons route through onClick. Submit runs validFormLogin and then, if
 * the waiting flag shows no request pending, actionPatientLogin. The reset button opens a dialog
 * whose call buttons, on API 23+, check the CALL_PHONE permission and dial a hotline or admin
 * number taken from string resources. Exceptions inside most methods are caught and printed rather
 * than rethrown.
 */
package com.evbetor.suckhoe24h;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserLogin;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.PatientLoginTask;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.evbetor.suckhoe24lib.utils.Validation;

/**
 * Implements View.OnClickListener itself so both buttons share the single onClick dispatcher
 * below.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar pbWaiting;
    protected EditText etLoginMobile;
    protected EditText etLoginPassword;

    private Button btnSubmitLogin;
    private Button btnGetPass;

    /**
     * Checked in onClick before the reset dialog is opened.
     */
    private Boolean showBoxResetPass =  false;

    /**
     * These codes do two jobs: callDoctor maps 1010 to the hotline number and 1020 to the
     * doctor-admin number, and checkCallPhonePermissions passes the same code to the permission
     * prompt.
     */
    private final int requestCodeCallHolline = 1010;
    private final int requestCodeCallDoctorAdmin = 1020;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //init toolbar
        ActionBar actionbar = getSupportActionBar();
        // getSupportActionBar is dereferenced without a null check, so the activity theme must
        // provide an action bar; the up arrow set here is handled in onOptionsItemSelected.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.text_btn_login));

        pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);

        etLoginMobile = (EditText) findViewById(R.id.etLoginMobile);
        etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);

        btnSubmitLogin = (Button) findViewById(R.id.btnSubmitLogin);
        btnGetPass = (Button) findViewById(R.id.btnGetPass);

        btnSubmitLogin.setOnClickListener(this);
        btnGetPass.setOnClickListener(this);
    }

    /**
     * Builds and shows the reset-password dialog from dialog_resetpass, with a cancel button and,
     * on API 23+, two call buttons.
     */
    private void showBoxResetPass(){
        try{

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoginActivity.this, R.style.DialogTheme);
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_resetpass, null);
            dialogBuilder.setView(dialogView);

            dialogBuilder.setNegativeButton(getString(R.string.text_btn_cancel_cp), null);
            final AlertDialog alertDialog = dialogBuilder.create();

            // The negative button only exists once the dialog is shown, so its click handler is
            // wired in onShow rather than through the builder.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button btnCancel = ((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                }
            });

            // The attributes are copied from the window before show but applied after it, so they
            // land on the live window: full width, content height, background dimmed to half.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.5f;

            alertDialog.show();
            alertDialog.getWindow().setAttributes((WindowManager.LayoutParams) lp);
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            TextView view = (TextView) dialogView.findViewById(R.id.tvDiaTitle);
            Button btnCallHotline = (Button) dialogView.findViewById(R.id.btnCallHotline);
            Button btnCallDoctorAdmin = (Button) dialogView.findViewById(R.id.btnCallDoctorAdmin);

            // The call buttons appear only on API 23+, matching the @RequiresApi on
            // checkCallPhonePermissions; on older versions both are hidden and nothing can dial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btnCallHotline.setVisibility(View.VISIBLE);
                btnCallDoctorAdmin.setVisibility(View.VISIBLE);

                btnCallHotline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkCallPhonePermissions(requestCodeCallHolline);
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.not_call_action), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                btnCallDoctorAdmin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkCallPhonePermissions(requestCodeCallDoctorAdmin);
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.not_call_action), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                btnCallHotline.setVisibility(View.GONE);
                btnCallDoctorAdmin.setVisibility(View.GONE);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * If CALL_PHONE is already held, dials straight away. Otherwise it shows the system permission
     * prompt tagged with requestCode and does not dial in this call.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkCallPhonePermissions(int requestCode){
        try{
            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        requestCode);
            }else{
                callDoctor(requestCode);
            }
        } catch (Exception ex){
            Log.e("checkBTPermissions",  ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * ACTION_CALL dials without user confirmation and needs CALL_PHONE; the lint check is
     * suppressed because checkCallPhonePermissions tests the permission first. For example, 1010
     * yields "tel:" plus the hotline string, while any other code leaves phoneNo empty so no
     * intent is started.
     */
    @SuppressLint("MissingPermission")
    private void callDoctor(int requestCode){
        String phoneNo = "";
        if(requestCode == requestCodeCallHolline){
            phoneNo = "tel:" + getString(R.string.mobile_hotline);
        }else if(requestCode == requestCodeCallDoctorAdmin){
            phoneNo = "tel:" + getString(R.string.mobile_doctor_admin);
        }

        if(phoneNo != null && phoneNo.length() > 0){
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(phoneNo));
            startActivity(intentcall);
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, putting the error on that field
     * and focusing it. The mobile must be non-blank and pass Validation.isPhoneNumber. The
     * password needs at least 6 characters after trimming, so "  abc12 " (5 after trim) fails. Any
     * exception counts as invalid.
     */
    private boolean validFormLogin(){
        try{
            String[] params = new String[]{
                    etLoginMobile.getText().toString(),
                    etLoginPassword.getText().toString()
            };

            //MOBILE NULL
            if(params[0] == null || params[0].length() == 0 || params[0].trim().length() == 0){
                etLoginMobile.setError(getResources().getString(R.string.msg_err_mobile_null));
                etLoginMobile.requestFocus();
                return false;
            }

            //MOBILE VALID
            if(!Validation.isPhoneNumber(params[0])) {
                etLoginMobile.setError(getResources().getString(R.string.msg_err_mobile_valid));
                etLoginMobile.requestFocus();
                return false;
            }

            //PASSWORD NULL
            if(params[1] == null || params[1].length() == 0 || params[1].trim().length() < 6){
                etLoginPassword.setError(getResources().getString(R.string.msg_err_pass_null_valid));
                etLoginPassword.requestFocus();
                return false;
            }

            return true;

        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * ACTION PATIENT LOGIN
     */
    private Boolean waiting = false;
    /**
     * Runs only while the waiting flag declared above is false, per onClick. onPreExecute sets the
     * flag and taskPostExcute clears it, so repeated taps cannot start a second request while one
     * is in flight.
     */
    private void actionPatientLogin(){
        try{

            String[] params = new String[]{
                    etLoginMobile.getText().toString().trim(),
                    etLoginPassword.getText().toString().trim()
            };

            // With no network, no task is started and no message is shown.
            if(Utils.checkNetworkEnable(this)){

                UserLogin userLogin = new UserLogin();
                userLogin.setMobile(params[0]);
                userLogin.setPassword(params[1]);

                PatientLoginTask patientLoginTask = new PatientLoginTask(this, userLogin){
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        waiting = true;
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<UserResponse> result) {
                        super.taskPostExcute(result);

                        waiting = false;
                        boolean isSuccess = false;
                        String msgError = "";
                        try{
                            // Login counts as successful only when status is 1, data is present
                            // and the user id is positive; for example, status 1 with userId 0
                            // falls through to the error toast.
                            if(result != null && result.getStatus() == 1 && result.getData() != null){
                                UserResponse userResponse = result.getData();

                                if(userResponse != null && userResponse.getUserId() > 0) {

                                    //save patientParentId
                                    PreferenceUtility.writeInteger(LoginActivity.this, "SK24H_PATIENT_PARENT_ID", userResponse.getUserId());

                                    //clear history
                                    userResponse.setDiseasesHistory("");
                                    // The three history fields are blanked before serialization,
                                    // so the cached JSON holds the profile without them.
                                    userResponse.setAllergyHistory("");
                                    userResponse.setMedicineHistory("");

                                    String jsonUserResponse = new Gson().toJson(userResponse);
                                    PreferenceUtility.writeString(LoginActivity.this, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", jsonUserResponse);

                                    isSuccess = true;
                                    // Starts the chain getListHolterServer, getRemindFromDoctor,
                                    // openHome, which ends this activity.
                                    getListHolterServer();
                                }
                            }

                            // The server message is used only when a response arrived but did not
                            // qualify. A null result leaves msgError empty, so the generic failure
                            // string below is shown instead.
                            if(result != null && !isSuccess){
                                msgError = result.getMessage();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                        if(!isSuccess){
                            if(msgError == null || msgError.length() == 0){
                                msgError = LoginActivity.this.getString(R.string.patient_login_fail);
                            }

                            Toast.makeText(LoginActivity.this, msgError, Toast.LENGTH_LONG).show();
                        }
                    }
                };
                patientLoginTask.execute();


            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * With a network, Utils.getAccountFocus runs first. Every path, including an exception,
     * continues to getRemindFromDoctor, so a successful login always reaches the home screen.
     */
    private void getListHolterServer(){
        try{
            if(Utils.checkNetworkEnable(this)){
                Utils.getAccountFocus(this);
                getRemindFromDoctor();
            }else{
                getRemindFromDoctor();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            getRemindFromDoctor();
        }
    }
    /**
     * Each branch and the catch call openHome, so the network check does not change the outcome.
     */
    private void getRemindFromDoctor(){
        try{
            if(Utils.checkNetworkEnable(this)){
                openHome();
            }else{
                openHome();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            openHome();
        }
    }
    /**
     * NEW_TASK together with CLEAR_TASK removes this activity and anything below it from the back
     * stack, so Back from the home screen does not return to login; finish() also ends this
     * instance.
     */
    private void openHome(){
        Intent intent = new Intent(this, MainHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * The toolbar's up arrow (android.R.id.home) behaves like the system Back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reset opens the dialog; submit sends a request only when the form validates and no login is
     * in flight.
     */
    @Override
    public void onClick(View view) {
        try{
            switch (view.getId()){
                case R.id.btnGetPass:
                    if(showBoxResetPass == false){
                        showBoxResetPass();
                    }
                    break;
                case R.id.btnSubmitLogin:
                    if(validFormLogin()){
                        if(waiting == false){
                            actionPatientLogin();
                        }
                    }
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
