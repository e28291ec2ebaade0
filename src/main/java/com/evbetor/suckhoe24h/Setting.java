/*
 * Shows five on/off switches whose states are stored as integer preferences (1 on, 0 off), plus a
 * label filled from Utils.getBPDevice. onCreate binds the views, inItData copies stored values
 * into them, and only then does setChange attach listeners, so each later toggle writes its new
 * state at once. Tapping the label's row opens NoteRemiderActivity with the current text. An OK
 * result for request 2404 stores the returned text and shows it.
 */
package com.evbetor.suckhoe24h;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

public class Setting extends AppCompatActivity {
    /**
     * Each switch mirrors exactly one preference key, read in inItData and written by its listener
     * in setChange.
     */
    private SwitchCompat canhbao_sw,tinhan_sw,chidinh_sw,chuong_sw,rung_sw;
    private TextView txt_tenmay,txt_ngaybaohanh,txt_solando;
    private RelativeLayout tenmaydo_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActionBar actionbar = getSupportActionBar();
        // The up arrow reaches onOptionsItemSelected as android.R.id.home and is treated as back.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.txt_caidat));
        canhbao_sw=(SwitchCompat) findViewById(R.id.canhbaohuyetap);
        tinhan_sw=(SwitchCompat) findViewById(R.id.tinnhanmoi);
        chidinh_sw=(SwitchCompat) findViewById(R.id.chidinhthuoc);
        chuong_sw=(SwitchCompat) findViewById(R.id.sound);
        rung_sw=(SwitchCompat) findViewById(R.id.vibrate);

        txt_tenmay=(TextView)findViewById(R.id.tenmay);

        tenmaydo_layout=(RelativeLayout)findViewById(R.id.tenmaydo_layout);
        // inItData must run before setChange. Otherwise the initial setChecked calls would fire
        // the listeners and write the loaded values straight back.
        inItData();
        setChange();

    }
    /**
     * Each key is read with default 1, so a key never written shows its switch on. Only the exact
     * value 1 counts as on; 0, or any other number such as 2, shows it off.
     */
    private void inItData(){
        //0:tat ,1:bat
        int flag_val;
        flag_val= PreferenceUtility.readInteger(this,"SK24H_CANHBAO",1);
        if(flag_val==1) {
            canhbao_sw.setChecked(true);
        }else {
            canhbao_sw.setChecked(false);
        }

        flag_val= PreferenceUtility.readInteger(this,"SK24H_TIN_NHAN",1);
        if(flag_val==1) {
            tinhan_sw.setChecked(true);
        }else {
            tinhan_sw.setChecked(false);
        }

        flag_val= PreferenceUtility.readInteger(this,"SK24H_CHIDINH",1);
        if(flag_val==1) {
            chidinh_sw.setChecked(true);
        }else {
            chidinh_sw.setChecked(false);
        }

        flag_val= PreferenceUtility.readInteger(this,"SK24H_CHUONG",1);
        if(flag_val==1) {
            chuong_sw.setChecked(true);
        }else {
            chuong_sw.setChecked(false);
        }

        flag_val= PreferenceUtility.readInteger(this,"SK24H_RUNG",1);
        if(flag_val==1) {
            rung_sw.setChecked(true);
        }else {
            rung_sw.setChecked(false);
        }
        // This text is also what the row click passes on as "RemiderDesc" for editing.
        txt_tenmay.setText(Utils.getBPDevice(this));
    }
    /**
     * Every listener writes 1 when checked and 0 when not, under the same key inItData reads, so
     * the loaded state and the saved state stay in one format.
     */
    private void setChange(){
        canhbao_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    PreferenceUtility.writeInteger(Setting.this,"SK24H_CANHBAO",1);
                }else {
                    PreferenceUtility.writeInteger(Setting.this,"SK24H_CANHBAO",0);
                }
            }
        });
        tinhan_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    PreferenceUtility.writeInteger(Setting.this,"SK24H_TIN_NHAN",1);
                }else {
                    PreferenceUtility.writeInteger(Setting.this,"SK24H_TIN_NHAN",0);
                }
            }
        });

        chidinh_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    PreferenceUtility.writeInteger(Setting.this,"SK24H_CHIDINH",1);
                }else {
                    PreferenceUtility.writeInteger(Setting.this,"SK24H_CHIDINH",0);
                }
            }
        });

        chuong_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    PreferenceUtility.writeInteger(Setting.this,"SK24H_CHUONG",1);
                }else {
                    PreferenceUtility.writeInteger(Setting.this,"SK24H_CHUONG",0);
                }
            }
        });
        rung_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    PreferenceUtility.writeInteger(Setting.this,"SK24H_RUNG",1);
                }else {
                    PreferenceUtility.writeInteger(Setting.this,"SK24H_RUNG",0);
                }
            }
        });
        // The extras "RemiderDesc" and "RemiderContentTypeId" (3) are what NoteRemiderActivity
        // receives. The returned "RemiderDesc" is read back in onActivityResult.
        tenmaydo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Setting.this,NoteRemiderActivity.class);
                intent.putExtra("RemiderDesc",txt_tenmay.getText().toString());
                intent.putExtra("RemiderContentTypeId", 3);
                // Request code 2404 must match the check in onActivityResult, or the edited name
                // is ignored.
                startActivityForResult(intent,2404);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is consumed; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, another request code, or null data leaves both the stored name and
        // the label unchanged.
        if(resultCode== RESULT_OK && requestCode == 2404) {
            if(data != null) {
                String tenmay = data.getStringExtra("RemiderDesc");
                // The edited text is stored under SK24H_PATIENT_BPDEVICE_ID before the label is
                // updated.
                PreferenceUtility.writeString(this, "SK24H_PATIENT_BPDEVICE_ID", tenmay);
                txt_tenmay.setText(tenmay);
            }
        }
    }
}
