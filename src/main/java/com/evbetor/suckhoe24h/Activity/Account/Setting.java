/*
 * Shows a settings screen of on/off switches, each mirrored to an integer preference, plus a row
 * that shows a blood pressure device name. onCreate binds the views, inItData loads each switch
 * from its key, and setChange then attaches listeners that write 1 when a switch is checked and 0
 * when it is unchecked. Tapping the device row opens NoteRemiderActivity with the current name.
 * The edited name comes back through onActivityResult under request code 2404, where it is saved
 * and shown.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.evbetor.suckhoe24h.Activity.Reminder.NoteRemiderActivity;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

public class Setting extends AppCompatActivity {
    // for activity
    private SwitchCompat canhbao_sw, tinhan_sw, chuong_sw, rung_sw, sc_mailsystem;
    /**
     * These two switches hold the SK24H_CHIDINH and SK24H_CHI_DINH_CONFIRM settings, and they are
     * loaded and saved the same way as the switches above.
     */
    private SwitchCompat chidinh_sw, chidinhthuoc_confirm;
    /**
     * txt_tenmay shows the device name. It is filled when the screen loads and refreshed when the
     * edit screen returns a result.
     */
    private TextView txt_solando, txt_ngaybaohanh, txt_tenmay;
    /**
     * Tapping this row launches the device-name editor through the click listener set in
     * setChange.
     */
    private RelativeLayout tenmaydo_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The order matters. Views must be bound before inItData writes into them. Listeners are
        // attached only after the initial setChecked calls, so loading the saved values does not
        // fire a listener and write the same values back to preferences.
        initUI();
        inItData();
        setChange();
    }
    private void initUI(){
        // Any exception while setting up the action bar or binding views is printed and swallowed,
        // so it does not end the activity.
        try{
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionbar.setDisplayShowTitleEnabled(true);
            // The settings title string is shown in upper case next to the custom back arrow.
            actionbar.setTitle(getString(R.string.txt_caidat).toUpperCase());

            canhbao_sw = (SwitchCompat) findViewById(R.id.canhbaohuyetap);
            tinhan_sw = (SwitchCompat) findViewById(R.id.tinnhanmoi);
            chidinh_sw = (SwitchCompat) findViewById(R.id.chidinhthuoc);
            sc_mailsystem  = (SwitchCompat) findViewById(R.id.sc_mailsystem);
            chidinhthuoc_confirm  = (SwitchCompat) findViewById(R.id.chidinhthuoc_confirm);
            chuong_sw = (SwitchCompat) findViewById(R.id.sound);
            rung_sw = (SwitchCompat) findViewById(R.id.vibrate);
            txt_tenmay = (TextView) findViewById(R.id.tenmay);
            tenmaydo_layout = (RelativeLayout) findViewById(R.id.tenmaydo_layout);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void inItData(){
        //0: khong, 1:co
        int val = PreferenceUtility.readInteger(this ,"SK24H_CANHBAO", 1);
        if(val ==  1){
            canhbao_sw.setChecked(true);
        }else{
            canhbao_sw.setChecked(false);
        }

        val = PreferenceUtility.readInteger(this ,"SK24H_TIN_NHAN", 1);
        if(val ==  1){
            tinhan_sw.setChecked(true);
        }else{
            tinhan_sw.setChecked(false);
        }

        val = PreferenceUtility.readInteger(this ,"SK24H_CHIDINH", 1);
        if(val ==  1){
            chidinh_sw.setChecked(true);
        }else{
            chidinh_sw.setChecked(false);
        }

        val = PreferenceUtility.readInteger(this ,"SK24H_CHI_DINH_CONFIRM", 1);
        if(val ==  1){
            chidinhthuoc_confirm.setChecked(true);
        }else{
            chidinhthuoc_confirm.setChecked(false);
        }

        val = PreferenceUtility.readInteger(this ,"SK24H_MAIL_SYSTEM", 1);
        if(val ==  1){
            sc_mailsystem.setChecked(true);
        }else{
            sc_mailsystem.setChecked(false);
        }

        val = PreferenceUtility.readInteger(this ,"SK24H_CHUONG", 1);
        if(val ==  1){
            chuong_sw.setChecked(true);
        }else{
            chuong_sw.setChecked(false);
        }

        val = PreferenceUtility.readInteger(this ,"SK24H_RUNG", 1);
        if(val ==  1){
            rung_sw.setChecked(true);
        }else{
            rung_sw.setChecked(false);
        }

        // The device name shown here comes from Utils.getBPDevice, not from the switch
        // preferences.
        txt_tenmay.setText(Utils.getBPDevice(this));
    }

    private void setChange(){
       
        // Each listener maps the switch state to 1 (checked) or 0 (unchecked) under the same key
        // that inItData reads, so the next visit restores it. The write happens on every toggle;
        // there is no separate save step.
        canhbao_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                if (isChecked) {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_CANHBAO", 1);
                } else {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_CANHBAO", 0);
                }
            }
        });

        tinhan_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                if (isChecked) {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_TIN_NHAN", 1);
                } else {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_TIN_NHAN", 0);
                }
            }
        });


        chidinh_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                if (isChecked) {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_CHIDINH", 1);
                } else {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_CHIDINH", 0);
                }
            }
        });

        chidinhthuoc_confirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                if (isChecked) {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_CHI_DINH_CONFIRM", 1);
                } else {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_CHI_DINH_CONFIRM", 0);
                }
            }
        });

        sc_mailsystem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                if (isChecked) {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_MAIL_SYSTEM", 1);
                } else {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_MAIL_SYSTEM", 0);
                }
            }
        });

        chuong_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                if (isChecked) {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_CHUONG", 1);
                } else {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_CHUONG", 0);
                }
            }
        });

        rung_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                if (isChecked) {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_RUNG", 1);
                } else {
                    PreferenceUtility.writeInteger(Setting.this, "SK24H_RUNG", 0);
                }
            }
        });

        tenmaydo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // edit the blood pressure device name
                Intent intent = new Intent(Setting.this, NoteRemiderActivity.class);
                // The current name goes out as RemiderDesc, with 3 as RemiderContentTypeId.
                // onActivityResult reads the edited text back from the same RemiderDesc key.
                intent.putExtra("RemiderDesc", txt_tenmay.getText().toString());
                intent.putExtra("RemiderContentTypeId", 3);
                // 2404 must match the request code checked in onActivityResult, or the returned
                // name is ignored.
                startActivityForResult(intent, 2404);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's home arrow behaves like the system back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The name changes only for an OK result on request 2404 with a non-null Intent. A
        // cancelled edit leaves both the stored and the displayed name as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2404) {
                if (data != null) {
                    String tenmay = data.getStringExtra("RemiderDesc");
                    // The edited name is stored under SK24H_PATIENT_BPDEVICE_ID and put on screen
                    // at once, without reloading the rest of the settings.
                    PreferenceUtility.writeString(Setting.this, "SK24H_PATIENT_BPDEVICE_ID", tenmay);
                    txt_tenmay.setText(tenmay);
                }
            }
        }
    }
}
