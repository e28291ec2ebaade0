/*
 * Runs the forgot-password screen: the user enters a mobile number, confirms it in a popup, the
 * server is asked about the number, and if its status allows it an SMS verification is started
 * whose code is handled by AcceptMobileAccountActivity. Control passes from onClick through
 * validForm and showConfirmMobile, then onActivityResult, checkPatientByMobile, optionally a
 * permission request answered in onRequestPermissionsResult, and finally checkPhoneExist. The
 * waiting flag and the pbWaiting spinner are shared by the network callbacks. A second button
 * dials a hotline number built in initUI, after the CALL_PHONE permission is granted.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRegist;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.StringUtility;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.evbetor.suckhoe24lib.utils.Validation;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Source of the number for validation, the server check and the SMS step; each step re-reads
     * and trims its text rather than caching it.
     */
    protected EditText etMobile;
    private Button btnNext, btnCallHotline;
    private ProgressBar pbWaiting;
    private UserService userService;
    private final int requestCodeCallHolline = 1010;
    private final int requestCodeCallDoctorAdmin = 1020;
    /**
     * True only while the server check is in flight; onClick checks it so the confirm popup is not
     * opened again during that time.
     */
    private Boolean waiting = false;
    /**
     * Number dialled by callHotline; initUI sets it from a string resource and may replace it with
     * a saved number.
     */
    String mobile_hostline = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initUI();
    }

    private void initUI() {
        try {
            // The whole setup runs in one try, so an exception here leaves every later view and
            // listener unset and is only logged.
            userService = APIService.getUserService(this);
            mobile_hostline = getString(R.string.mobile_hotline);
            // load config hotline call center last save
            String callcenterNumber = PreferenceUtility.readString(this,"KEY_CALLCENTER_NUMBER","");
            if(callcenterNumber.length()>0)
            {
                // Strips one known prefix before +84 is added. For example, "0901234567" becomes
                // "+84901234567" and "84901234567" becomes "+84901234567". "+84…" reaches the
                // third branch because it does not start with "84", and a number with none of
                // these prefixes just gets +84 in front.
                if (callcenterNumber.startsWith("0")) {
                    callcenterNumber = callcenterNumber.substring(1);
                } else if (callcenterNumber.startsWith("84")) {
                    callcenterNumber = callcenterNumber.substring(2);
                } else if (callcenterNumber.startsWith("+84")) {
                    callcenterNumber = callcenterNumber.substring(3);
                }
                mobile_hostline = "+84" + callcenterNumber;
            }

            // set Title  for actionbar
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle(getString(R.string.text_btn_get_pass).toUpperCase());

            pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
            etMobile = (EditText) findViewById(R.id.etMobile);
            btnNext = (Button) findViewById(R.id.btnNext);
            btnCallHotline = (Button) findViewById(R.id.btnCallHotline);
            // fire event button click
            btnNext.setOnClickListener(this);
            btnCallHotline.setOnClickListener(this);
            etMobile.requestFocus();
            // set tile for button
            btnCallHotline.setText("Gọi: " + mobile_hostline);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when Validation.isPhoneNumber accepts the trimmed input. Otherwise it puts
     * an error on the field, focuses it and returns false. An exception also gives false, so the
     * flow never goes on with unchecked input.
     */
    private boolean validForm() {
        try {
            // Check Mobile input
            String vlMobile = etMobile.getText().toString().trim();
            if (!Validation.isPhoneNumber(vlMobile)) {
                etMobile.setError(getResources().getString(R.string.msg_err_mobile_valid));
                etMobile.requestFocus();
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the trimmed mobile to userService.checkPatientByMobile when the network is available,
     * otherwise it only shows a toast. The request is asynchronous, and the waiting flag is set
     * just before enqueue.
     */
    private void checkPatientByMobile() {
        try {
            String vlMobile = etMobile.getText().toString().trim();
            if (Utils.checkNetworkEnable(this)) {
                pbWaiting.setVisibility(View.VISIBLE);
                UserRegist userRegist = new UserRegist();
                userRegist.setMobile(vlMobile);

                APIRequest<UserRegist> m_APIRequest = new APIRequest<>(this);
                m_APIRequest.setData(userRegist);
                Call<APIResponse<UserResponse>> callback = userService.checkPatientByMobile(m_APIRequest);
                // Cleared again in the finally block of onResponse and in onFailure, so every
                // callback path frees the Next button.
                waiting = true;
                callback.enqueue(new Callback<APIResponse<UserResponse>>() {
                    @Override
                    public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                        try {
                            // A non-2xx HTTP response skips this block: no toast is shown, and the
                            // finally block only hides the spinner.
                            if (response.isSuccessful()) {
                                APIResponse<UserResponse> result = response.body();
                                boolean isSuccess = false;
                                String msgError = "";
                                // Check resutl Json
                                try {
                                    if (result != null) {
                                        // Only status -1 counts as success here. Any other status,
                                        // or a null body, shows the server message or, if that is
                                        // empty, the generic call_error text.
                                        if (result.getStatus() == -1) {
                                            isSuccess = true;
                                            // If the SMS permissions are missing, this call starts
                                            // a request and returns false. The flow then goes on
                                            // in onRequestPermissionsResult under code 1020, not
                                            // here.
                                            if (checkAndRequestPermissions())
                                                checkPhoneExist(userRegist.getMobile());
                                        }
                                    }
                                    if (result != null && !isSuccess)
                                        msgError = result.getMessage();
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                                if (!isSuccess) {
                                    // set message error if not data message
                                    if (msgError == null || msgError.length() == 0)
                                        msgError = getString(R.string.call_error);
                                    Toast.makeText(ForgotPasswordActivity.this, msgError, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            waiting = false;
                            pbWaiting.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                        waiting = false;
                        pbWaiting.setVisibility(View.GONE);
                    }
                });
            } else {
                Toast.makeText(ForgotPasswordActivity.this, getString(R.string.not_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the confirmation popup with the number and a description text, using request code
     * 1025. The answer comes back in onActivityResult.
     */
    public void showConfirmMobile() {
        try {
            String vlMobile = etMobile.getText().toString().trim();
            Intent intent = new Intent(this, PopupConfirmMobileActivity.class);
            intent.putExtra("Mobile", vlMobile);
            intent.putExtra("PARAM_DESC_DIA", getString(R.string.title_dia_confirm_mobile_forgot_passs));
            startActivityForResult(intent, 1025);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // action result from model comfirm mobile dialog
            if (requestCode == 1025 && resultCode == Activity.RESULT_OK) {

                String action = "";
                if (data.hasExtra("PARAM_ACTION_DIA")) {
                    action = data.getStringExtra("PARAM_ACTION_DIA");
                }
                if (action.equals("CHANGE")) {
                    etMobile.requestFocus();
                } else if (action.equals("ACCEPT")) {
                    checkPatientByMobile();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when both READ_SMS and RECEIVE_SMS are granted. Otherwise it requests both
     * under requestCodeCallDoctorAdmin (1020) and returns false.
     */
    private boolean checkAndRequestPermissions() {
        int read_sms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int receive_sms = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS);

        if (read_sms == PackageManager.PERMISSION_GRANTED
                && receive_sms == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS,
                    Manifest.permission.RECEIVE_SMS
            }, requestCodeCallDoctorAdmin);
            return false;
        }
    }

    /**
     * Starts Firebase phone verification with a 30-second timeout and this activity as the
     * callback host. The spinner stays visible until a callback hides it or the screen finishes.
     */
    private void checkPhoneExist(String strPhone) {
        pbWaiting.setVisibility(View.VISIBLE);
        String vlMobilePhone = strPhone;
        // A number without "+84" is rebuilt as "+84" followed by
        // StringUtility.getRightString(number, 9). The raw, unconverted input is what gets passed
        // on as "Mobile".
        if (!vlMobilePhone.contains("+84")) {
            vlMobilePhone = "+84" + StringUtility.getRightString(vlMobilePhone, 9);
        }
        PhoneAuthProvider.getInstance().verifyPhoneNumber(vlMobilePhone,
                30,
                TimeUnit.SECONDS,
                this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        try {
                            Intent intent = new Intent(ForgotPasswordActivity.this, AcceptMobileAccountActivity.class);
                            intent.putExtra("PARAM_VERIFICATION_ID", verificationId);
                            // The resend token goes out only as its toString() text, next to the
                            // verification id. The "From" marker tells the next screen which flow
                            // started it.
                            intent.putExtra("PARAM_FORCE_RESENDING_TOKEN", forceResendingToken.toString());
                            intent.putExtra("Mobile", strPhone);
                            intent.putExtra("From", "ForgotPasswordActivity");
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so going back
                            // from the code screen does not return here.
                            finish();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            pbWaiting.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        // An automatic completion is not treated as success on this screen: it
                        // shows the same error toast as a failure and stays here.
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.call_error), Toast.LENGTH_SHORT).show();
                        pbWaiting.setVisibility(View.GONE);

                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.call_error), Toast.LENGTH_SHORT).show();
                        pbWaiting.setVisibility(View.GONE);
                    }
                });

    }


    /**
     * Dials at once if CALL_PHONE is already granted. Otherwise it requests it under code 1021,
     * and callHotline then runs from onRequestPermissionsResult.
     */
    private void checkCallHotline() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1021);
        } else {
            callHotline();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1021: {
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callHotline();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.text_msg_not_permisstion), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            // After the SMS permission prompt, verification goes ahead whatever was granted. It
            // re-reads the field text, not the number that the server check used.
            case requestCodeCallDoctorAdmin: {
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0) {
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                break;
                            }
                        }
                    }
                    checkPhoneExist(etMobile.getText().toString().trim());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }
    }

    private void callHotline() {
        try {
            // ACTION_CALL places the call directly instead of opening the dialer, which is why
            // CALL_PHONE has to be granted first.
            String uri = "tel:" + mobile_hostline;
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnNext:
                    // The form is validated on every tap. The confirm popup is skipped only while
                    // a server check is still in flight.
                    if (!validForm())
                        return;
                    if (!waiting) {
                        showConfirmMobile();
                    }
                    break;
                case R.id.btnCallHotline:
                    checkCallHotline();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
