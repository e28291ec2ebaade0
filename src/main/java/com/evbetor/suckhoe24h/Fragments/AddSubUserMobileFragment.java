/*
 * First step of adding a family member account: the typed mobile number is checked, confirmed by
 * the user in a popup, then sent to the server. The popup's answer reaches the host activity, not
 * this fragment, and comes back here over the EventBus as a MessageEvent; "ACCEPT" sends the
 * request and "CHANGE" refocuses the field. A successful response is serialized to JSON and posted
 * for the next step. The fragment listens on the bus only between onCreateView and onDestroyView,
 * and isLoading lets only one request run at a time.
 */
package com.evbetor.suckhoe24h.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Account.PopupConfirmMobileActivity;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserAdd;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.evbetor.suckhoe24lib.utils.Validation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Step 1 of adding a family account: the mobile number is confirmed in PopupConfirmMobileActivity
 * (request 1027, relayed by AddSubUserActivity as event 1027), sent to the server, and the answer
 * is posted as event 1012, which opens the verification step.
 */
public class AddSubUserMobileFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private AppCompatActivity myAppCompatActivity;
    private EventBus eventBus = EventBus.getDefault();
    private UserService userService;
    private Boolean isLoading = false;
    private EditText etMobile;
    private ProgressBar pbWaiting;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires an AppCompatActivity host; any other host throws ClassCastException
        // here.
        myAppCompatActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_sub_user_mobile, container, false);
        userService = APIService.getUserService(mContext);
        etMobile = view.findViewById(R.id.etMobile);
        pbWaiting = view.findViewById(R.id.pbWaiting);
        view.findViewById(R.id.btnNext).setOnClickListener(this);
        // Paired with unregister in onDestroyView, so a recreated view does not register a second
        // time, which EventBus rejects with an exception.
        eventBus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        eventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        try {
            String vlMobile = etMobile.getText().toString().trim();
            // An invalid number shows an error on the field and nothing is sent.
            if (!Validation.isPhoneNumber(vlMobile)) {
                etMobile.setError(getString(R.string.msg_err_mobile_valid));
                etMobile.requestFocus();
                return;
            }
            Intent intent = new Intent(mContext, PopupConfirmMobileActivity.class);
            intent.putExtra("Mobile", vlMobile);
            intent.putExtra("PARAM_DESC_DIA", getString(R.string.title_dia_confirm_mobile_forgot_passs));
            // The popup is started from the host activity, so the 1027 result goes to the
            // activity's onActivityResult and gets here only when the host relays it as an event.
            myAppCompatActivity.startActivityForResult(intent, 1027);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events with other codes, including the 1012 this fragment posts itself, are ignored.
        if (event.getRequestCode() != 1027) return;
        if ("CHANGE".equals(event.getData())) {
            etMobile.requestFocus();
        } else if ("ACCEPT".equals(event.getData())) {
            actionAddSubUser();
        }
    }

    private void actionAddSubUser() {
        try {
            // Without a network only a toast is shown; nothing is sent and isLoading is left as it
            // was.
            if (!Utils.checkNetworkEnable(mContext)) {
                Toast.makeText(mContext, getString(R.string.not_internet), Toast.LENGTH_LONG).show();
                return;
            }
            // A second ACCEPT while a request is pending is dropped.
            if (isLoading) return;
            isLoading = true;
            pbWaiting.setVisibility(View.VISIBLE);
            // The number is read from the field again at send time.
            String vlMobile = etMobile.getText().toString().trim();
            UserAdd account = new UserAdd();
            account.setUserId(Utils.getAccountLogin(mContext).getUserId());
            account.setMobile(vlMobile);
            account.setCreateNew(0);

            APIRequest<UserAdd> m_APIRequest = new APIRequest<>(mContext);
            m_APIRequest.setData(account);
            userService.addAccountForDeviceByMobile(m_APIRequest).enqueue(new Callback<APIResponse<UserResponse>>() {
                @Override
                public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                    try {
                        APIResponse<UserResponse> result = response.body();
                        // Only status 1 counts as success; any other status or an empty body shows
                        // the server's message, or patient_login_fail when that message is null or
                        // empty.
                        if (result != null && result.getStatus() == 1) {
                            // The whole response travels as JSON so the receiver of event 1012 can
                            // rebuild it with Gson.
                            eventBus.post(new MessageEvent(1012, new Gson().toJson(result)));
                        } else {
                            String msgError = result != null ? result.getMessage() : "";
                            if (msgError == null || msgError.length() == 0)
                                msgError = getString(R.string.patient_login_fail);
                            Toast.makeText(mContext, msgError, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Runs whatever happens in the body handling, so sending is enabled again
                        // and the progress bar always hides.
                        isLoading = false;
                        pbWaiting.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                    // A network or conversion failure gets the same reset as onResponse, with the
                    // generic failure text.
                    isLoading = false;
                    pbWaiting.setVisibility(View.GONE);
                    Toast.makeText(mContext, mContext.getString(R.string.patient_login_fail), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
