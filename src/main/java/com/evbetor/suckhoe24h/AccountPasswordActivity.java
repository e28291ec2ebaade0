/*
 * Sets a password for the account passed as JSON in the "UserInfo" extra, then opens
 * RegisterSuccessActivity. onCreate reads the extras, initControlUI finds the views and wires the
 * button, and bindInfoUI shows the name and mobile number. Tapping the button runs validFormPass,
 * then SetPassTask, whose result either forwards to the success screen or shows an error toast.
 * The waiting flag makes further taps do nothing while a request is pending.
 */
package com.evbetor.suckhoe24h;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.ChangePass;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.SetPassTask;
import com.evbetor.suckhoe24lib.utils.Utils;

public class AccountPasswordActivity extends AppCompatActivity {

    private TextView tvFullname;
    private TextView tvMobile;
    private EditText etPassword, etConfirmPassword;
    private Button btnSetPass;
    private ProgressBar pbWaiting;

    private UserResponse mUserInfo;
    /**
     * Holds the "From" extra. "RegisterActivity" changes the title, and the value is always
     * forwarded to the success screen.
     */
    private String ViewFrom = "";
    /**
     * Set in onPreExecute and cleared in taskPostExcute, so it stays true for exactly the lifetime
     * of one request.
     */
    private Boolean waiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_password);

        Intent intent = getIntent();
        if (intent.hasExtra("From")) {
            ViewFrom = intent.getStringExtra("From");
        }

        if (intent.hasExtra("UserInfo")) {
            String strUserInfo = intent.getStringExtra("UserInfo");
            if (strUserInfo != null && strUserInfo.length() > 0) {
                try {
                    // If the JSON fails to parse, mUserInfo stays null. The name and mobile fields
                    // are then left unset, and the exception from reading its id in actionSetPass
                    // is caught there.
                    mUserInfo = new Gson().fromJson(strUserInfo, UserResponse.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // This order is required, because bindInfoUI writes to the TextViews that initControlUI
        // looks up.
        initControlUI();
        bindInfoUI();
    }

    /**
     * Hiện thị thông tin user
     */
    private void bindInfoUI() {
        try {

            if (ViewFrom.equals("RegisterActivity")) {
                getSupportActionBar().setTitle(getString(R.string.title_set_pass));
            }

            if (mUserInfo != null && mUserInfo.getUserId() > 0) {
                tvFullname.setText("Họ và tên: " + mUserInfo.getFullname());
                tvMobile.setText("Số điện thoại: " + mUserInfo.getMobile());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Xử lý sự kiện bấm nút đặt mật khẩu
     */
    private void actionSetPass() {
        try {

            // Validation runs first, so invalid fields are flagged even during a pending request.
            // When waiting is true, nothing is sent.
            if (validFormPass() && !waiting) {

                if (Utils.checkNetworkEnable(this)) {

                    ChangePass changePass = new ChangePass();
                    // The trimmed password is sent, which matches the trimmed length check in
                    // validFormPass.
                    changePass.setNewPass(etPassword.getText().toString().trim());
                    changePass.setUserId(mUserInfo.getUserId());

                    new SetPassTask(this, changePass){
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            waiting = true;
                            pbWaiting.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<UserResponse> result) {
                            super.taskPostExcute(result);
                            waiting = false;
                            pbWaiting.setVisibility(View.GONE);
                            boolean isSuccess = false;
                            String msgError = "";

                            try {

                                // Status 1 means success. When the response carries no user, the
                                // incoming mUserInfo is forwarded instead.
                                if (result != null && result.getStatus() == 1) {
                                    isSuccess = true;

                                    if (result.getData() != null) {
                                        goSuccessSetPass(result.getData());
                                    } else {
                                        goSuccessSetPass(mUserInfo);
                                    }

                                }

                                // The server's message is used for a non-success result. A null
                                // result, or an empty message, falls back to the setpass_fail
                                // string below.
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
                    }.execute();

                } else {
                    Toast.makeText(this, getString(R.string.not_internet), Toast.LENGTH_SHORT).show();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mở giao diện thông báo đăng ký thành công
     */
    private void goSuccessSetPass(UserResponse userResponse) {
        try {

            Intent intent = new Intent(AccountPasswordActivity.this, RegisterSuccessActivity.class);
            intent.putExtra("From", ViewFrom);
            if (userResponse != null && userResponse.getUserId() > 0) {
                // The mobile number from the incoming user is written onto the forwarded object
                // before it is serialized. finish() then removes this screen, so going back does
                // not return to it.
                userResponse.setMobile(mUserInfo.getMobile());
                String strUserResponse = new Gson().toJson(userResponse);
                intent.putExtra("UserInfo", strUserResponse);
            }
            startActivity(intent);
            finish();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Kiểm tra tính hợp lệ của form mật khẩu
     *
     * @return
     */
    private boolean validFormPass() {
        try {

            String[] params = new String[2];
            params[0] = etPassword.getText().toString();
            params[1] = etConfirmPassword.getText().toString();

            // The password must have at least 6 characters after trimming: " abc12 " trims to 5
            // and is rejected, while "abcdef" passes. The confirmation must equal the untrimmed
            // password exactly, so "abcdef " against "abcdef" fails.
            if (params[0] == null || params[0].length() == 0 || params[0].trim().length() < 6) {
                etPassword.setError(getResources().getString(R.string.msg_err_pass_null_valid));
                etPassword.requestFocus();
                return false;
            } else if (params[1] == null || params[1].length() == 0 || params[1].trim().length() < 6 || !params[1].equals(params[0])) {
                etConfirmPassword.setError(getResources().getString(R.string.msg_err_pass_error));
                etConfirmPassword.requestFocus();
                return false;
            } else {
                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Cấu hình các giá trị ban đầu cho control UI
     */
    private void initControlUI() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Sets the action bar background to the colorAccent resource.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));

        tvFullname = (TextView) findViewById(R.id.tvFullname);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);

        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);

        btnSetPass = (Button) findViewById(R.id.btnSetPass);


        btnSetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSetPass();
            }
        });

    }
}
