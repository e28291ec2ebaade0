/*
 * Shows a dialog-styled screen whose title and body come from the launching Intent as HTML, and
 * whose buttons depend on an integer mode passed as the From extra. onCreate reads the extras
 * first, then finds the views and trims the stored call-center number, then fills the views. That
 * order matters because binding uses both the extras and the views. Pressing any of the three
 * buttons closes the screen with RESULT_OK, in most cases with a PARAM_ACTION_DIA extra naming
 * what the caller should do. The screen itself places no call and opens no chat.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;

public class PopupSelectCallActivity extends AppCompatActivity implements View.OnClickListener {
    TextView btnClose, tvDiaTitle, tvDiaDesc;
    LinearLayout bottomButton;
    Button btnCallHotline, btnCallDoctorAdmin;

    /**
     * Title and body text from the PARAM_TITLE_DIA and PARAM_DESC_DIA extras; they stay empty when
     * the extras are absent, and bindData then leaves the layout's own text in place.
     */
    String vlTitle = "";
    String vlDesc = "";
    /**
     * Parsed from the MyDoctor JSON extra; it stays null when the extra is missing or cannot be
     * parsed, and bindData reads null as no linked doctor.
     */
    MyDoctor mMyDoctor = null;
    /**
     * Display mode from the From extra, defaulting to 1; bindData handles 1, 2, 3, 10 and 11, and
     * onClick uses it to pick the returned action.
     */
    int typeView = 1;
    /**
     * Stored call-center number with its country or trunk prefix removed in initUI, so that
     * bindData can show it after a fixed +84.
     */
    String callcenterNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_select_call);
        // Full width but only as tall as its content, so the activity sits like a dialog; touches
        // outside it are ignored, which leaves the buttons or the back key to close it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(false);

        // Extras must be read and views found before bindData runs, since bindData reads the
        // fields and writes to the views.
        getDataIntent();
        initUI();
        bindData();
    }

    private void initUI() {
        try {
            btnClose = findViewById(R.id.btnClose);
            tvDiaTitle = findViewById(R.id.tvDiaTitle);
            tvDiaDesc = findViewById(R.id.tvDiaDesc);
            bottomButton = findViewById(R.id.bottomButton);
            btnCallHotline = findViewById(R.id.btnCallHotline);
            btnCallDoctorAdmin = findViewById(R.id.btnCallDoctorAdmin);

            btnClose.setOnClickListener(this);
            btnCallHotline.setOnClickListener(this);
            btnCallDoctorAdmin.setOnClickListener(this);

            // Removes one leading prefix: "0123" and "84123" both become "123", and "+84123" also
            // becomes "123" because a leading '+' fails the first two tests. An empty stored value
            // is left as it is.
            callcenterNumber = PreferenceUtility.readString(this, "KEY_CALLCENTER_NUMBER", "");
            if (callcenterNumber.length() > 0) {
                if (callcenterNumber.startsWith("0")) {
                    callcenterNumber = callcenterNumber.substring(1);
                } else if (callcenterNumber.startsWith("84")) {
                    callcenterNumber = callcenterNumber.substring(2);
                } else if (callcenterNumber.startsWith("+84")) {
                    callcenterNumber = callcenterNumber.substring(3);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getDataIntent() {
        try {
            Intent intent = getIntent();

            // Each extra is read only if present, so missing ones keep the field defaults.
            if (intent.hasExtra("PARAM_TITLE_DIA")) {
                vlTitle = intent.getStringExtra("PARAM_TITLE_DIA");
            }

            if (intent.hasExtra("PARAM_DESC_DIA")) {
                vlDesc = intent.getStringExtra("PARAM_DESC_DIA");
            }

            if (intent.hasExtra("From")) {
                typeView = intent.getIntExtra("From", 1);
            }

            if (intent.hasExtra("MyDoctor")) {
                String jsonMyDoctor = intent.getStringExtra("MyDoctor");
                // A malformed MyDoctor JSON is caught on its own so that the other extras still
                // apply; mMyDoctor then stays null.
                try {
                    Gson gson = new Gson();
                    mMyDoctor = gson.fromJson(jsonMyDoctor, MyDoctor.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindData() {
        try {
            // Title and description are parsed as HTML; Android N and later take the legacy mode
            // flag, while older versions use the single-argument call.
            if (!vlTitle.isEmpty()) {
                tvDiaTitle.setText(vlTitle);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    tvDiaTitle.setText(Html.fromHtml(vlTitle, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvDiaTitle.setText(Html.fromHtml(vlTitle));
                }
            }

            if (!vlDesc.isEmpty()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    tvDiaDesc.setText(Html.fromHtml(vlDesc, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvDiaDesc.setText(Html.fromHtml(vlDesc));
                }
            }

            // Chooses the close label and which call buttons appear; in every listed mode except
            // 1, the bottom buttons show only on Android M or later and are all hidden otherwise.
            // Values outside the listed cases keep the layout defaults.
            switch (typeView) {
                case 1:
                    // CLOSE : TO LOGIN
                    btnClose.setText(getString(R.string.text_back_login));
                    bottomButton.setVisibility(View.GONE);
                    break;
                case 2:
                    btnClose.setText(getString(R.string.text_btn_cancel_cp));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        bottomButton.setVisibility(View.VISIBLE);
                        btnCallHotline.setVisibility(View.VISIBLE);
                        btnCallDoctorAdmin.setVisibility(View.VISIBLE);
                    } else {
                        bottomButton.setVisibility(View.GONE);
                        btnCallHotline.setVisibility(View.GONE);
                        btnCallDoctorAdmin.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    btnClose.setText(getString(R.string.text_btn_cancel_cp));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        bottomButton.setVisibility(View.VISIBLE);
                        // Without a parsed doctor the first button stays visible but disabled,
                        // with the not-linked label; modes 10 and 11 hide it instead.
                        if (mMyDoctor != null) {
                            btnCallHotline.setText("Gọi Bác sĩ");
                            btnCallHotline.setEnabled(true);
                        } else {
                            btnCallHotline.setText("Bác sĩ: Chưa được gắn kết");
                            btnCallHotline.setEnabled(false);
                        }
                        // The hotline button first gets the resource label, which is replaced by a
                        // +84 label when a number is stored; a stored "0123" ends up shown as "+84
                        // 123" after the label text.
                        btnCallDoctorAdmin.setText(getString(R.string.mobile_hotline_call_home));
                        if (callcenterNumber.length() > 0) {
                            btnCallDoctorAdmin.setText("Gọi Tổng Đài: +84 " + callcenterNumber);
                        }
                        btnCallHotline.setVisibility(View.VISIBLE);
                        btnCallDoctorAdmin.setVisibility(View.VISIBLE);
                    } else {
                        bottomButton.setVisibility(View.GONE);
                        btnCallHotline.setVisibility(View.GONE);
                        btnCallDoctorAdmin.setVisibility(View.GONE);
                    }
                    break;
                case 10:
                    btnClose.setText(getString(R.string.text_btn_cancel_cp));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        bottomButton.setVisibility(View.VISIBLE);
                        btnCallHotline.setVisibility(View.VISIBLE);
                        btnCallDoctorAdmin.setVisibility(View.VISIBLE);
                        // Mode 10 labels the first button for chat, and onClick returns that
                        // button as CHATDOCTOR rather than CALLDOCTOR.
                        if (mMyDoctor != null) {
                            btnCallHotline.setText("Chat với Bác sĩ");
                            btnCallHotline.setEnabled(true);
                        } else {
                            btnCallHotline.setText("Bác sĩ: Chưa được gắn kết");
                            btnCallHotline.setVisibility(View.GONE);
                        }
                        btnCallDoctorAdmin.setText(getString(R.string.mobile_hotline_call_home));

                        if (callcenterNumber.length() > 0) {
                            btnCallDoctorAdmin.setText("Gọi Tổng Đài: +84 " + callcenterNumber);
                        }
                    } else {
                        bottomButton.setVisibility(View.GONE);
                        btnCallHotline.setVisibility(View.GONE);
                        btnCallDoctorAdmin.setVisibility(View.GONE);
                    }
                    break;
                case 11:
                    btnClose.setText(getString(R.string.text_btn_cancel_cp));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        bottomButton.setVisibility(View.VISIBLE);
                        btnCallHotline.setVisibility(View.VISIBLE);
                        btnCallDoctorAdmin.setVisibility(View.VISIBLE);
                        // Mode 11 matches mode 10 except for the label text; a click on this
                        // button still returns CALLDOCTOR.
                        if (mMyDoctor != null) {
                            btnCallHotline.setText("Gọi cho Bác sĩ");
                            btnCallHotline.setEnabled(true);
                        } else {
                            btnCallHotline.setText("Bác sĩ: Chưa được gắn kết");
                            btnCallHotline.setVisibility(View.GONE);
                        }
                        btnCallDoctorAdmin.setText(getString(R.string.mobile_hotline_call_home));

                        if (callcenterNumber.length() > 0) {
                            btnCallDoctorAdmin.setText("Gọi Tổng Đài: +84 " + callcenterNumber);
                        }
                    } else {
                        bottomButton.setVisibility(View.GONE);
                        btnCallHotline.setVisibility(View.GONE);
                        btnCallDoctorAdmin.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // A fresh result Intent is returned whichever button was clicked; the caller reads
            // PARAM_ACTION_DIA from it.
            Intent returnIntent = new Intent();
            switch (view.getId()) {
                case R.id.btnClose:
                    // Only mode 1 attaches GOHOME on close; in other modes close still returns
                    // RESULT_OK, but with no action extra.
                    if (typeView == 1) {
                        returnIntent.putExtra("PARAM_ACTION_DIA", "GOHOME");
                    }
                    break;
                case R.id.btnCallHotline:
                    // Mode 10 asks for chat; every other mode, including 2 and 3, asks for a
                    // doctor call.
                    if (typeView == 10) {
                        returnIntent.putExtra("PARAM_ACTION_DIA", "CHATDOCTOR");
                    } else {
                        returnIntent.putExtra("PARAM_ACTION_DIA", "CALLDOCTOR");
                    }
                    break;
                case R.id.btnCallDoctorAdmin:
                    returnIntent.putExtra("PARAM_ACTION_DIA", "CALLHOTLINE");
                    break;
            }
            // The result is set before finish so that it reaches the caller.
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
