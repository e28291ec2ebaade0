/*
 * Lets the signed-in user change their password. Submit first runs validForm, and only a form that
 * passes reaches actionChangePass, which sends the user id, the current password and the new
 * password to the server and shows the reply. A waiting flag and the progress bar bracket the
 * request, so a second tap while it is in flight does nothing. Cancel and the up arrow both go
 * back.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.ChangePass;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePassActivity extends AppCompatActivity implements View.OnClickListener{

    private ProgressBar pbWaiting;
    private UserService userService;
    protected EditText etPassOld, etPassNew, etPassNewComfirm;
    private Button btnSubmit, btnCancel;
    /**
     * Cached account whose user id goes into the request; it is read once in initUI.
     */
    private UserResponse fUserResponse;

    /**
     * True from sending until the reply or the failure arrives, and used to block a duplicate
     * request.
     */
    private Boolean waiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        initUI();
    }

    private void initUI() {
        // Setup runs in one try block, so an exception stops the remaining steps and later fields
        // stay null.
        try { userService = APIService.getUserService(this);

            ActionBar actionbar =getSupportActionBar();
            actionbar .setDisplayHomeAsUpEnabled(true);
            actionbar .setHomeAsUpIndicator(R.drawable.ic_back);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle("THÔNG BÁO");

            fUserResponse = Utils.getAccountFocus(this);
            pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
            etPassOld =(EditText) findViewById(R.id.etPassOld);
            etPassNew =(EditText) findViewById(R.id.etPassNew);
            etPassNewComfirm =(EditText) findViewById(R.id.etPassNewComfirm);
            btnSubmit =(Button) findViewById(R.id.btnSubmit);
            btnCancel =(Button) findViewById(R.id.btnCancel);
            btnSubmit.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }







    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:{onBackPressed(); return true;}
        }
        return super.onOptionsItemSelected(item);
    }

    private void actionChangePass()
    {
        try
        {
            // Values are trimmed before sending, as validForm trims before its checks.
            String vlPassOld = etPassOld.getText().toString().trim();
            String vlPassNew = etPassNew.getText().toString().trim();
            String vlPassNewComfirm = etPassNewComfirm.getText().toString().trim();

            if(Utils.checkNetworkEnable(this))
            {
                // A tap while a request is pending returns silently; the flag is cleared in the
                // response's finally block or in onFailure.
                if(!waiting)
                {
                    pbWaiting.setVisibility(View.VISIBLE);
                    waiting = true;
                    ChangePass changePass = new ChangePass();
                    // Only the user id, current password and new password are sent; the
                    // confirmation is matched by validForm.
                    changePass.setUserId(fUserResponse.getUserId());
                    changePass.setCurrentPass(vlPassOld);
                    changePass.setNewPass(vlPassNew);
                    APIRequest<ChangePass> m_APIRequest = new APIRequest<ChangePass>(this);
                    m_APIRequest.setData(changePass);
                    Call<APIResponse<UserResponse>> callback = userService.changePass(m_APIRequest);
                    callback.enqueue(new retrofit2.Callback<APIResponse<UserResponse>>() {
                        @Override
                        public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                            try{
                                // Any HTTP success closes the screen with the server's message,
                                // whether or not the change was accepted; an empty body shows the
                                // not_internet text instead. HTTP errors and failures keep the
                                // form open for another try; a failure shows not_internet too.
                                if (response.isSuccessful()) {
                                    APIResponse<UserResponse> result = response.body();
                                    if(result != null)
                                    {
                                        Toast.makeText(ChangePassActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                                    }else
                                        Toast.makeText(ChangePassActivity.this, getString(R.string.not_internet), Toast.LENGTH_LONG).show();
                                    finish();
                                }

                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            finally {
                                waiting = false;
                                pbWaiting.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                            waiting = false;
                            pbWaiting.setVisibility(View.GONE);
                            Toast.makeText(ChangePassActivity.this, getString(R.string.not_internet), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }else
                Toast.makeText(this, getString(R.string.not_internet), Toast.LENGTH_LONG).show();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Checks run in order and stop at the first failure: current password shorter than 6 after
     * trimming, then new password shorter than 6, then new and confirmation differing after
     * trimming. For example, a current value of "abcdef" and a new value of "12345" fail the
     * second check, which shows text_msg_p_new_e and focuses the new-password field. Returns false
     * on any failure or exception.
     */
    private boolean validForm()
    {
        boolean retVal = false;
        try
        {
            String msg = "";
            EditText focusET = null;
            String vlPassOld = etPassOld.getText().toString();
            String vlPassNew = etPassNew.getText().toString();
            String vlPassNewComfirm = etPassNewComfirm.getText().toString();

            if(vlPassOld.trim().length() < 6) {
                msg = getString(R.string.text_msg_p_old_e);
                focusET = etPassOld;
            } else if(vlPassNew.trim().length() < 6)
            {
                msg = getString(R.string.text_msg_p_new_e);
                focusET = etPassNew;
            } else if(!vlPassNew.trim().equals(vlPassNewComfirm.trim()))
            {
                msg = getString(R.string.text_msg_p_c_new_e);
                focusET = etPassNewComfirm;
            }

            // An empty message means every check passed.
            if(msg.length() > 0)
            {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                if(focusET != null)
                    focusET.requestFocus();
            }else
                retVal = true;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retVal;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnCancel: {
                    onBackPressed();
                }break;

                case R.id.btnSubmit: {
                    // The request is sent only when the form passes, so actionChangePass does not
                    // repeat the length checks.
                    if(validForm())
                        actionChangePass();
                }break;
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
