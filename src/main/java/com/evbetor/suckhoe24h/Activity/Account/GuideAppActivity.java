/*
 * Shows either the app guide or the terms of use in a WebView, chosen by the "TypeView" extra. In
 * terms mode it records in preferences whether the user has accepted. initUI reads the extras and
 * sets up the toolbar, checkbox and button, and must run before bindData, which configures the
 * WebView and loads the page.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evbetor.suckhoe24h.Activity.Common.MainActivity;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;

/**
 * Type View = 1 : // Guide For use app :: nav_account_guide, url_web_guide
 * Type View = 2 : // TermOfUse : nav_account_termofuse, url_web_termofuse
 */
public class GuideAppActivity extends AppCompatActivity {

    CheckBox ckAccept;

    WebView webview;
    Button btnAgree;
    ProgressBar pbWaiting;
    /**
     * 1 selects the guide. Any other value shows the terms title and URL, but only exactly 2
     * enables the acceptance checkbox and saves acceptance.
     */
    int TypeView = 1;
    String ViewFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_app);
        initUI();
        bindData();
    }

    private void initUI() {
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("TypeView")) {
                TypeView = intent.getIntExtra("TypeView", 1);
            }
            if (intent.hasExtra("From")) {
                ViewFrom = intent.getStringExtra("From");
            }
            ActionBar actionbar = getSupportActionBar();
            // When opened with From equal to MainActivity's class name, no up arrow is shown; any
            // other caller gets one.
            if (ViewFrom.equals(MainActivity.class.getName()))
                actionbar.setDisplayHomeAsUpEnabled(false);
            else {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
            }
            actionbar.setDisplayShowTitleEnabled(true);
            // Set title for actionbar
            actionbar.setTitle(getString(TypeView==1?R.string.nav_account_guide:R.string.nav_account_termofuse).toUpperCase());
            ckAccept = (CheckBox) findViewById(R.id.ckAccept);
            webview = (WebView) findViewById(R.id.webview);
            pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
            btnAgree = (Button) findViewById(R.id.btnAgree);
            // Until acceptance has been saved, the checkbox is shown and the button is enabled
            // only while the box is checked. Once accepted, both switch to a plain close state.
            if (TypeView == 2) {
                boolean isAccept = PreferenceUtility.readBoolean(this, "KEY_CACHE_ACCEPT_TERMOFUSE", false);
                btnAgree.setText(isAccept ? "Đóng" : "Đồng ý");
                ckAccept.setVisibility(isAccept ? View.GONE : View.VISIBLE);
                if (!isAccept) {
                    btnAgree.setEnabled(false);
                    ckAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            btnAgree.setEnabled(isChecked);
                        }
                    });
                } else {
                    btnAgree.setEnabled(true);
                }
            } else {
                // Also reached for a TypeView such as 3, which shows the terms page with a
                // close-only button and no checkbox.
                ckAccept.setVisibility(View.GONE);
                btnAgree.setEnabled(true);
                btnAgree.setText("Đóng");
            }
            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TypeView == 2) {
                        // Stored before leaving, so the next terms screen opens in its accepted
                        // state without the checkbox.
                        PreferenceUtility.writeBoolean(GuideAppActivity.this, "KEY_CACHE_ACCEPT_TERMOFUSE", true);
                    }
                    onBackPressed();
                }
            });
        } catch (
                Exception ex) {
            ex.printStackTrace();
        }

    }

    private void bindData() {
        try {
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // Links open inside this WebView instead of an external browser. The spinner hides
            // when any page finishes loading, and any load error closes the screen.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    pbWaiting.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    finish();
                }
            });
            // The ternary here, like the title's, treats every TypeView other than 1 as the terms
            // page.
            String url = getString(TypeView == 1 ? R.string.url_web_guide : R.string.url_web_termofuse);
            webview.loadUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like back, and it is shown only when the screen was not opened
            // from MainActivity.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
