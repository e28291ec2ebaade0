/*
 * Shows a mobile-and-password login form and, when the server accepts the login, caches the user
 * in preferences and replaces the whole task with the home screen. onClick sends the submit button
 * through validFormLogin and the waiting flag before patientLogin enqueues an asynchronous
 * Retrofit call. The callback clears waiting and the progress bar, then either stores the user and
 * continues through getListHolterServer, getRemindFromDoctor and openHome, or shows a toast. The
 * second button opens the password-reset screen. initUI must run before any click, because the
 * handlers use the views and userService it assigns.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserLogin;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.evbetor.suckhoe24lib.utils.Validation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private UserService userService;
    private Button btnSubmitLogin;
    private ProgressBar pbWaiting;
    protected EditText etLoginMobile;
    protected EditText etLoginPassword;
    private Button btnGetPass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initUI();
    }

    /**
     * All setup sits in one try block, so an exception at any step is printed and the assignments
     * after it are skipped, which leaves later fields null.
     */
    private void initUI() {
        try {
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle(getString(R.string.text_btn_login));
            userService = APIService.getUserService(this);
            pbWaiting = findViewById(R.id.pbWaiting);
            etLoginMobile = findViewById(R.id.etLoginMobile);
            etLoginPassword = findViewById(R.id.etLoginPassword);
            btnSubmitLogin = findViewById(R.id.btnSubmitLogin);
            btnGetPass = findViewById(R.id.btnGetPass);

            // Both buttons share this activity as listener; onClick tells them apart by view id.
            btnSubmitLogin.setOnClickListener(this);
            btnGetPass.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the login only when Utils.checkNetworkEnable passes; otherwise it shows the
     * no-internet toast and nothing is enqueued.
     */
    private void patientLogin() {
        try {
            if (Utils.checkNetworkEnable(this)) {
                Utils.hideKeyboard(this);
                // Both fields are trimmed before sending, while validFormLogin checks the raw
                // text; for example a password typed as "  abcdef " passes validation and is sent
                // as "abcdef".
                String[] params = new String[]{etLoginMobile.getText().toString().trim(), etLoginPassword.getText().toString().trim()};
                UserLogin userLogin = new UserLogin();
                userLogin.setMobile(params[0]);
                userLogin.setPassword(params[1]);

                APIRequest<UserLogin> m_APIRequest = new APIRequest<>(this);
                m_APIRequest.setData(userLogin);
                // waiting is set before the call is enqueued, so a second tap that arrives before
                // either callback runs is ignored in onClick.
                waiting = true;
                pbWaiting.setVisibility(View.VISIBLE);
                Call<APIResponse<UserResponse>> callback = userService.patientLogin(m_APIRequest);
                callback.enqueue(new Callback<APIResponse<UserResponse>>() {
                    @Override
                    public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                        // Retrofit on Android runs these callbacks on the main thread, so the
                        // views can be touched directly here.
                        waiting = false;
                        pbWaiting.setVisibility(View.GONE);
                        try {
                            if (response.isSuccessful()) {
                                APIResponse<UserResponse> result = response.body();
                                // isSuccess starts false and msgError starts empty, so every path
                                // that does not reach the caching block ends in a toast.
                                boolean isSuccess = false;
                                String msgError = "";
                                try {
                                    if (result != null) {
                                        // The login counts only when status is 1, data is non-null
                                        // and userId is positive; any other combination falls
                                        // through to the server message.
                                        if (result.getStatus() == 1) {
                                            if (result.getData() != null) {
                                                UserResponse userResponse = result.getData();
                                                if (userResponse != null && userResponse.getUserId() > 0) {
                                                    // Resets the first-measure cache to 0 and stores the
                                                    // returned user id under the parent-id key before
                                                    // the user object is cached.
                                                    PreferenceUtility.writeInteger(LoginActivity.this, "KEY_CACHE_FIRST_MEASURE", 0);
                                                    PreferenceUtility.writeInteger(LoginActivity.this, "SK24H_PATIENT_PARENT_ID", userResponse.getUserId());
                                                    // The three history fields are blanked before
                                                    // serialising, so the cached JSON holds empty
                                                    // strings for them rather than the server's text.
                                                    userResponse.setDiseasesHistory("");
                                                    userResponse.setAllergyHistory("");
                                                    userResponse.setMedicineHistory("");
                                                    String jsonUserResponse = new Gson().toJson(userResponse);
                                                    PreferenceUtility.writeString(LoginActivity.this, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", jsonUserResponse);
                                                    isSuccess = true;

                                                    // This chain ends in openHome, which finishes this
                                                    // activity, so no toast follows a successful login.
                                                    getListHolterServer();
                                                }
                                            }
                                        }
                                        // The server message is used whenever the login did not
                                        // count, including status 1 with missing data or a userId
                                        // of 0.
                                        if (!isSuccess) {
                                            msgError = result.getMessage();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!isSuccess) {
                                    // A null or empty server message falls back to the generic
                                    // login-failure string.
                                    if (msgError == null || msgError.length() == 0) {
                                        msgError = getString(R.string.patient_login_fail);
                                    }
                                    Toast.makeText(LoginActivity.this, msgError, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // A non-2xx HTTP response gets the generic failure message and
                                // does not read the body.
                                Toast.makeText(LoginActivity.this, getString(R.string.patient_login_fail), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                        // Called on transport failures or when the body cannot be converted; it
                        // also clears waiting so the user can retry.
                        waiting = false;
                        pbWaiting.setVisibility(View.GONE);
                        //Bản tin lỗi hết api
                        Toast.makeText(LoginActivity.this, getString(R.string.patient_login_fail), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                //Bản tin lỗi mạng
                Toast.makeText(this, getString(R.string.not_internet_remider_notify), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks in order: mobile empty, mobile format, then password. It stops at the first failure,
     * puts the error on that field and focuses it. An exception also returns false.
     */
    private boolean validFormLogin() {
        boolean result = false;
        try {
            String[] params = new String[]{etLoginMobile.getText().toString(), etLoginPassword.getText().toString()};
            // Text made only of spaces counts as empty.
            if (params[0] == null || params[0].length() == 0 || params[0].trim().length() == 0) {
                etLoginMobile.setError(getResources().getString(R.string.msg_err_mobile_null));
                etLoginMobile.requestFocus();
            } else if (!Validation.isPhoneNumber(params[0])) {
                etLoginMobile.setError(getResources().getString(R.string.msg_err_mobile_valid));
                etLoginMobile.requestFocus();
            } else if (params[1] == null || params[1].length() == 0 || params[1].trim().length() < 6) {
                etLoginPassword.setError(getResources().getString(R.string.msg_err_pass_null_valid));
                etLoginPassword.requestFocus();
            } else {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Every branch, including the catch, leads to getRemindFromDoctor, so a failure here never
     * blocks navigation.
     */
    private void getListHolterServer() {
        try {
            if (Utils.checkNetworkEnable(this)) {
                Utils.getAccountFocus(this);
                getRemindFromDoctor();
            } else {
                getRemindFromDoctor();
            }
        } catch (Exception e) {
            e.printStackTrace();
            getRemindFromDoctor();
        }
    }

    /**
     * Each branch and the catch call openHome, so the home screen opens whatever the network
     * state.
     */
    private void getRemindFromDoctor() {
        try {
            if (Utils.checkNetworkEnable(this)) {
                openHome();
            } else {
                openHome();
            }

        } catch (Exception e) {
            e.printStackTrace();
            openHome();
        }
    }

    private void openHome() {
        try {

            Intent intent = new Intent(this, MainHomeActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity below the home screen, so Back from
            // home cannot return to the login form.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Boolean showBoxResetPass = false;

    /**
     * The reset screen is started on top of this one, so coming back from it returns to the login
     * form with its fields still filled.
     */
    private void openViewForgot() {
        try {
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow enabled in initUI acts like the system Back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnSubmitLogin:
                    // Validation runs before the waiting check, so field errors still show while a
                    // request is in flight.
                    if (validFormLogin() && !waiting) {
                        patientLogin();
                    }
                    break;
                case R.id.btnGetPass:
                    openViewForgot();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final int requestCodeCallHolline = 1010;
    private final int requestCodeCallDoctorAdmin = 1020;
    /**
     * Boxed flag, set true in patientLogin and cleared in both callbacks; it stops duplicate login
     * requests.
     */
    private Boolean waiting = false;
}
