/*
 * Dialog-style screen that shows a mobile number, with an optional title and description from the
 * launch intent, and returns the user's choice to the caller. onCreate makes the window full width
 * with wrapped height and disables closing on an outside touch. It then reads the extras before
 * binding the views and the text, because bindData needs both. Either button sets RESULT_OK with
 * PARAM_ACTION_DIA set to CHANGE or ACCEPT and finishes.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evbetor.suckhoe24h.R;

public class PopupConfirmMobileActivity extends AppCompatActivity implements View.OnClickListener {
    TextView btnChange;
    TextView btnAccept;
    TextView tvDiaTitle;
    TextView tvDiaDesc;
    TextView tvMobile;
    /**
     * Empty defaults let bindData keep the layout's own title and description text when those
     * extras are absent.
     */
    String vlMobile = "";
    String vlTitle = "";
    String vlDesc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_confirm_mobile);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside the dialog does not close it, so the user has to choose through one of
        // the buttons.
        setFinishOnTouchOutside(false);
        getDataIntent();
        initUI();
        bindData();
    }

    private void initUI() {
        try {
            btnChange = (TextView) findViewById(R.id.btnChange);
            btnAccept = (TextView) findViewById(R.id.btnAccept);
            tvDiaTitle = (TextView) findViewById(R.id.tvDiaTitle);
            tvMobile = (TextView) findViewById(R.id.tvMobile);
            tvDiaDesc = (TextView) findViewById(R.id.tvDiaDesc);
            btnChange.setOnClickListener(this);
            btnAccept.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getDataIntent() {
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("Mobile")) {
                vlMobile = intent.getStringExtra("Mobile");
            }
            if (intent.hasExtra("PARAM_TITLE_DIA")) {
                vlTitle = intent.getStringExtra("PARAM_TITLE_DIA");
            }
            if (intent.hasExtra("PARAM_DESC_DIA")) {
                vlDesc = intent.getStringExtra("PARAM_DESC_DIA");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindData() {
        try {
            // Only non-empty intent values replace the text from the layout; the mobile number is
            // always set.
            if (!vlTitle.isEmpty()) {
                tvDiaTitle.setText(vlTitle);
            }
            if (!vlDesc.isEmpty()) {
                tvDiaDesc.setText(vlDesc);
            }
            tvMobile.setText(vlMobile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            Intent returnIntent = new Intent();
            switch (view.getId()) {
                case R.id.btnChange:
                    returnIntent.putExtra("PARAM_ACTION_DIA", "CHANGE");
                    break;
                case R.id.btnAccept:
                    returnIntent.putExtra("PARAM_ACTION_DIA", "ACCEPT");
                    break;
            }
            // Both buttons return RESULT_OK, so the caller must read PARAM_ACTION_DIA to tell
            // accept from change.
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
