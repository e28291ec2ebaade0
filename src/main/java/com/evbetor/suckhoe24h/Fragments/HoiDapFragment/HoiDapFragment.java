/*
 * Shows the signed-in patient's chat threads with doctors, loaded page by page from the server
 * with GetPatientChatHistoriesTask and written to the MyDoctorPatientSql cache. When the device is
 * offline or a fetch returns no data, the cached list is shown instead. Swipe-to-refresh reloads
 * page 1, and scrolling to the bottom loads the next page that PageIndex points to. Tapping a row
 * opens RoomChatActivity. One button dials a hotline after a permission round trip over EventBus,
 * and the other starts a Stringee voice call to the patient's contact doctor. onAttach must run
 * before onCreateView, because mContext and myAppCompatActivity are set there.
 */
package com.evbetor.suckhoe24h.Fragments.HoiDapFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Chat.RoomChatActivity;
import com.evbetor.suckhoe24h.Activity.Stringee.OutgoingCallActivity;
import com.evbetor.suckhoe24h.Adapters.DoctorPatientAdapter;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.Fragments.Result.ResultViewListFragment;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Services.CommonStringee;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatHistory;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.MyDoctorPatientSql;
import com.evbetor.suckhoe24lib.tasks.GetPatientChatHistoriesTask;
import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.evbetor.suckhoe24lib.utils.stringee.StringeeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Use the {@link HoiDapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HoiDapFragment extends Fragment implements DoctorPatientAdapter.MyDoctorPatientHandler, View.OnClickListener {

    private RecyclerView rvDoctorPatient;
    private SwipeRefreshLayout srlDoctorPatient;
    private DoctorPatientAdapter doctorPatientAdapter;
    private ProgressDialog pd;
    /**
     * Used only in the check page * PageSize < rows counter that decides whether more pages
     * remain; the request itself never carries a page size.
     */
    private int PageSize = 20;
    /**
     * The next page to fetch. It starts at 1, becomes page + 1 while more rows remain and -1 when
     * none are left, and scroll loading only fires while it is above 1.
     */
    private int PageIndex = 1;
    /**
     * Set true when a load starts and cleared in bindData. It stops swipe refresh and scroll
     * paging from starting a second load while one is still running.
     */
    private Boolean isLoading = false;
    private Button btnCallHotline;
    private Button btnCallDoctor;
    /**
     * Holds the number to dial between the permission request and its answer event.
     */
    private String mMobileWaiting = "";
    private UserResponse mUserResponse;
    private Context mContext;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    private LinearLayout viewNoDoctorPatient;
    private EventBus eventBus = EventBus.getDefault();
    private AppCompatActivity myAppCompatActivity;
    /**
     * The list of every page loaded so far. It is replaced with a new list on each load rather
     * than changed in place.
     */
    private List<MyDoctor> lMyDoctors;
    private TextView tvDiaDesc;
    /**
     * Holds the call-centre number without its country prefix once onCreateView has normalised it;
     * empty when none is stored.
     */
    String callcenterNumber = "";

    public HoiDapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HoiDapFragment.
     */
    public static HoiDapFragment newInstance() {
        HoiDapFragment fragment = new HoiDapFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hoi_dap, container, false);
        // Paired with the unregister in onDestroy.
        eventBus.register(this);
        // mContext was set in onAttach, which the fragment lifecycle runs before onCreateView.
        mUserResponse = Utils.getAccountFocus(mContext);
        srlDoctorPatient = (SwipeRefreshLayout) view.findViewById(R.id.srlDoctorPatient);
        viewNoDoctorPatient = (LinearLayout) view.findViewById(R.id.viewNoDoctorPatient);
        rvDoctorPatient = (RecyclerView) view.findViewById(R.id.rvDoctorPatient);
        btnCallHotline = (Button) view.findViewById(R.id.btnCallHotline);
        btnCallDoctor = (Button) view.findViewById(R.id.btnCallDoctor);
        tvDiaDesc = (TextView) view.findViewById(R.id.tvDiaDesc);
        pd = new ProgressDialog(mContext);
        // The scroll listener below casts this manager to LinearLayoutManager, so any replacement
        // must stay that type.
        rvDoctorPatient.setLayoutManager(new ResultViewListFragment.LinearLayoutManagerWithSmoothScroller(mContext));
        DividerItemDecoration myDivider = new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL);
        rvDoctorPatient.addItemDecoration(myDivider);
        doctorPatientAdapter = new DoctorPatientAdapter(mContext, this, 2, mUserResponse);
        rvDoctorPatient.setAdapter(doctorPatientAdapter);

        srlDoctorPatient.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a load is dropped and its spinner stopped, so that two loads
                // never overlap.
                if (!isLoading) {
                    getPatientChatHistories(1);
                } else {
                    srlDoctorPatient.setRefreshing(false);
                }
            }
        });
        rvDoctorPatient.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs only on downward scrolls, and only when at least one page has loaded and
                // more remain; a PageIndex of -1 turns paging off.
                if (dy > 0 && PageIndex > 1) {
                    LinearLayoutManager manager = (LinearLayoutManager) rvDoctorPatient.getLayoutManager();
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        // Fires when the last item is visible. For example, 8 visible children
                        // starting at position 12 give 8 + 12 = 20, which reaches a total of 20
                        // items, so the next page loads.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            getPatientChatHistories(PageIndex);
                        }
                    }
                }
            }
        });
        // The doctor button is enabled only when the contact doctor has a mobile of at least 10
        // characters. The call itself uses the doctor's user id, not this mobile number.
        if (mUserResponse != null && mUserResponse.getContactDoctor() != null && mUserResponse.getContactDoctor().getMobile() != null && mUserResponse.getContactDoctor().getMobile().length() >= 10) {
            btnCallDoctor.setEnabled(true);
        } else {
            btnCallDoctor.setEnabled(false);
        }
        btnCallDoctor.setOnClickListener(this);
        btnCallHotline.setOnClickListener(this);
        callcenterNumber = PreferenceUtility.readString(mContext, "KEY_CALLCENTER_NUMBER", "");
        // Strips one known prefix. For example, "0912345678" becomes "912345678"; "+84…" falls to
        // the third branch because it does not start with "0" or "84".
        if (callcenterNumber.length() > 0) {
            if (callcenterNumber.startsWith("0")) {
                callcenterNumber = callcenterNumber.substring(1);
            }else if (callcenterNumber.startsWith("84")) {
                callcenterNumber = callcenterNumber.substring(2);
            } else if (callcenterNumber.startsWith("+84")) {
                callcenterNumber = callcenterNumber.substring(3);
            }
        }
        // The hint text with the number is set only when a call-centre number was stored.
        if (callcenterNumber.length() > 0)
            tvDiaDesc.setText("Nếu không liên hệ được với Bác sĩ chăm sóc, Quý khách liên hệ số điện thoại tổng đài: +84 " + callcenterNumber + " để đươc hỗ trợ.");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load is started here, once the views that bindData touches already exist.
        getPatientChatHistories(1);
    }

    /**
     * Fetches one page for the current patient when online; otherwise it reads the cache. Either
     * path ends in bindData. Any exception, such as a null mUserResponse, is printed and
     * swallowed.
     */
    private void getPatientChatHistories(final int page) {
        try {
            if (Utils.checkNetworkEnable(mContext)) {
                GetChatHistory getChatHistory = new GetChatHistory();
                getChatHistory.setDoctorUserId(0);
                getChatHistory.setPatientUserId(mUserResponse.getUserId());
                getChatHistory.setKeyword("");
                getChatHistory.setPageIndex(page);
                // taskPreExcute shows the progress dialog and marks loading before the request;
                // taskPostExcute merges or replaces the list and then binds it.
                new GetPatientChatHistoriesTask(mContext, getChatHistory) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                        pd.setMessage(getString(R.string.result_loading));
                        pd.show();
                        isLoading = true;
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<List<MyDoctor>> result) {
                        super.taskPostExcute(result);
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (result != null && result.getData() != null) {
                            // Pages after the first are appended to a copy of the loaded list;
                            // page 1, or a first load, replaces the list outright.
                            if (page > 1 && lMyDoctors != null) {
                                List<MyDoctor> merged = new ArrayList<>(lMyDoctors);
                                merged.addAll(result.getData());
                                lMyDoctors = merged;
                            } else {
                                lMyDoctors = result.getData();
                            }
                            // The whole merged list is written to the cache each time, not just
                            // the new page.
                            MyDoctorPatientSql.insert(lMyDoctors, mUserResponse.getUserId(), mContext);
                            // For example, with 45 rows, page 1 gives 20 < 45, so PageIndex
                            // becomes 2; page 3 gives 60 ≥ 45, so paging stops at -1.
                            if (page * PageSize < result.getRowsCounter()) {
                                PageIndex = page + 1;
                            } else {
                                PageIndex = -1;
                            }
                        } else {
                            // A null result or null data stops paging and shows whatever the cache
                            // holds for this user.
                            PageIndex = -1;
                            lMyDoctors = MyDoctorPatientSql.getByUserId(mContext, mUserResponse.getUserId());
                        }
                        bindData();
                    }
                }.execute();
            } else {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // Offline, no task runs. isLoading is set here only for bindData to clear it again
                // right after.
                isLoading = true;
                PageIndex = -1;
                lMyDoctors = MyDoctorPatientSql.getByUserId(mContext, mUserResponse.getUserId());
                bindData();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ends every load path. It stops the refresh spinner, clears isLoading, shows the empty view
     * for a null or empty list, and hands the list to the adapter.
     */
    private void bindData() {
        try {
            srlDoctorPatient.setRefreshing(false);
            isLoading = false;
            if (lMyDoctors != null && lMyDoctors.size() != 0) {
                viewNoDoctorPatient.setVisibility(View.GONE);
            } else {
                viewNoDoctorPatient.setVisibility(View.VISIBLE);
            }
            doctorPatientAdapter.setlMyDoctor(lMyDoctors);
            doctorPatientAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The host must be an AppCompatActivity, or this cast throws a ClassCastException.
        myAppCompatActivity = (AppCompatActivity) context;

    }

    /**
     * Opens the chat room with the tapped doctor passed as JSON under "MyDoctor". It then sets
     * that row's last message status id to 3 locally and redraws only that row.
     */
    @Override
    public void onClick(MyDoctor myDoctor, int pos) {
        try {
            Intent intentRoomChat = new Intent(mContext, RoomChatActivity.class);
            intentRoomChat.putExtra("MyDoctor", new Gson().toJson(myDoctor));
            intentRoomChat.putExtra("From", "HoiDapFragment");
            if (myAppCompatActivity != null)
                myAppCompatActivity.startActivity(intentRoomChat);

            // The inner try keeps a failure in the local status update from hiding the chat
            // screen, which was already started above.
            try {
                List<MyDoctor> myDoctorList = doctorPatientAdapter.getlMyDoctor();
                // An out-of-range pos or a null list throws here and is caught by the inner catch.
                UserChatMessage userChatMessage = myDoctorList.get(pos).getLastChatMessage();
                if (userChatMessage != null) {
                    userChatMessage.setUserChatMessageStatusId(3);
                    myDoctorList.get(pos).setLastChatMessage(userChatMessage);
                }
                doctorPatientAdapter.setlMyDoctor(myDoctorList);
                doctorPatientAdapter.notifyItemChanged(pos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the two call buttons are handled; clicks on other views fall through the switch
            // and do nothing.
            switch (view.getId()) {
                case R.id.btnCallHotline:
                    callMobile(mContext.getResources().getString(R.string.mobile_hotline));
                    break;
                case R.id.btnCallDoctor:
                    callStringee();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does not dial. It stores the number and asks the host over EventBus, and dialing happens in
     * onMessageEvent. A stored call-centre number overrides the hotline resource, so "912345678"
     * becomes "+84912345678".
     */
    private void callMobile(String mobile) {
        try {
            mMobileWaiting = mobile;
            if (callcenterNumber.length() > 0) {
                mMobileWaiting = "+84" + callcenterNumber;
            }
            // Ask the host to obtain the call permission; the result comes back as a MessageEvent
            eventBus.post(new MessageEvent(1021, ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ACTION_CALL dials at once rather than opening the dialler. That is why it runs only from the
     * 1022 event after the permission request. An empty number does nothing.
     */
    private void callMobileWaiting() {
        if (!mMobileWaiting.isEmpty()) {
            String uri = "tel:" + mMobileWaiting;
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        }
    }

    /**
     * Delivered on the main thread, so starting an activity or showing a toast here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Any other code is ignored, including the 1021 this fragment posts itself, since it is
        // subscribed to the same bus.
        if (event.getRequestCode() == 1022) {
            callMobileWaiting();
        } else if (event.getRequestCode() == 1023) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.text_msg_not_permisstion), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When the Stringee client is connected and the contact doctor has a positive user id, this
     * starts an outgoing voice call. When the client is not connected, it starts a connect and
     * reports it, and the user must tap again. When the client is connected but there is no valid
     * doctor id, nothing happens.
     */
    private void callStringee() {
        try {
            if (CommonStringee.mStringeeClient != null && CommonStringee.mStringeeClient.isConnected()) {
                if (mUserResponse != null && mUserResponse.getContactDoctor() != null && mUserResponse.getContactDoctor().getUserId() > 0) {
                    Intent intent = new Intent(mContext, OutgoingCallActivity.class);
                    intent.putExtra("from", CommonStringee.mStringeeClient.getUserId());
                    // Concatenating with "" puts the id and name in as String extras.
                    intent.putExtra("to", "" + mUserResponse.getContactDoctor().getUserId());
                    intent.putExtra("name", "" + mUserResponse.getContactDoctor().getFullname());
                    intent.putExtra("is_video_call", false);
                    myAppCompatActivity.startActivity(intent);
                }
            } else {
                CommonStringee.connect(mContext);
                StringeeUtils.reportMessage(mContext, "Stringee session not connected");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in onCreateView, so that no events reach a
        // destroyed fragment.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
