/*
 * Shows a registered user decoded from the intent extra and, when that user has a positive id,
 * caches the id and a JSON copy in preferences. onCreate must look up the views in initControlUI
 * before bindInfoUI fills them. Both buttons share the actionContinous guard, so whichever is
 * tapped first picks between profile and home, and later taps do nothing. Either route starts a
 * fresh task and finishes this screen.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Common.MainHomeActivity;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

/**
 * Shows the newly registered user taken from the "UserInfo" JSON extra, then continues to the
 * profile or the home screen.
 */
public class RegisterSuccessActivity extends AppCompatActivity {

    private TextView tvFullname;
    private TextView tvMobile;
    private TextView tvFirstCharFullname;
    private Button btnNext;
    private Button btnSkip;
    private UserResponse mUserInfo;

    /**
     * Shared by openHome and openProfile, so the first tap on either button disables both.
     */
    private Boolean actionContinous = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        // This must run before bindInfoUI, which writes into the views looked up here.
        initControlUI();
        Intent intent = getIntent();
        // Without this extra, mUserInfo stays null and no label text is set.
        if (intent.hasExtra("UserInfo")) {
            String strUserInfo = intent.getStringExtra("UserInfo");
            try {
                // Bad JSON leaves mUserInfo null, so bindInfoUI shows nothing and caches nothing.
                mUserInfo = new Gson().fromJson(strUserInfo, UserResponse.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        bindInfoUI();
    }

    private void bindInfoUI() {
        try {
            if (mUserInfo != null) {
                tvFullname.setText(mUserInfo.getFullname());
                tvMobile.setText(mUserInfo.getMobile());
                // The avatar letter comes from Utils.getFirstCharFullnam applied to the same full
                // name shown above it.
                tvFirstCharFullname.setText(Utils.getFirstCharFullnam(mUserInfo.getFullname()));

                //save cache user focus
                if(mUserInfo != null && mUserInfo.getUserId() > 0) {
                    // Both keys are written only for an id above zero; an id of 0 or below leaves
                    // whatever was stored before in place.
                    PreferenceUtility.writeInteger(RegisterSuccessActivity.this, "SK24H_PATIENT_PARENT_ID", mUserInfo.getUserId());

                    // The history fields are blanked on mUserInfo itself before serializing, so
                    // the cached JSON never holds them.
                    mUserInfo.setDiseasesHistory("");
                    mUserInfo.setAllergyHistory("");
                    mUserInfo.setMedicineHistory("");
                    String jsonUserResponse = new Gson().toJson(mUserInfo);
                    PreferenceUtility.writeString(RegisterSuccessActivity.this, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", jsonUserResponse);
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initControlUI() {
        // The action bar shows no Up arrow, so the two buttons are the only on-screen way forward.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));

        tvFullname = (TextView) findViewById(R.id.tvFullname);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        tvFirstCharFullname = (TextView) findViewById(R.id.tvFirstCharFullname);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnSkip = (Button) findViewById(R.id.btnSkip);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
    }

    private void openHome() {
        // Only the first tap on either button navigates. The flag is never reset because the
        // activity finishes.
        if(!actionContinous) {
            actionContinous = true;
            Intent intent = new Intent(RegisterSuccessActivity.this, MainHomeActivity.class);
            // Clearing the task means Back cannot return to the registration screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void openProfile() {
        if(!actionContinous) {
            actionContinous = true;
            // These are the same flags as in openHome, so the profile screen also becomes the root
            // of a new task with nothing behind it.
            Intent intent = new Intent(RegisterSuccessActivity.this, AccountProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The "From" extra carries this screen's name, matching how RegisterActivity tags the
            // intent it sends to the OTP screen.
            intent.putExtra("From", "RegisterSuccessActivity");
            startActivity(intent);
            finish();
        }
    }
}
