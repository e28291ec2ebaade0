/*
 * Shows a notice before a measurement; its button records that the notice was passed and replaces
 * this screen with the measurement screen. The bottom text names a hotline. That hotline comes
 * from a string resource unless a call-center number is stored in preferences, in which case the
 * stored number is rewritten into "+84" form. The toolbar's home arrow acts as back.
 */
package com.evbetor.suckhoe24h.Activity.Result;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;

public class BeforeMeasureActivity extends AppCompatActivity {
    private Button btnMeasure;

    String mobile_hostline = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_measure);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.text_action_measure).toUpperCase());

        //Init
        btnMeasure = (Button) findViewById(R.id.btnMeasure);

        btnMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value 1 is written under this key before the screen changes, so it is stored
                // before any later screen reads preferences.
                PreferenceUtility.writeInteger(BeforeMeasureActivity.this, "SK24H_PATIENT_ALERT_BEFORE_MEASURE",1);
                Intent intent = new Intent(BeforeMeasureActivity.this, MeasureRunActivity.class);
                startActivity(intent);
                // finish() takes this screen off the back stack, so pressing back on the
                // measurement screen does not come back here.
                finish();
            }
        });


        mobile_hostline = getString(R.string.mobile_hotline);
        // An empty default stands for "no stored number", which leaves the resource hotline in
        // place.
        String callcenterNumber = PreferenceUtility.readString(this, "KEY_CALLCENTER_NUMBER", "");
        // At most one known prefix is stripped before "+84" is added. "0123456789" becomes
        // "+84123456789", and "84123456789" or "+84123456789" give the same result. "+84" cannot
        // be caught by the "84" test because it starts with '+'. A number with none of these
        // prefixes just gets "+84" in front.
        if (callcenterNumber.length() > 0) {
            if (callcenterNumber.startsWith("0")) {
                callcenterNumber = callcenterNumber.substring(1);
            }
            else if (callcenterNumber.startsWith("84")) {
                callcenterNumber = callcenterNumber.substring(2);
            }
            else if (callcenterNumber.startsWith("+84")) {
                callcenterNumber = callcenterNumber.substring(3);
            }
            mobile_hostline = "+84" + callcenterNumber;
        }

        TextView tvBottomMessage = (TextView) findViewById(R.id.tvBottomMessage);
        tvBottomMessage.setText("Nếu bạn chưa có máy đo Huyết áp, vui lòng liên hệ tổng đài: " + mobile_hostline
                + " để được hỗ trợ mua máy hoặc truy cập website healthportal.example để biết thêm thông tin.");


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow goes through onBackPressed, so it behaves exactly like the system
                // back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
