/*
 * Confirms a phone number with a one-time code typed one character per field, four fields on the
 * registration path and six on the forgot-password path, with the path chosen by the "From" extra.
 * On registration, the typed code must equal the code passed in or resent, and it is then sent to
 * the server by VerifyAccountTask. On forgot-password, the code signs in with a Firebase phone
 * credential. Either success opens AccountPasswordActivity with the user as JSON and closes this
 * screen. The shared waiting flag blocks a second request while a server task is running.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRegist;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.VerifyAccount;
import com.evbetor.suckhoe24lib.tasks.RegistByMobileTask;
import com.evbetor.suckhoe24lib.tasks.VerifyAccountTask;
import com.evbetor.suckhoe24lib.utils.Utils;

public class AcceptMobileAccountActivity extends AppCompatActivity implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Registration path: the code the user must type. After validation it holds the typed code,
     * which is the value the verify and sign-in calls read.
     */
    private String CodeOTP = "";
    /**
     * Routing key from the caller. "RegisterActivity" and "ForgotPasswordActivity" are the values
     * acted on; any other value shows the screen but submitting does nothing.
     */
    private String From = "";
    /** Forgot-password path: the phone-auth verification the typed code must match; its code has six digits. */
    private String VerificationId = "";
    /**
     * Supplies the mobile sent to the server and to the next screen. It stays null when the intent
     * carries neither user extra, and then no navigation happens.
     */
    private UserRegist mUserRegist;
    /**
     * True between a server task's onPreExecute and taskPostExcute. Submit and resend check it so
     * taps during a request are ignored.
     */
    private Boolean waiting = false;
    private TextView tvFirstCharFullname, tvFullname, tvMobile;
    private EditText etOTP1, etOTP2, etOTP3, etOTP4, etOTP5, etOTP6;
    private ProgressBar pbWaiting;
    private Button btnNextAccept, btnResentOTP;

    //region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initControlUI must run before the intent is read, because the forgot-password branch
        // below changes the visibility of fields five and six.
        setContentView(R.layout.activity_accept_mobile_account);

        // region Init Control UI
        initControlUI();
        // end region

        // region declare variable
        Intent intent = getIntent();
        if (intent.hasExtra("CodeOTP")) {
            CodeOTP = intent.getStringExtra("CodeOTP");
        }
        if (intent.hasExtra("From")) {
            From = intent.getStringExtra("From");
        }
        // A forgot-password caller sends only the mobile, so a bare UserRegist is built around it
        // and the two extra code fields are shown.
        if (intent.hasExtra("PARAM_VERIFICATION_ID")) {
            VerificationId = intent.getStringExtra("PARAM_VERIFICATION_ID");
            mUserRegist = new UserRegist();
            mUserRegist.setMobile(intent.getStringExtra("Mobile"));
            etOTP5.setVisibility(View.VISIBLE);
            etOTP6.setVisibility(View.VISIBLE);
        }
        // Read after the verification branch, so a non-empty UserRegist extra that parses replaces
        // the bare object built above.
        if (intent.hasExtra("UserRegist")) {
            String strUserRegist = intent.getStringExtra("UserRegist");
            if (strUserRegist != null) {
                try {
                    if (strUserRegist.length() > 0) {
                        mUserRegist = new Gson().fromJson(strUserRegist, UserRegist.class);
                    }
                } catch (Exception ex) {
                    // A parse failure leaves mUserRegist as it was, either null or the bare object
                    // from the verification branch.
                    ex.printStackTrace();
                }
            }
        }
        // end region

        //region Bind Code OTP input
        bindCodeOTP();
        // end region

        // region Set Event UI
        setEventUI();
        // end region

        //region Bind Infor
        bindInfor();
        // end region
    }
    //endregion

    private void bindInfor() {
        try {
            // region RegisterActivity
            if (From.equals("RegisterActivity")) {
                getSupportActionBar().setTitle(getString(R.string.title_accept_mobile_regist));
                if (mUserRegist != null) {
                    tvFullname.setText(mUserRegist.getFullname());
                    tvFirstCharFullname.setText(Utils.getFirstCharFullnam(mUserRegist.getFullname()));
                    tvMobile.setText(mUserRegist.getMobile());
                }
            } else if (mUserRegist != null) {
                tvMobile.setText(mUserRegist.getMobile());
            }
            // end region
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //region SetEventUI
    private void setEventUI() {
        // Every code field and both buttons route to this activity's onEditorAction and onClick.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));
        etOTP1.setOnEditorActionListener(this);
        etOTP2.setOnEditorActionListener(this);
        etOTP3.setOnEditorActionListener(this);
        etOTP4.setOnEditorActionListener(this);
        etOTP5.setOnEditorActionListener(this);
        etOTP6.setOnEditorActionListener(this);
        btnNextAccept.setOnClickListener(this);
        btnResentOTP.setOnClickListener(this);
    }

    private void bindCodeOTP() {
        try {
            // Only a code of exactly four characters is spread over the first four fields, for
            // example "1234" becomes "1", "2", "3", "4". Any other value clears those four fields.
            // Fields five and six are never touched here.
            if (CodeOTP != null && CodeOTP.length() == 4) {
                etOTP1.setText(Character.toString(CodeOTP.charAt(0)));
                etOTP2.setText(Character.toString(CodeOTP.charAt(1)));
                etOTP3.setText(Character.toString(CodeOTP.charAt(2)));
                etOTP4.setText(Character.toString(CodeOTP.charAt(3)));
            } else {
                etOTP1.setText("");
                etOTP2.setText("");
                etOTP3.setText("");
                etOTP4.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region InitControlUI
    private void initControlUI() {
        tvFirstCharFullname = (TextView) findViewById(R.id.tvFirstCharFullname);
        tvFullname = (TextView) findViewById(R.id.tvFullname);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        etOTP1 = (EditText) findViewById(R.id.etOTP1);
        etOTP2 = (EditText) findViewById(R.id.etOTP2);
        etOTP3 = (EditText) findViewById(R.id.etOTP3);
        etOTP4 = (EditText) findViewById(R.id.etOTP4);
        etOTP5 = (EditText) findViewById(R.id.etOTP5);
        etOTP6 = (EditText) findViewById(R.id.etOTP6);
        pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
        btnNextAccept = (Button) findViewById(R.id.btnNextAccept);
        btnResentOTP = (Button) findViewById(R.id.btnResentOTP);
    }
    //endregion

    //region ActionNextAccept
    private void ActionNextAccept() {
        try {
            // validFormOTP must pass before either call, because it stores the typed code in
            // CodeOTP, which both calls read.
            if (!waiting && validFormOTP()) {
                if (From.equals("RegisterActivity")) {
                    actionVerifyAccount();
                } else if (From.equals("ForgotPasswordActivity")) {
                    signInWithCode();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    //region validFormOTP
    private boolean validFormOTP() {
        try {
            // All six fields are joined, even on the registration path. Only the total length is
            // checked, so "12", "3", "4" with the rest empty also makes a four-character code.
            String otpInput = etOTP1.getText().toString() + etOTP2.getText().toString() + etOTP3.getText().toString() + etOTP4.getText().toString()
                    + etOTP5.getText().toString() + etOTP6.getText().toString();
            // The forgot-password path needs 6 characters and every other path needs 4. Only the
            // registration path also compares the code with the expected one, because the
            // forgot-password code is checked by Firebase instead.
            if (otpInput != null && otpInput.length() != (From.equals("ForgotPasswordActivity") ? 6 : 4)) {
                Toast.makeText(this, getString(R.string.msg_otp_null), Toast.LENGTH_LONG).show();
                etOTP1.selectAll();
                return false;
            }
            if (!From.equals("ForgotPasswordActivity") && !otpInput.equals(CodeOTP)) {
                Toast.makeText(this, getString(R.string.msg_otp_fail), Toast.LENGTH_LONG).show();
                etOTP1.selectAll();
                return false;
            }
            // Overwrites the expected code with the input, which matters on the forgot-password
            // path, where CodeOTP was not set before.
            CodeOTP = otpInput;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    //endregion

    private void actionVerifyAccount() {
        try {
            if (Utils.checkNetworkEnable(this)) {
                // With no user, or an empty name or mobile, nothing is sent and no message is
                // shown. A null name or mobile throws and is caught below.
                if (mUserRegist != null && mUserRegist.getFullname().length() > 0 &&
                        mUserRegist.getMobile().length() > 0) {
                    VerifyAccount verifyAccount = new VerifyAccount();
                    // A user id of 0 is sent because the account is identified here by its mobile
                    // and code.
                    verifyAccount.setUserId(0);
                    verifyAccount.setMobile(mUserRegist.getMobile());
                    verifyAccount.setVerifyCode(CodeOTP);

                    new VerifyAccountTask(this, verifyAccount) {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            waiting = true;
                            pbWaiting.setVisibility(ProgressBar.VISIBLE);
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<UserResponse> result) {
                            super.taskPostExcute(result);
                            waiting = false;
                            pbWaiting.setVisibility(ProgressBar.GONE);
                            boolean isSuccess = false;
                            String msgError = "";
                            try {
                                // Success needs status 1 and a user in the data. A status of 1
                                // with no data is treated as failure, using the server's message.
                                if (result != null && result.getStatus() == 1 && result.getData() != null) {
                                    isSuccess = true;
                                    goAccountPassword(result.getData());
                                }
                                if (result != null && !isSuccess) {
                                    msgError = result.getMessage();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!isSuccess) {
                                // A null result or an empty server message falls back to the
                                // generic failure text.
                                if (msgError == null || msgError.length() == 0) {
                                    msgError = getString(R.string.resent_otp_fail);
                                }
                                Toast.makeText(AcceptMobileAccountActivity.this, msgError, Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute();
                }
            } else {
                Toast.makeText(this, getString(R.string.not_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Forgot-password path: the typed code signs in with the phone-auth verification it was texted for. */
    private void signInWithCode() {
        // The listener is registered against this activity, so it is scoped to the activity's
        // lifecycle.
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(VerificationId, CodeOTP))
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign-in yields no server user, so an empty UserResponse is passed
                            // and only its mobile is filled in by goAccountPassword.
                            goAccountPassword(new UserResponse());
                        } else {
                            Toast.makeText(AcceptMobileAccountActivity.this, getString(R.string.msg_otp_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void goAccountPassword(UserResponse userResponse) {
        if (userResponse != null) {
            try {
                // A null mUserRegist throws here and is caught, so no navigation happens.
                userResponse.setMobile(mUserRegist.getMobile());
                Intent intent = new Intent(this, AccountPasswordActivity.class);
                intent.putExtra("From", From);
                String strUserResponse = new Gson().toJson(userResponse);
                intent.putExtra("UserInfo", strUserResponse);
                startActivity(intent);
                // The screen is finished so that Back from the password screen skips the code
                // step.
                finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Resend for the registration path: the same user is registered again so the server issues a
     * new code.
     */
    private void actionRegistByMobile() {
        try {
            if (Utils.checkNetworkEnable(this)) {
                if (!waiting && mUserRegist != null && mUserRegist.getFullname().length() > 0 &&
                        mUserRegist.getMobile().length() > 0) {
                    new RegistByMobileTask(this, mUserRegist) {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            waiting = true;
                            pbWaiting.setVisibility(ProgressBar.VISIBLE);
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<UserResponse> result) {
                            super.taskPostExcute(result);
                            waiting = false;
                            pbWaiting.setVisibility(ProgressBar.GONE);
                            boolean isSuccess = false;
                            String msgError = "";
                            try {
                                if (result != null && result.getStatus() == 1) {
                                    isSuccess = true;
                                    String responseMessage = result.getMessage();
                                    // On success, the server's message field is taken as the new
                                    // code only if it has exactly four characters. It then
                                    // replaces CodeOTP and refills the fields. Any other message
                                    // counts as success without a refill.
                                    if (responseMessage != null && responseMessage.length() == 4) {
                                        CodeOTP = responseMessage;
                                        bindCodeOTP();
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
                                    msgError = getString(R.string.resent_otp_fail);
                                }
                                Toast.makeText(AcceptMobileAccountActivity.this, msgError, Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute();
                }
            } else {
                Toast.makeText(this, getString(R.string.not_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //region onEditorAction
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        try {

            String code = textView.getText().toString();
            // Acts only when the field holds exactly one character. An empty or longer field
            // ignores the editor action.
            if (code != null && code.length() == 1) {
                if (textView.getId() == etOTP1.getId()) {
                    etOTP2.selectAll();
                } else if (textView.getId() == etOTP2.getId()) {
                    etOTP3.selectAll();
                } else if (textView.getId() == etOTP3.getId()) {
                    etOTP4.selectAll();
                } else if (textView.getId() == etOTP4.getId() && etOTP5.getVisibility() == View.VISIBLE) {
                    etOTP5.selectAll();
                } else if (textView.getId() == etOTP5.getId()) {
                    etOTP6.selectAll();
                } else if (textView.getId() == etOTP4.getId() || textView.getId() == etOTP6.getId()) {
                    Utils.hideKeyboard(this);
                    ActionNextAccept();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returning false lets the keyboard's default handling of the action also run.
        return false;
    }
    //endregion

    //region onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button behaves exactly like Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region onClick
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnNextAccept:
                    ActionNextAccept();
                    break;
                case R.id.btnResentOTP:
                    // Resend is only available on the registration path, since the forgot-password
                    // code is not requested by this screen.
                    if (!waiting && From.equals("RegisterActivity")) {
                        actionRegistByMobile();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion
}
