/*
 * Collects a full name and mobile number, validates them, asks the user to confirm the number in a
 * dialog, then sends a registration request and on success hands off to
 * AcceptMobileAccountActivity. A tap on the next button runs validFormRegist and then
 * showConfirmMobile. Only the dialog's confirm button calls actionRegistByMobile, whose task
 * callbacks set the shared waiting flag and show or hide the progress bar. On success, any
 * four-character code from the response and the registration data go on as extras, and this screen
 * finishes.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserRegist;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.RegistByMobileTask;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.evbetor.suckhoe24lib.utils.Validation;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etFullname;
    private EditText etMobile;
    private ProgressBar pbWaiting;
    private Button btnNextRegister;

    /**
     * Set true in the task's onPreExecute and false when its result arrives; onClick ignores the
     * next button while it is true, so repeated taps cannot start overlapping registrations.
     */
    private Boolean waiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Shows a back arrow in the action bar; taps on it arrive in onOptionsItemSelected as
        // android.R.id.home.
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.text_btn_register));

        etFullname = (EditText) findViewById(R.id.etFullname);
        etMobile = (EditText) findViewById(R.id.etMobile);
        pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
        btnNextRegister = (Button) findViewById(R.id.btnNextRegister);
        // The activity itself handles the click, and onClick dispatches on the view id.
        btnNextRegister.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the system back button; any other item falls through to
            // the default handling.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Buttons are created with null listeners and rewired in onShow, because getButton returns
     * them only once the dialog is shown. Replacing their click listeners also stops the dialog
     * from closing by itself, so it closes only through the explicit dismiss calls below.
     */
    public void showConfirmMobile(String mobile) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterActivity.this, R.style.DialogTheme);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm_mobile_regist, null);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton(getString(R.string.text_btn_confirm_ok), null);
            dialogBuilder.setNegativeButton(getString(R.string.text_btn_confirm_cancel), null);

            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Button btnCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel returns focus to the mobile field so the user can correct the
                            // number.
                            alertDialog.dismiss();
                            etMobile.requestFocus();
                        }
                    });

                    Button btnConfirm = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The request reads the current field values again, not the mobile
                            // argument shown in this dialog.
                            alertDialog.dismiss();
                            //logic confirm accept mobile
                            actionRegistByMobile();
                        }
                    });
                }
            });

            // The dialog window's own attributes are copied first, so only width, height and dim
            // change: full width, height of the content, background dimmed by half.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.5f;

            // Dim-behind is enabled together with the attributes so that dimAmount takes effect.
            alertDialog.show();
            alertDialog.getWindow().setAttributes(lp);
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // The view kept from inflation is the one the dialog displays, so setting the text
            // after show() still updates what the user sees.
            TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);
            tvMobile.setText(mobile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the trimmed name and number and, when the network check passes, starts a registration
     * task with the device model and an empty device id. Without network, only a short toast
     * appears.
     */
    private void actionRegistByMobile() {
        try {
            final String[] params = new String[]{etFullname.getText().toString().trim(), etMobile.getText().toString().trim()};
            if (Utils.checkNetworkEnable(this)) {
                final UserRegist userRegist = new UserRegist();
                userRegist.setFullname(params[0]);
                userRegist.setMobile(params[1]);
                userRegist.setDeviceModel(android.os.Build.MODEL);
                userRegist.setDeviceId("");

                new RegistByMobileTask(RegisterActivity.this, userRegist) {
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
                            // Status 1 counts as success. The message is used as the code only
                            // when it has exactly four characters; for example "1234" is passed
                            // on, while "12345" becomes an empty code.
                            if (result != null && result.getStatus() == 1) {
                                isSuccess = true;
                                String responseMessage = result.getMessage();

                                String otp = "";
                                if(responseMessage != null && responseMessage.length() == 4) {
                                    otp = responseMessage;
                                }
                                goAcceptMobile(otp, userRegist);
                            }

                            // On a non-success response the server message becomes the error text;
                            // a null result leaves it empty.
                            if (result != null && !isSuccess) {
                                msgError = result.getMessage();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A null or empty message, including the null-result case, falls back to
                        // the generic failure string before the long toast.
                        if (!isSuccess) {
                            if (msgError == null || msgError.length() == 0) {
                                msgError = getString(R.string.patient_login_fail);
                            }
                            Toast.makeText(RegisterActivity.this, msgError, Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            } else {
                Toast.makeText(RegisterActivity.this, getString(R.string.not_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the code, the name of the calling screen and the registration data as Gson JSON, then
     * finishes so back does not return to the form.
     */
    private void goAcceptMobile(String otp, UserRegist userRegist) {
        Intent intent = new Intent(RegisterActivity.this, AcceptMobileAccountActivity.class);
        intent.putExtra("CodeOTP", otp);
        intent.putExtra("From", "RegisterActivity");
        intent.putExtra("UserRegist", new Gson().toJson(userRegist));

        startActivity(intent);
        finish();
    }

    /**
     * Checks the name, then that the mobile is present, then its phone format, stopping at the
     * first failure with an inline error and focus on that field. It also returns false if an
     * exception is thrown.
     */
    private boolean validFormRegist() {
        try {
            final String[] params = new String[]{etFullname.getText().toString(), etMobile.getText().toString()};
            // Input made only of whitespace counts as empty through the trimmed-length check.
            if (params[0] == null || params[0].length() == 0 || params[0].trim().length() == 0) {
                etFullname.setError(getResources().getString(R.string.msg_err_fullname_null));
                etFullname.requestFocus();
                return false;
            }

            if (params[1] == null || params[1].length() == 0 || params[1].trim().length() == 0) {
                etMobile.setError(getResources().getString(R.string.msg_err_mobile_null));
                etMobile.requestFocus();
                return false;
            }

            // The format check receives the untrimmed text of the field.
            if(!Validation.isPhoneNumber(params[1])) {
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

    @Override
    public void onClick(View view) {
        try {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.btnNextRegister:
                    // Validation runs only while no request is in flight; the dialog shows the
                    // trimmed number.
                    if (!waiting && validFormRegist()) {
                        showConfirmMobile(etMobile.getText().toString().trim());
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
