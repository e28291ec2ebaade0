/*
 * Shows the signed-in patient's conversations with doctors as a paged, swipe-refreshable list.
 * getPatientChatHistories fetches one page through GetPatientChatHistoriesTask when the network is
 * up, merges it into lMyDoctors and writes the merged list to the MyDoctorPatientSql cache; when
 * offline or on an empty response it loads that cache instead. Every path ends in bindData, which
 * pushes the list to the adapter and toggles the empty-state view. lMyDoctors, PageIndex and
 * isLoading are shared by the refresh listener, the scroll listener and the task callbacks.
 * Tapping a row returns to onClick, which opens RoomChatActivity and marks that row's last message
 * locally.
 */
package com.evbetor.suckhoe24h.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Adapters.DoctorPatientAdapter;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.RoomChatActivity;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetChatHistory;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserChatMessage;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.MyDoctorPatientSql;
import com.evbetor.suckhoe24lib.tasks.GetPatientChatHistoriesTask;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HoiDapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HoiDapFragment extends Fragment implements DoctorPatientAdapter.MyDoctorPatientHandler {

    /**
     * Used only to work out whether the server holds more rows than have been fetched; the request
     * built below sets no page size.
     */
    private int PageSize = 20;
    /**
     * Next page to request; set to -1 once the last page has arrived or when the cache is used,
     * which stops scroll paging because the scroll listener needs a value above 1.
     */
    private int PageIndex = 1;
    private int totalItemCount, visibleItemCount, pastVisiblesItems;
    /**
     * Every page fetched so far; on append it is replaced by a new list rather than extended in
     * place.
     */
    private List<MyDoctor> lMyDoctors;
    private SwipeRefreshLayout srlDoctorPatient;
    private RecyclerView rvDoctorPatient;
    private DoctorPatientAdapter doctorPatientAdapter;
    private Context mContext;
    private LinearLayout viewNoDoctorPatient;
    private UserResponse mUserResponse;
    private ProgressDialog pd;
    /**
     * Set when a request starts and cleared in bindData, so a refresh or scroll cannot start a
     * second request while one is in flight.
     */
    private Boolean isLoading = false;
    private AppCompatActivity myAppCompatActivity;

    public HoiDapFragment() {
        // Required empty public constructor
    }

    public static HoiDapFragment newInstance() {
        HoiDapFragment fragment = new HoiDapFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hoi_dap, container, false);
        // mContext is assigned in onAttach, which runs before onCreateView, so it is already set
        // here.
        mUserResponse = Utils.getAccountFocus(mContext);

        srlDoctorPatient = (SwipeRefreshLayout) view.findViewById(R.id.srlDoctorPatient);
        viewNoDoctorPatient = (LinearLayout) view.findViewById(R.id.viewNoDoctorPatient);
        rvDoctorPatient = (RecyclerView) view.findViewById(R.id.rvDoctorPatient);
        pd = new ProgressDialog(mContext);
        // The scroll listener casts this manager to LinearLayoutManager, so the class used here
        // must stay a subclass of it.
        rvDoctorPatient.setLayoutManager(new ResultViewListFragment.LinearLayoutManagerWithSmoothScroller(mContext));

        //set divider horizontal
        DividerItemDecoration myDivider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        rvDoctorPatient.addItemDecoration(myDivider);

        // Passing this fragment as the handler routes row taps to onClick below.
        doctorPatientAdapter = new DoctorPatientAdapter(mContext, this, 2, mUserResponse);
        rvDoctorPatient.setAdapter(doctorPatientAdapter);

        srlDoctorPatient.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a load is running only stops the spinner instead of starting a
                // second request.
                if (!isLoading)
                    getPatientChatHistories(1);
                else
                    srlDoctorPatient.setRefreshing(false);
            }
        });


        rvDoctorPatient.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) //check for scroll down
                {
                    // A value above 1 means at least one page is loaded and more remain; the
                    // initial page 1 load comes from onViewCreated instead.
                    if (PageIndex > 1) {
                        LinearLayoutManager layoutParams = (LinearLayoutManager) rvDoctorPatient.getLayoutManager();
                        visibleItemCount = layoutParams.getChildCount();
                        totalItemCount = layoutParams.getItemCount();
                        pastVisiblesItems = layoutParams.findFirstVisibleItemPosition();

                        if (!isLoading) {
                            // Loads when the last visible row reaches the end, e.g. 20 items,
                            // first visible position 12 and 8 visible rows gives 20 >= 20, so page
                            // 2 is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                getPatientChatHistories(PageIndex);
                            }
                        }
                    }
                }
            }

        });
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView so the dialog, adapter and views the load touches already exist.
        getPatientChatHistories(1);
    }

    private void getPatientChatHistories(final int page) {
        try {

            if (Utils.checkNetworkEnable(mContext)) {
                GetChatHistory getChatHistory = new GetChatHistory();
                getChatHistory.setDoctorUserId(0);
                // Only the current user's id is set as the patient; doctor id 0 and an empty
                // keyword are sent as they are.
                getChatHistory.setPatientUserId(mUserResponse.getUserId());
                getChatHistory.setKeyword("");
                getChatHistory.setPageIndex(page);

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
                        if (pd.isShowing()) pd.dismiss();
                        if (result != null && result.getData() != null) {
                            // Appending builds a new ArrayList from the old entries plus the new
                            // page; page 1, or no earlier list, replaces the list outright.
                            if (page > 1 && lMyDoctors != null) {
                                lMyDoctors = new ArrayList<MyDoctor>(lMyDoctors);
                                lMyDoctors.addAll(result.getData());
                            } else {
                                lMyDoctors = result.getData();
                            }
                            // The whole merged list, not just the new page, is cached under the
                            // user's id, so the offline path can show everything fetched so far.
                            MyDoctorPatientSql.insert(lMyDoctors, mUserResponse.getUserId(), mContext);

                            // Worked case: page 2 with 45 rows in total gives 40 < 45, so
                            // PageIndex becomes 3; page 3 gives 60 >= 45, so paging stops at -1.
                            if ((page * PageSize) < result.getRowsCounter()) {
                                PageIndex = page + 1;
                            } else {
                                PageIndex = -1;
                            }
                        } else {
                            // A null result or null data stops paging and shows the cached list
                            // for this user instead.
                            PageIndex = -1;
                            lMyDoctors = MyDoctorPatientSql.getByUserId(mContext, mUserResponse.getUserId());
                        }

                        bindData();
                    }

                }.execute();
            } else {
                // Offline path: the same cache fallback as a failed response, applied without a
                // request; bindData then clears isLoading and the spinner.
                if (pd.isShowing()) pd.dismiss();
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
     * Final step of every load path: stops the refresh spinner, releases isLoading, and shows the
     * placeholder when the list is null or empty, while still handing the list, possibly null, to
     * the adapter.
     */
    private void bindData() {
        try {
            srlDoctorPatient.setRefreshing(false);
            isLoading = false;

            if (lMyDoctors == null || lMyDoctors.size() == 0)
                viewNoDoctorPatient.setVisibility(View.VISIBLE);
            else
                viewNoDoctorPatient.setVisibility(View.GONE);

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
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        this.myAppCompatActivity = (AppCompatActivity) context;
    }

    @Override
    public void onClick(MyDoctor myDoctor, int pos) {
        try {
            Intent intentRoomChat = new Intent(mContext, RoomChatActivity.class);
            // The tapped doctor goes to the chat screen as a Gson JSON string under "MyDoctor",
            // and "From" names this fragment as the caller.
            intentRoomChat.putExtra("MyDoctor", new Gson().toJson(myDoctor));
            intentRoomChat.putExtra("From", "HoiDapFragment");
            if (myAppCompatActivity != null) {
                myAppCompatActivity.startActivity(intentRoomChat);
            }
            // A separate try keeps a failure in the local row update from affecting the chat
            // screen that has already started. The row's last message gets status id 3 and only
            // that position is redrawn.
            try {
                List<MyDoctor> myDoctorList = doctorPatientAdapter.getlMyDoctor();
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
}
