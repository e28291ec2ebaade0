/*
 * Fetches a blood-pressure (ABPM) report as HTML for one holter and shows it in a WebView. An
 * EventBus event with request code 1002 carries the holter as JSON, which is parsed into mHolter
 * before getABPMReportForPatientMobile builds an ABPMReportRequest from its schedule and sends it
 * asynchronously through HolterService. The response's HTML is stored in contentReport, and
 * bindData loads it into viewWeb. The progress bar is shown only while a request is in flight and
 * is hidden on each exit path.
 */
package com.evbetor.suckhoe24h.Fragments.Holter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.ABPMReportRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.HolterService;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HolterABPR2Fragment extends Fragment {

    private Context mContext;
    private HolterService holterService;
    /**
     * Shared default bus, registered in onCreateView and unregistered in onDestroy, so events
     * reach this fragment only between those two calls.
     */
    private EventBus eventBus = EventBus.getDefault();
    private AppCompatActivity myAppCompatActivity;

    private UserResponse fUserResponse;
    private Holter mHolter;

    private WebView viewWeb;
    private ProgressBar pbWaiting;

    /**
     * Last report HTML received, and the only input bindData renders.
     */
    private String contentReport = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holter_a_b_p_r2, container, false);

        eventBus.register(this);
        // Relies on mContext, which onAttach sets before the framework calls onCreateView.
        holterService = APIService.getHolterService(mContext);

        pbWaiting = view.findViewById(R.id.pbWaiting);
        viewWeb = view.findViewById(R.id.viewWeb);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        myAppCompatActivity = (AppCompatActivity) context;
    }

    /**
     * Stops early with the progress bar hidden when there is no holter, its id is -1 or lower, or
     * there is no network. Any exception thrown while the request is being built is caught here,
     * so no request is sent.
     */
    private void getABPMReportForPatientMobile() {
        try {
            if (mHolter == null) {
                pbWaiting.setVisibility(View.GONE);
                return;
            }
            if (mHolter.getHolterId() <= -1) {
                pbWaiting.setVisibility(View.GONE);
                return;
            }

            if (!Utils.checkNetworkEnable(mContext)) {
                pbWaiting.setVisibility(View.GONE);
                showNoInternetWithEmpty();
                return;
            }

            // Fallback values. The hours 7 and 22 are kept only when the holter gives no usable
            // awake and asleep start. The two BP thresholds and the zero minutes are always sent
            // as written here.
            int vlWakeup = 7;
            int vlSleep = 22;
            int vlWakeupMin = 0;
            int vlSleepMin = 0;
            int vlMeetHour = 0;
            int vlMeetMin = 0;
            int HolterId = 0;
            int vlHolterInterval = 0;
            int PatientUserId = 0;
            String vlNightBPThreshold = "120/70";
            String vlDayBPThreshold = "135/85";

            if (mHolter != null) {
                vlWakeup = mHolter.getAwakeStart();
                vlSleep = mHolter.getAsleepStart();
                vlHolterInterval = mHolter.getHolterInterval();
                // If the start time does not parse, stringToDate's null result leaves the meeting
                // time at 0:00.
                Date startDate = DateTimeUtility.stringToDate(mHolter.getStartDateTime(), "dd/MM/yyyy HH:mm:ss");

                if (startDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(startDate);
                    vlMeetHour = calendar.get(Calendar.HOUR_OF_DAY);
                    vlMeetMin = calendar.get(Calendar.MINUTE);
                }

                PatientUserId = mHolter.getPatientUserId();
                HolterId = mHolter.getHolterId();
            }

            // Both values must be 0 or less to reset them. For example, awake 0 and asleep 0
            // become 7 and 22, but awake 6 and asleep 0 are sent unchanged.
            if(vlSleep <= 0 && vlWakeup <= 0){
                vlWakeup = 7;
                vlSleep = 22;
            }

            ABPMReportRequest abpmReportRequest = new ABPMReportRequest();
            // The asleep and night windows run from vlSleep to vlWakeup, and the awake and day
            // windows run from vlWakeup to vlSleep. With wake 7 and sleep 22, night is 22→7 and
            // day is 7→22. Day and night share the holter's single interval.
            abpmReportRequest.setHolterId(HolterId);
            abpmReportRequest.setAsleepTimeFrom(vlSleep);
            abpmReportRequest.setAsleepMinuteFrom(vlSleepMin);
            abpmReportRequest.setAsleepTimeTo(vlWakeup);
            abpmReportRequest.setAwakeTimeFrom(vlWakeup);
            abpmReportRequest.setAwakeMinuteFrom(vlWakeupMin);
            abpmReportRequest.setAwakeTimeTo(vlSleep);
            abpmReportRequest.setDayInterval(vlHolterInterval);
            abpmReportRequest.setNightInterval(vlHolterInterval);
            abpmReportRequest.setNightTimeFrom(vlSleep);
            abpmReportRequest.setNightTimeTo(vlWakeup);
            abpmReportRequest.setDayTimeFrom(vlWakeup);
            abpmReportRequest.setDayTimeTo(vlSleep);
            abpmReportRequest.setPatientUserId(PatientUserId);
            abpmReportRequest.setDayBPThreshold(vlDayBPThreshold);
            abpmReportRequest.setNightBPThreshold(vlNightBPThreshold);
            abpmReportRequest.setMeetHour(vlMeetHour);
            abpmReportRequest.setMeetMinute(vlMeetMin);
            abpmReportRequest.setCheckWhiteCoat(0);

            // Shown before enqueue. Both callbacks hide it again.
            pbWaiting.setVisibility(View.VISIBLE);
            APIRequest<ABPMReportRequest> m_APIRequest = new APIRequest<>(mContext);
            m_APIRequest.setData(abpmReportRequest);
            Log.e("x",new Gson().toJson(m_APIRequest));

            Call<APIResponse<String>> callback = holterService.getABPMReportForPatientMobile(m_APIRequest);
            // The call runs asynchronously. Retrofit on Android delivers onResponse and onFailure
            // on the main thread, which is why the views can be touched there.
            callback.enqueue(new Callback<APIResponse<String>>() {
                @Override
                public void onResponse(Call<APIResponse<String>> call, Response<APIResponse<String>> response) {
                    try {
                        // A null body makes getData throw. The exception is caught, nothing is
                        // rendered, and finally still hides the progress bar.
                        APIResponse<String> result = response.body();
                        contentReport = result.getData();
                        bindData();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        pbWaiting.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<APIResponse<String>> call, Throwable t) {
                    pbWaiting.setVisibility(View.GONE);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class WebViewInterface {
        @JavascriptInterface
        public void onError(String error) {
            Log.e("WebViewInterface", String.valueOf(error));
        }
    }

    /**
     * Runs after each successful response. It enables JavaScript and attaches the bridge before
     * loading, so scripts in the report can call it from the start.
     */
    private void bindData() {
        try {
            viewWeb.getSettings().setJavaScriptEnabled(true);
            viewWeb.addJavascriptInterface(new WebViewInterface(), "AndroidErrorReporter");
            viewWeb.setVerticalScrollBarEnabled(false);
            viewWeb.setHorizontalScrollBarEnabled(false);
            // Loads the HTML as UTF-8 text with an empty base URL rather than fetching a page.
            viewWeb.loadDataWithBaseURL("", contentReport, "text/html", "UTF-8", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showNoInternetWithEmpty() {
        // Checks the network again, so the toast appears only if the device is still offline.
        if (!Utils.checkNetworkEnable(mContext)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.not_internet_remider_notify), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Ignores any other request code. A JSON parse failure is caught and no request is made.
        if (event.getRequestCode() == 1002) {
            try {
                String strData = event.getData();
                mHolter = new Gson().fromJson(strData, Holter.class);
                getABPMReportForPatientMobile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }
}
