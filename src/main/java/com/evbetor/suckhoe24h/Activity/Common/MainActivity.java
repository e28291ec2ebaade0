/*
 * Welcome screen that sends each of four buttons to another screen: login, registration, or
 * GuideAppActivity for either the guide or the terms of use. onCreate makes this activity the
 * single click listener of all four buttons, and onClick picks the target from the clicked view's
 * id.
 */
package com.evbetor.suckhoe24h.Activity.Common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evbetor.suckhoe24h.Activity.Account.GuideAppActivity;
import com.evbetor.suckhoe24h.Activity.Account.LoginActivity;
import com.evbetor.suckhoe24h.Activity.Account.RegisterActivity;
import com.evbetor.suckhoe24h.R;

/**
 * Welcome screen shown by SplashActivity when no account is stored: log in, register, or read
 * the guide and the terms of use.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // All four buttons share this activity as listener, so a new button also needs a case in
        // onClick or its taps do nothing.
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.btnGuide).setOnClickListener(this);
        findViewById(R.id.btnTermOfUse).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any exception while starting a screen is printed and swallowed, and the user stays here.
        try {
            switch (view.getId()) {
                case R.id.btnLogin:
                    startActivity(new Intent(this, LoginActivity.class));
                    break;
                case R.id.btnRegister:
                    startActivity(new Intent(this, RegisterActivity.class));
                    break;
                case R.id.btnGuide:
                case R.id.btnTermOfUse:
                    Intent intent = new Intent(this, GuideAppActivity.class);
                    // The guide and terms buttons fall into one case; TypeView is 1 for the guide
                    // and 2 for the terms, and From carries this class's name as the caller.
                    intent.putExtra("TypeView", view.getId() == R.id.btnGuide ? 1 : 2);
                    intent.putExtra("From", MainActivity.class.getName());
                    startActivity(intent);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
