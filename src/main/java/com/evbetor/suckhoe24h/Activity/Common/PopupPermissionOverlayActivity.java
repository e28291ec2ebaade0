/*
 * Small window shown by MainHomeActivity under request code 1031 before the overlay settings.
 * "Next" returns RESULT_OK, which makes the caller open those settings. "Close" leaves through
 * back navigation without that result.
 */
package com.evbetor.suckhoe24h.Activity.Common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evbetor.suckhoe24h.R;

public class PopupPermissionOverlayActivity extends AppCompatActivity implements View.OnClickListener {
    TextView btnClose;
    TextView btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_permission_overlay);
        // Window spans the screen width but is only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside do not close it, so the user must choose a button.
        setFinishOnTouchOutside(false);
        initUI();
    }

    private void initUI() {
        try {
            btnClose = (TextView)findViewById(R.id.btnClose);
            btnNext = (TextView)findViewById(R.id.btnNext);
            btnClose.setOnClickListener(this);
            btnNext.setOnClickListener(this);

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnClose:
                    onBackPressed();
                    break;
                case R.id.btnNext:
                    Intent returnIntent = new Intent();
                    // An empty Intent is returned, since the caller checks only the result code.
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                    break;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
