/*
 * Drives the step that confirms a sub-account being added under the logged-in user: it shows the
 * new account's name and mobile, fills four one-character boxes from a 4-character code, and sends
 * a verify request only when the typed code matches that code. The resend button asks the server
 * again for the same mobile and refills the boxes from the reply message. The host runs onAttach,
 * then onCreate (which restores the account and code from the arguments), then
 * onCreateView/initUI, then onViewCreated/bindData. The isLoading flag is shared by both requests,
 * so only one can be in flight.
 */
package com.evbetor.suckhoe24h.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserAdd;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.VerifyAccount;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddSubUserVerifyMobileFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private AppCompatActivity myAppCompatActivity;

    private UserService userService;
    /**
     * Set to true just before either request is enqueued and reset in that request's finally block
     * or onFailure, so taps during a request are ignored.
     */
    private Boolean isLoading = false;
    private ProgressBar pbWaiting;
    private EditText etOTP1,etOTP2,etOTP3,etOTP4;
    private Button btnNextAccept;
    private Button btnResentOTP;
    private TextView tvFirstCharFullname;
    private TextView tvFullname;
    private TextView tvMobile;
    /**
     * The logged-in account read in initUI; its userId goes into both requests, while
     * addUserResponse, the account being added, supplies the mobile.
     */
    private UserResponse mUserResponse;
    private UserResponse addUserResponse;
    /**
     * The expected code: set by the constructor, restored in onCreate, and replaced after a
     * successful resend; validFormOTP compares the typed code to it and verifyAddAccount sends it.
     */
    private String OTP;

    public AddSubUserVerifyMobileFragment() {
        // Required empty public constructor
    }
    /**
     * Storing the values in the arguments as well as the fields lets onCreate rebuild them when
     * the system recreates the fragment through the empty constructor.
     */
    public AddSubUserVerifyMobileFragment(UserResponse _addUserResponse,String _OTP){
        addUserResponse=_addUserResponse;
        OTP=_OTP;
        Bundle args = new Bundle();
        args.putSerializable("UserResponse", addUserResponse);
        args.putString("OTP", OTP);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system (the phone turned, or the app restored), the fragment has only
        // its arguments.
        if (addUserResponse == null && getArguments() != null) {
            addUserResponse = (UserResponse) getArguments().getSerializable("UserResponse");
            OTP = getArguments().getString("OTP");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_sub_user_verify_mobile, container, false);
        initUI(view);
        return view;
    }
    private void initUI(View view){
        try{

            // mContext comes from onAttach, which the fragment lifecycle runs before onCreateView,
            // so it is already set here.
            userService = APIService.getUserService(mContext);
            mUserResponse= Utils.getAccountLogin(mContext);
            pbWaiting=view.findViewById(R.id.pbWaiting);
            tvFirstCharFullname=view.findViewById(R.id.tvFirstCharFullname);
            tvFullname=view.findViewById(R.id.tvFullname);
            tvMobile=view.findViewById(R.id.tvMobile);
            etOTP1=view.findViewById(R.id.etOTP1);
            etOTP2=view.findViewById(R.id.etOTP2);
            etOTP3=view.findViewById(R.id.etOTP3);
            etOTP4=view.findViewById(R.id.etOTP4);
            btnNextAccept=view.findViewById(R.id.btnNextAccept);
            btnResentOTP=view.findViewById(R.id.btnResentOTP);

            btnNextAccept.setOnClickListener(this);
            btnResentOTP.setOnClickListener(this);



        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindData runs before the header is filled and may finish the host activity, but the name
        // and mobile texts below are still set.
        bindData();
        if (addUserResponse!=null) {
            // Defaults used when the account has no full name: the initial shows "#" and the name
            // shows the fixed placeholder; a non-empty name gives its initial through
            // Utils.getFirstCharFullnam.
            String firstChart = "#";
            String fullname="Người dùng mới";
            if (addUserResponse.getFullname() != null && addUserResponse.getFullname().length() > 0) {
                fullname=addUserResponse.getFullname();
                firstChart = Utils.getFirstCharFullnam(fullname);
            }
            if (fullname==null || fullname.length()==0){
                fullname="Người dùng mới";
            }
            tvFullname.setText(fullname);
            tvFirstCharFullname.setText(firstChart);
            tvMobile.setText(addUserResponse.getMobile());
        }
    }

    private void bindData(){
        try{
            // The mobile must be at least 10 characters; a null account or a 9-character mobile
            // shows the error toast and finishes the host activity instead of filling the boxes.
            if (addUserResponse!=null && addUserResponse.getMobile()!=null && addUserResponse.getMobile().length()>9) {
                // Each character goes in its own box, so a code "4821" puts 4, 8, 2 and 1 in boxes
                // one to four; any other length, including the empty code left by a resend, clears
                // all four.
                if (OTP != null && OTP.length() == 4) {
                    etOTP1.setText(Character.toString(OTP.charAt(0)));
                    etOTP2.setText(Character.toString(OTP.charAt(1)));
                    etOTP3.setText(Character.toString(OTP.charAt(2)));
                    etOTP4.setText(Character.toString(OTP.charAt(3)));
                } else {
                    etOTP1.setText("");
                    etOTP2.setText("");
                    etOTP3.setText("");
                    etOTP4.setText("");
                }
            }else{
                Toast.makeText(mContext,mContext.getResources().getString(R.string.msg_err_pass_error),Toast.LENGTH_LONG).show();
                myAppCompatActivity.finish();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext =context;
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        myAppCompatActivity=(AppCompatActivity)context;
    }

    private void goNext(){
        try{
                // Validation runs first so that no request is sent for a wrong code.
                if(validFormOTP()==false)
                    return;
                if (isLoading==false) {
                    verifyAddAccount();
                }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void verifyAddAccount(){
        try{
            // When offline, only the not_internet toast is shown; isLoading is left unchanged, so
            // a later tap can still send.
            if (Utils.checkNetworkEnable(mContext)) {
                if (isLoading == false) {
                    isLoading = true;
                    pbWaiting.setVisibility(View.VISIBLE);
                    VerifyAccount verifyAccount =new VerifyAccount();
                    verifyAccount.setUserId(mUserResponse.getUserId());
                    // This sends the stored code, which validFormOTP has already checked is equal
                    // to what the user typed.
                    verifyAccount.setVerifyCode(OTP);
                    verifyAccount.setMobile(addUserResponse.getMobile());

                    APIRequest<VerifyAccount> m_APIRequest=new APIRequest<>(mContext);
                    m_APIRequest.setData(verifyAccount);
                    Call<APIResponse<UserResponse>> callback = userService.verifyAddAccount(m_APIRequest);
                    callback.enqueue(new Callback<APIResponse<UserResponse>>() {
                        @Override
                        public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                            try {
                                if (response.isSuccessful()) {
                                    APIResponse<UserResponse> result = response.body();
                                    boolean isSuccess=false;
                                    String msgError="";
                                    try{
                                        // Only status 1 counts as success: the server message is
                                        // shown and the host activity is finished, ending the
                                        // flow. Any other status shows the server message, or
                                        // resent_otp_fail when that message is empty or the body
                                        // is null.
                                        if(result!=null && result.getStatus()==1){
                                            isSuccess=true;
                                            Toast.makeText(mContext,result.getMessage(),Toast.LENGTH_LONG).show();
                                            myAppCompatActivity.finish();
                                        }
                                        if(result!=null && !isSuccess){
                                            msgError=result.getMessage();
                                        }
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                    // A non-2xx HTTP reply skips this whole branch; the finally
                                    // block still hides the spinner and clears isLoading.
                                    if (!isSuccess) {
                                        if(msgError==null || msgError.length()==0)
                                            msgError=getString(R.string.resent_otp_fail);
                                        Toast.makeText(mContext, msgError, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }finally {
                                // Resetting in finally means a later tap can send again even if
                                // building a toast throws.
                                isLoading = false;
                                pbWaiting.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                            // Transport failure: the flag and spinner are reset and a generic
                            // toast is shown.
                            isLoading = false;
                            pbWaiting.setVisibility(View.GONE);
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.resent_otp_fail), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } else {
                Toast.makeText(mContext,mContext.getResources().getString(R.string.not_internet),Toast.LENGTH_LONG).show();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private boolean validFormOTP(){
        try{
            // Only the combined length is checked, so boxes holding "48", "2", "1" and "" still
            // make "4821" and pass.
            String otpInput=etOTP1.getText().toString()+etOTP2.getText().toString()
                    +etOTP3.getText().toString()
                    +etOTP4.getText().toString();
                // otpInput is never null, since it is built by concatenation. A length other than
                // 4 shows msg_otp_null; exactly 4 characters that differ from OTP shows
                // msg_otp_fail. In both cases the first box's text is selected and false is
                // returned.
                if(otpInput!=null && otpInput.length()!=4){
                    Toast.makeText(mContext,getString(R.string.msg_otp_null),Toast.LENGTH_LONG).show();
                    etOTP1.selectAll();
                    return false;
                }else{
                    // A null OTP never equals the input, so every entry is rejected until a resend
                    // supplies a code.
                    if(!otpInput.equals(OTP)){
                        Toast.makeText(mContext,getString(R.string.msg_otp_fail),Toast.LENGTH_LONG).show();
                        etOTP1.selectAll();
                        return false;
                    }
                }



        }catch (Exception ex){
            ex.printStackTrace();
            // An exception counts as invalid, so goNext sends nothing.
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        try{
            // Clicks from views other than the two buttons fall through the switch and are
            // ignored.
            switch (v.getId()) {
                case R.id.btnNextAccept:
                    goNext();
                    break;
                case R.id.btnResentOTP:
                    actionAddSubUser();
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void actionAddSubUser(){
        try{
            // When offline or while a request is in flight, the tap does nothing and shows no
            // message.
            if(Utils.checkNetworkEnable(mContext) && isLoading==false){
                isLoading=true;
                pbWaiting.setVisibility(View.VISIBLE);

                UserAdd account =new UserAdd();
                account.setUserId(mUserResponse.getUserId());
                account.setMobile(addUserResponse.getMobile());
                account.setCreateNew(0);

                APIRequest<UserAdd> m_APIRequest=new APIRequest<>(mContext);
                m_APIRequest.setData(account);
                Call<APIResponse<UserResponse>> callback=userService.addAccountForDeviceByMobile(m_APIRequest);
                callback.enqueue(new Callback<APIResponse<UserResponse>>() {
                    @Override
                    public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                        try{
                            if(response.isSuccessful()){
                                APIResponse<UserResponse> result=response.body();
                                boolean isSuccess=false;
                                String responseMessage="";
                                String msgError="";
                                // On status 1 the reply message becomes the new code and bindData
                                // refills the boxes. A reply "7390" makes the boxes 7, 3, 9, 0 and
                                // validFormOTP then expects "7390". A reply "OK" sets OTP to "",
                                // which clears the boxes, and every later 4-character entry fails
                                // the equals check.
                                if(result!=null && result.getStatus()==1){
                                    isSuccess=true;
                                    responseMessage=result.getMessage();
                                    // Only a 4-character message is taken as the new OTP
                                    if (responseMessage==null || responseMessage.length()!=4)
                                        responseMessage="";
                                    OTP=responseMessage;
                                    // addUserResponse is unchanged, so the mobile-length check in
                                    // bindData gives the same result as when the view was created.
                                    bindData();
                                }
                                if(result!=null && !isSuccess) {
                                    msgError = result.getMessage();
                                }
                                // With no server message, patient_login_fail is shown instead.
                                if(!isSuccess){
                                    if(msgError==null || msgError.length()==0)
                                        msgError=getString(R.string.patient_login_fail);
                                    Toast.makeText(mContext, msgError,Toast.LENGTH_LONG).show();
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }finally {
                            isLoading=false;
                            pbWaiting.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                        // Transport failure only resets the flag and spinner; no toast is shown.
                        isLoading=false;
                        pbWaiting.setVisibility(View.GONE);
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
