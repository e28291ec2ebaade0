/*
 * Lets a user set a password at the end of either a registration flow or a forgotten-password
 * flow. onCreate reads the caller name and a JSON user record from the launching intent, wires the
 * views, and then fills in the header. The button picks one of two server calls based on the
 * caller name. Both calls share the waiting flag and the progress bar, so a tap is ignored while a
 * request is pending. On success, goSuccessSetPass either opens a popup whose result
 * onActivityResult handles (forgot flow) or moves on to RegisterSuccessActivity.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.ChangePass;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

public class AccountPasswordActivity extends AppCompatActivity {

    /**
     * Holds the caller name taken from the "From" extra. It defaults to an empty string, so when
     * the extra is absent no title is set and the button's click matches neither branch, doing
     * nothing.
     */
    private String ViewFrom = "";
    /**
     * Parsed from the "UserInfo" JSON extra and left null when that extra is missing, empty or
     * unparsable. Both request methods read it before setting waiting, so a null value ends them
     * in their catch block without sending anything.
     */
    private UserResponse mUserInfo;
    private Button btnSetPass;
    private UserService userService;
    private ProgressBar pbWaiting;
    /**
     * Guard against overlapping requests. It is set just before a call is enqueued and cleared in
     * the response's finally block or in onFailure; Retrofit delivers these callbacks on the
     * Android main thread, the same thread as the click.
     */
    private Boolean waiting = false;
    private TextView tvFullname;
    private TextView tvMobile;
    private EditText etPassword;
    private EditText etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_password);

        // Order matters: bindInfoUI needs both the parsed extras and the views found by
        // initControlUI, so it has to run last.
        getDataIntent();
        initControlUI();
        bindInfoUI();
    }

    private void getDataIntent() {
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("From")) {
                ViewFrom = intent.getStringExtra("From");
            }
            if (intent.hasExtra("UserInfo")) {
                String strUserInfo = intent.getStringExtra("UserInfo");
                // An empty string is skipped rather than parsed. The inner try keeps a JSON parse
                // error from discarding the already-read ViewFrom.
                if (strUserInfo != null && strUserInfo.length() > 0) {
                    try {
                        mUserInfo = new Gson().fromJson(strUserInfo, UserResponse.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindInfoUI() {
        try {
            // The title follows the caller; for any other caller the action bar keeps its existing
            // title.
            if (ViewFrom.equals("RegisterActivity")) {
                getSupportActionBar().setTitle(getString(R.string.title_set_pass));
            } else if (ViewFrom.equals("ForgotPasswordActivity")) {
                getSupportActionBar().setTitle(getString(R.string.title_set_pass_forgot));
            }
            if (mUserInfo != null) {
                // A positive user id shows the full name with the mobile beneath it. Otherwise
                // only a phone label and the number are shown across the two views.
                if (mUserInfo.getUserId() > 0) {
                    tvFullname.setText(mUserInfo.getFullname());
                    tvMobile.setText("SĐT: " + mUserInfo.getMobile());
                } else {
                    tvFullname.setText("Số điện thoại: ");
                    tvMobile.setText(mUserInfo.getMobile());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void actionSetPass() {
        try {
            // Validation runs before the waiting check, so field errors still appear on a tap made
            // during a pending request.
            if (validFormPass() && !waiting) {
                if (Utils.checkNetworkEnable(this)) {
                    // The payload carries only the trimmed new password and the user id.
                    // Validation compares the untrimmed text, so "abcdef " typed in both fields
                    // passes and "abcdef" is sent.
                    final ChangePass changePass = new ChangePass();
                    changePass.setNewPass(etPassword.getText().toString().trim());
                    changePass.setUserId(mUserInfo.getUserId());
                    waiting = true;
                    pbWaiting.setVisibility(View.VISIBLE);

                    APIRequest<ChangePass> m_APIRequest = new APIRequest<>(this);
                    m_APIRequest.setData(changePass);
                    Call<APIResponse<UserResponse>> callback = userService.initPass(m_APIRequest);
                    callback.enqueue(new retrofit2.Callback<APIResponse<UserResponse>>() {
                        @Override
                        public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                            try {
                                // A non-successful HTTP status skips this block entirely; only the
                                // finally clause runs, and no message is shown.
                                if (response.isSuccessful()) {
                                    APIResponse<UserResponse> result = response.body();

                                    boolean isSuccess = false;
                                    String msgError = "";
                                    try {
                                        // Only status 1 counts as success. The user record
                                        // returned by the server is preferred, with the intent's
                                        // record as a fallback when the response carries no data.
                                        if (result != null && result.getStatus() == 1) {
                                            isSuccess = true;
                                            if (result.getData() != null) {
                                                goSuccessSetPass(result.getData());
                                            } else {
                                                goSuccessSetPass(mUserInfo);
                                            }
                                        }
                                        // On failure the server's message is kept for the toast.
                                        // When the body is null the message stays empty and the
                                        // default text is used below.
                                        if (result != null && !isSuccess) {
                                            msgError = result.getMessage();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (!isSuccess) {
                                        if (msgError == null || msgError.length() == 0) {
                                            msgError = getString(R.string.setpass_fail);
                                        }
                                        Toast.makeText(AccountPasswordActivity.this, msgError, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                // This runs even after goSuccessSetPass has started another
                                // screen, so the flag and progress bar are always reset.
                                waiting = false;
                                pbWaiting.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                            // Transport errors such as no connection or a timeout reach this
                            // callback instead of onResponse. They always show the generic failure
                            // text.
                            waiting = false;
                            pbWaiting.setVisibility(View.GONE);
                            Toast.makeText(AccountPasswordActivity.this, getString(R.string.setpass_fail), Toast.LENGTH_LONG).show();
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
     * Forgot-password variant. Unlike actionSetPass, it writes the trimmed password into mUserInfo
     * itself and sends the whole record to a different endpoint. Because of that, the mUserInfo
     * fallback below also carries the new password.
     */
    private void changePassVerified() {
        try {
            if (validFormPass() && !waiting) {
                if (Utils.checkNetworkEnable(this)) {
                    mUserInfo.setPassword(etPassword.getText().toString().trim());
                    waiting = true;
                    pbWaiting.setVisibility(View.VISIBLE);
                    APIRequest<UserResponse> m_APIRequest = new APIRequest<>(this);
                    m_APIRequest.setData(mUserInfo);
                    Call<APIResponse<UserResponse>> callback = userService.changePassVerified(m_APIRequest);
                    callback.enqueue(new retrofit2.Callback<APIResponse<UserResponse>>() {
                        @Override
                        public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                            try {
                                if (response.isSuccessful()) {
                                    APIResponse<UserResponse> result = response.body();

                                    boolean isSuccess = false;
                                    String msgError = "";
                                    try {
                                        if (result != null && result.getStatus() == 1) {
                                            isSuccess = true;
                                            if (result.getData() != null) {
                                                goSuccessSetPass(result.getData());
                                            } else {
                                                goSuccessSetPass(mUserInfo);
                                            }
                                        }
                                        if (result != null && !isSuccess) {
                                            msgError = result.getMessage();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (!isSuccess) {
                                        if (msgError == null || msgError.length() == 0) {
                                            msgError = getString(R.string.setpass_fail);
                                        }
                                        Toast.makeText(AccountPasswordActivity.this, msgError, Toast.LENGTH_LONG).show();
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
                            Toast.makeText(AccountPasswordActivity.this, getString(R.string.setpass_fail), Toast.LENGTH_LONG).show();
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
     * Routes after a successful save. The forgot flow stays on this screen and shows a popup; any
     * other caller moves on to RegisterSuccessActivity and closes this screen.
     */
    private void goSuccessSetPass(UserResponse userResponse) {
        try {
            if (ViewFrom.equals("ForgotPasswordActivity")) {
                showBoxChangePassVerifySuccess();
            } else {
                Intent intent = new Intent(this, RegisterSuccessActivity.class);
                intent.putExtra("From", ViewFrom);
                // The user record is forwarded only when it has a positive id; otherwise the next
                // screen gets just the "From" extra.
                if (userResponse != null && userResponse.getUserId() > 0) {
                    // The mobile number is copied from the intent's record onto the record being
                    // forwarded before it is serialized. For example, a server reply lacking the
                    // number still passes it along.
                    userResponse.setMobile(mUserInfo.getMobile());
                    String strUserResponse = new Gson().toJson(userResponse);
                    intent.putExtra("UserInfo", strUserResponse);
                }
                startActivity(intent);
                // Finishing here keeps Back from returning to the password form.
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showBoxChangePassVerifySuccess() {
        try {
            Intent intent = new Intent(this, PopupSelectCallActivity.class);
            intent.putExtra("PARAM_TITLE_DIA", getString(R.string.title_set_pass_forgot));
            intent.putExtra("PARAM_DESC_DIA", getString(R.string.title_note_change_pass_success));
            intent.putExtra("From", 1);
            // This request code (1024 + 4 = 1028) is the one onActivityResult checks for, so the
            // two values must stay in step.
            startActivityForResult(intent, 1024 + 4);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1024 + 4 && resultCode == Activity.RESULT_OK) {
                // The action defaults to an empty string, so a missing or different action leaves
                // the screen open. A null data intent ends in the catch block.
                String action = "";
                if (data.hasExtra("PARAM_ACTION_DIA")) {
                    action = data.getStringExtra("PARAM_ACTION_DIA");
                }
                if (action.equals("GOHOME")) {
                    finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when both fields pass. It stops at the first failing field, so only one
     * error is shown and focused at a time; any exception counts as invalid.
     */
    private boolean validFormPass() {
        try {
            String[] params = new String[]{
                    etPassword.getText().toString(),
                    etConfirmPassword.getText().toString()
            };

            // The password needs at least 6 characters after trimming. For example, "  abc  "
            // trims to 3 and is rejected.
            if (params[0] == null || params[0].length() == 0
                    || params[0].trim().length() < 6) {
                etPassword.setError(getResources().getString(R.string.msg_err_pass_null_valid));
                etPassword.requestFocus();
                return false;
            }

            // The confirmation must also reach 6 trimmed characters and equal the first field
            // exactly, spaces included. For example, "abcdef" against "abcdef " fails.
            if (params[1] == null || params[1].length() == 0
                    || params[1].trim().length() < 6
                    || !params[1].equals(params[0])) {
                etConfirmPassword.setError(getResources().getString(R.string.msg_err_pass_error));
                etConfirmPassword.requestFocus();
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private void initControlUI() {
        try {
            // The user service is created before the click listener is attached, so both request
            // methods can rely on it.
            userService = APIService.getUserService(this);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));
            tvFullname = (TextView) findViewById(R.id.tvFullname);
            tvMobile = findViewById(R.id.tvMobile);
            pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
            etPassword = findViewById(R.id.etPassword);
            etConfirmPassword = findViewById(R.id.etConfirmPassword);
            btnSetPass = findViewById(R.id.btnSetPass);
            btnSetPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches by caller. ForgotPasswordActivity uses the verified change,
                    // RegisterActivity sets the initial password, and any other value makes the
                    // tap do nothing.
                    if (ViewFrom.equals("ForgotPasswordActivity")) {
                        changePassVerified();
                    } else if (ViewFrom.equals("RegisterActivity")) {
                        actionSetPass();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
