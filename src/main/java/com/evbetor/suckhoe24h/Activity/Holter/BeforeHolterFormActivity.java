/*
 * Instruction screen shown ahead of the holter form. Its Next button opens HolterFormActivity with
 * HolterFormViewType 1 and then finishes itself, so pressing back in the form skips this screen.
 */
package com.evbetor.suckhoe24h.Activity.Holter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evbetor.suckhoe24h.R;

/**
 * Instructions shown before a new holter is created; continue opens the new holter form.
 */
public class BeforeHolterFormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_holter_form);
        ActionBar actionbar = getSupportActionBar();
        // The up arrow shown by these calls is handled in onOptionsItemSelected as a plain back
        // press.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setTitle(getString(R.string.text_action_holter));
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeforeHolterFormActivity.this, HolterFormActivity.class);
                intent.putExtra("HolterFormViewType", 1);
                startActivity(intent);
                // Finishing right after startActivity removes this screen from the back stack.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; it acts like the back key, and every other item goes
        // to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
