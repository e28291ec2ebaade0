/*
 * Displays one system notification fetched from the server by the id passed in the launch intent,
 * and marks the matching user notification as read. onCreate calls initUI, then getDataIntent,
 * which reads the cached account and the two intent ids and starts getDataMailSystem and
 * changeStatus2Readed. The fetch callback stores the result in mSystemNotification and calls
 * bindData, which fills the title, time and a WebView. The failure paths go to showNullData, which
 * puts a message in tvMsg. isLoading stops fetches from overlapping.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.SystemNotification;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.tasks.ChangeNotificationStatus2ReadedTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MailSystemDetailActivity extends AppCompatActivity {
    private ProgressBar pbWaiting;
    private TextView tvMsg;
    private TextView tvTitle;
    private TextView tvTime;
    private WebView wvContent;
    /**
     * Set only by the fetch callback and read by bindData.
     */
    private SystemNotification mSystemNotification;
    private boolean isLoading = false;
    /**
     * Loaded from Utils.getAccountFocus in getDataIntent; getDataMailSystem needs a positive
     * userId from it before sending anything.
     */
    private UserResponse mUserResponse = null;
    /**
     * 0 means no id was given; getIntExtra also defaults to 0 when the extra is missing.
     */
    private int systemNotificationId = 0;
    private UserService userService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_system_detail);
        initUI();
        // initUI must run first, because getDataIntent can call showNullData, which writes to
        // tvMsg.
        getDataIntent();
    }
    private void initUI(){
        try {
            userService = APIService.getUserService(this);
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle(getString(R.string.title_view_mail_system_detail));
            pbWaiting = findViewById(R.id.pbWaiting);
            tvMsg = findViewById(R.id.tvMsg);
            tvTitle = findViewById(R.id.tvTitle);
            tvTime = findViewById(R.id.tvTime);
            wvContent = findViewById(R.id.wvContent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void getDataIntent(){
        try{
            mUserResponse = Utils.getAccountFocus(this);
            Intent intent = getIntent();
            if(intent.hasExtra("SystemNotificationId")){
                systemNotificationId = intent.getIntExtra("SystemNotificationId", 0);
            }
            // An id of 0 or below shows the default message without any request.
            if(systemNotificationId > 0){
                getDataMailSystem();
            }else{
                showNullData(null);
            }
            if(intent.hasExtra("UserNotificationId")){
                mUserNotificationId = intent.getIntExtra("UserNotificationId", 0);
            }
            // Marking as read does not depend on the detail fetch, so it runs even when the detail
            // cannot be shown.
            if(mUserNotificationId > 0){
                changeStatus2Readed();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void getDataMailSystem(){
        try{
            // Without a logged-in user, a positive id or a network connection, no request is sent
            // and a message is shown instead.
            if(mUserResponse != null && mUserResponse.getUserId() > 0 && systemNotificationId > 0){
                if(Utils.checkNetworkEnable(this)) {
                    // While a fetch is pending, a further call is ignored silently.
                    if (!isLoading) {
                        isLoading = true;
                        pbWaiting.setVisibility(View.VISIBLE);
                        SystemNotification systemNotification = new SystemNotification();
                        // The request carries the current user's id as CrUserId alongside the
                        // notification id.
                        systemNotification.setCrUserId(mUserResponse.getUserId());
                        systemNotification.setSystemNotificationId(systemNotificationId);
                        APIRequest<SystemNotification> m_APIRequest = new APIRequest<>(MailSystemDetailActivity.this);
                        m_APIRequest.setData(systemNotification);

                        Call<APIResponse<SystemNotification>> callback = userService.getSystemNotificationDetail(m_APIRequest);
                        callback.enqueue(new Callback<APIResponse<SystemNotification>>() {
                            @Override
                            public void onResponse(Call<APIResponse<SystemNotification>> call, Response<APIResponse<SystemNotification>> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        APIResponse<SystemNotification> result = response.body();
                                        if (result != null) {
                                            // Status 1 hands the data to bindData, which handles
                                            // null data itself; any other status shows the
                                            // server's message, or the default one if that is
                                            // empty.
                                            if (result.getStatus() == 1) {
                                                mSystemNotification = result.getData();
                                                bindData();
                                            } else {
                                                showNullData(result.getMessage());
                                            }
                                        } else {
                                            showNullData(null);
                                        }
                                    } else {
                                        showNullData(null);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    isLoading = false;
                                    pbWaiting.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Call<APIResponse<SystemNotification>> call, Throwable t) {
                                isLoading = false;
                                pbWaiting.setVisibility(View.GONE);
                                showNullData(null);
                            }
                        });
                    }
                }else{
                    showNullData(getString(R.string.not_internet));
                }
            }else{
                showNullData(null);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    private void bindData(){
        try{
            // A notification with a NotificationStatusId of 0 or below is shown as empty instead
            // of being rendered.
            if(mSystemNotification != null && mSystemNotification.getNotificationStatusId() > 0){
                tvMsg.setVisibility(View.GONE);
                tvTitle.setText(mSystemNotification.getSystemNotificationTitle());
                String time = "";
                // Prefers the sent time and falls back to the creation time; if both are null or
                // empty, tvTime is hidden.
                if(mSystemNotification.getSentDateTime() != null && !mSystemNotification.getSentDateTime().isEmpty()){
                    time = mSystemNotification.getSentDateTime();
                }else if(mSystemNotification.getCrDateTime() != null && !mSystemNotification.getCrDateTime().isEmpty()){
                    time = mSystemNotification.getCrDateTime();
                }

                if(time.isEmpty()){
                    tvTime.setVisibility(View.GONE);
                }else{
                    tvTime.setVisibility(View.VISIBLE);
                    // Reformats from day/month/year with seconds to hour:minute followed by
                    // day/month/year.
                    tvTime.setText(DateTimeUtility.convertDateTimeFormat(time, "dd/MM/yyyy HH:mm:ss", "HH:mm dd/MM/yyyy"));
                }

                // Inline CSS removes the body margin, adds 10px padding, wraps long words and caps
                // every element at 100% width, so the server HTML fits the screen width.
                String style = " <style type='text/css'>body{margin:0px; padding:10px;}*{word-wrap: break-word;}table{width: 100% !important;}*{max-width: 100% !important;}.content-about-entry{padding:0px !important;}p{padding: 8px 0; color: #333!important; text-indent: 0!important; margin: 0;}</style>";

                wvContent.getSettings().setJavaScriptEnabled(true);
                // Exposes WebViewInterface to page script under the name AndroidErrorReporter;
                // JavaScript is enabled on the line before so the page can call it.
                wvContent.addJavascriptInterface(new MailSystemDetailActivity.WebViewInterface(), "AndroidErrorReporter");
                wvContent.setVerticalScrollBarEnabled(false);
                wvContent.setHorizontalScrollBarEnabled(false);
                // The server content is placed as-is inside the body, after the style block, with
                // an empty base URL.
                wvContent.loadDataWithBaseURL("", "<!DOCTYPE html><html><head>" + style + "</head><body>" + mSystemNotification.getSystemNotificationContent() + "</body></html>", "text/html", "UTF-8", "");
            }else{
                showNullData(null);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * A null or empty msg shows the default no-data string; tvMsg is made visible, but the title,
     * time and WebView are left as they are.
     */
    private void showNullData(final String msg){
        try {
            if (msg != null && !msg.isEmpty()) {
                tvMsg.setText(msg);
            } else {
                tvMsg.setText(getString(R.string.msg_system_null));
            }
            tvMsg.setVisibility(View.VISIBLE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private int mUserNotificationId = 0;
    /**
     * Runs only with a positive user notification id and an active network; offline, nothing is
     * sent and nothing is queued for later.
     */
    private void changeStatus2Readed(){
        if(mUserNotificationId > 0){
            Notification notification = new Notification();
            notification.setUserNotificationId(mUserNotificationId);
            notification.setUserId(Utils.getAccountFocus(this).getUserId());
            if(Utils.checkNetworkEnable(this)) {
                // Both overrides only call super, so the task's result is not inspected here.
                new ChangeNotificationStatus2ReadedTask(this, notification){
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                    }
                    @Override
                    protected void taskPostExcute(APIResponse<Notification> result) {
                        super.taskPostExcute(result);
                    }
                }.execute();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public class WebViewInterface {

        /**
         * Called from page script, this turns the message into a thrown Error on the thread that
         * runs the bridge call.
         */
        @JavascriptInterface
        public void onError(final String error) {
            throw new Error(error);
        }
    }
}
