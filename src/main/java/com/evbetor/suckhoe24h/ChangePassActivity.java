/*
 * Lets the signed-in user change their password. The Submit button runs validForm, and only if it
 * passes does actionChangePass build a ChangePass request and run ChangePassTask in the
 * background. The task's pre-execute hook shows the progress bar and raises the waiting flag. Its
 * post-execute hook clears both, shows the result message and closes the screen. The account whose
 * id is sent is read once in onCreate.
 */
package com.evbetor.suckhoe24h;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.ChangePass;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.ChangePassTask;
import com.evbetor.suckhoe24lib.utils.Utils;

public class ChangePassActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar pbWaiting;
    protected EditText etPassOld, etPassNew, etPassNewComfirm;
    private Button btnSubmit, btnCancel;
    /**
     * Set to true when a ChangePassTask starts and back to false when it finishes;
     * actionChangePass starts no new task while it is true, so repeated taps on Submit do not send
     * duplicate requests.
     */
    private Boolean waiting=false;
    /**
     * Account whose user id is sent with the request, fetched once when the activity is created.
     */
    private UserResponse fUserResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.text_title_warning));

        fUserResponse = Utils.getAccountFocus(this);

        pbWaiting=(ProgressBar)findViewById(R.id.pbWaiting);

        etPassOld=(EditText)findViewById(R.id.etPassOld);
        etPassNew=(EditText)findViewById(R.id.etPassNew);
        etPassNewComfirm=(EditText)findViewById(R.id.etPassNewComfirm);
        btnSubmit=(Button)findViewById(R.id.btnSubmit);
        btnCancel=(Button)findViewById(R.id.btnCancel);

        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Sends the change request and expects validForm to have passed already. The values are
     * trimmed, matching the trimmed checks in validForm. With no network only a toast is shown.
     * Any exception is printed to the log and nothing else happens.
     */
    private void actionChangePass(){
        try{
            String vlPassOld = etPassOld.getText().toString().trim();
            String vlPassNew = etPassNew.getText().toString().trim();
            String vlPassNewComfirm = etPassNewComfirm.getText().toString().trim();

            if(Utils.checkNetworkEnable(this)) {
                // A tap while a request is still running is silently ignored.
                if(!waiting) {
                    final ChangePass changePass=new ChangePass();
                    changePass.setUserId(fUserResponse.getUserId());
                    changePass.setCurrentPass(vlPassOld);
                    changePass.setNewPass(vlPassNew);

                    (new ChangePassTask(this,changePass){
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                            pbWaiting.setVisibility(View.VISIBLE);
                            waiting=true;
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<UserResponse> result) {
                            super.taskPostExcute(result);
                            pbWaiting.setVisibility(View.GONE);
                            waiting=false;
                            // A null result is reported with the same no-internet message used
                            // when the network is off.
                            if (result != null) {
                                Toast.makeText(ChangePassActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ChangePassActivity.this, getString(R.string.not_internet), Toast.LENGTH_LONG).show();
                            }
                            // The screen closes whatever the outcome, so the user also leaves
                            // after a failed change.
                            finish();
                        }
                    }).execute();
                }
            }else{
                Toast.makeText(this, getString(R.string.not_internet), Toast.LENGTH_LONG).show();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Checks the three fields in order and stops at the first rule that fails, toasting its
     * message and focusing that field; it returns true only if every rule passes. Example: an old
     * password of " abc12 " trims to 5 characters, so it fails the first rule even if the new
     * passwords also differ.
     */
    private boolean validForm() {
        boolean retVal = false;
        try {
            String msg = "";
            EditText focusET=null;
            String vlPassOld=etPassOld.getText().toString();
            String vlPassNew=etPassNew.getText().toString();
            String vlPassNewComfirm=etPassNewComfirm.getText().toString();

            if (vlPassOld.trim().length() < 6) {
                msg = getString(R.string.text_msg_p_old_e);
                focusET=etPassOld;
            }else if (vlPassNew.trim().length() < 6){
                msg = getString(R.string.text_msg_p_new_e);
                focusET=etPassNew;
            }else if (!vlPassNew.trim().equals(vlPassNewComfirm.trim())){
                msg = getString(R.string.text_msg_p_c_new_e);
                focusET=etPassNewComfirm;
            }

            // An empty message means no rule failed.
            if (msg.length() > 0) {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                if(focusET!=null){
                    focusET.requestFocus();
                }
            } else {
                retVal = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;
    }
    @Override
    public void onClick(View view) {
        try{
            switch (view.getId()){
                case R.id.btnSubmit:
                    // Only a form that passes validation reaches the network call.
                    if(validForm())
                        actionChangePass();
                    break;
                case R.id.btnCancel:
                    onBackPressed();
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
