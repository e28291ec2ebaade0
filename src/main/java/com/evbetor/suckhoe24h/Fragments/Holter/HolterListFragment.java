/*
 * Shows a paged list of holter records for the account from Utils.getAccountFocus. Records come
 * from the server through GetHoltersListTask, and each successful page is saved with HolterSql.
 * The first page loads when the view is created, and later requests arrive as event-bus messages.
 * The request callback and loadMoreHolter share page counters and the flags isRefresh and
 * isLoadHolterBottom, which decide the next request: older pages are appended and newer records
 * are inserted at the top. When offline, or when the unfiltered first page fails, the list is read
 * from SQLite instead.
 */
package com.evbetor.suckhoe24h.Fragments.Holter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Adapters.HolterAdapter;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetHoltersList;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.HolterSql;
import com.evbetor.suckhoe24lib.tasks.GetHoltersListTask;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HolterListFragment extends Fragment implements HolterAdapter.OnClickHandler {

    private Context mContext;
    private AppCompatActivity myAppCompatActivity;
    /**
     * Default bus; registration in onCreateView is paired with unregister in onDestroy.
     */
    private EventBus eventBus = EventBus.getDefault();
    private RecyclerView rvHolter;
    private HolterAdapter holterAdapter;
    private SwipeRefreshLayout srlHolter;
    private ProgressBar pbWaiting;

    private UserResponse fUserResponse;
    /**
     * Filter taken from the last 1006 message; empty means unfiltered, and only an unfiltered
     * first-page request may fall back to SQLite.
     */
    private String fromDateTime = "";
    /**
     * True after the list was filled from SQLite, false after a server page was bound.
     */
    boolean getLocalHolter = false;
    /**
     * Set after a first server page, cleared when an older page comes back empty or the list comes
     * from SQLite.
     */
    boolean isLoadHolterBottom = false;
    /**
     * When true, loadMoreHolter reloads page 0 instead of asking for newer records; a
     * newer-records reply sets it true when empty and false otherwise.
     */
    boolean isRefresh = true;
    boolean isLoading = false;
    /**
     * Next page of older records; set to 1 after page 0 loads, then incremented on each status-1
     * reply.
     */
    int pageIndexHolter = 0;
    /**
     * Page index sent with newer-records requests; reset to 0 whenever a first page arrives.
     */
    int pageIndexHolter_IsNewer = 0;
    /**
     * Size passed to the SQLite read for the offline list.
     */
    int pageSizeHolter = 10;
    int holterCounter = 0;
    /**
     * List handed to the adapter; a first page or a SQLite load replaces the object, later pages
     * change it in place.
     */
    List<Holter> l_Holter = new ArrayList<>();

    public static HolterListFragment newInstance(String param1, String param2) {
        HolterListFragment fragment = new HolterListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holter_list, container, false);
        eventBus.register(this);
        // Uses mContext, which onAttach has already set because attach precedes view creation.
        fUserResponse = Utils.getAccountFocus(mContext);
        rvHolter = (RecyclerView) view.findViewById(R.id.rvHolter);
        srlHolter = (SwipeRefreshLayout) view.findViewById(R.id.srlHolter);
        pbWaiting = (ProgressBar) view.findViewById(R.id.pbWaiting);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvHolter.setLayoutManager(llm);
        DividerItemDecoration myDivider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        rvHolter.addItemDecoration(myDivider);

        // The adapter calls back into onClick of this fragment when a row is tapped.
        holterAdapter = new HolterAdapter(this);
        rvHolter.setAdapter(holterAdapter);

        srlHolter.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does not fetch here; it only posts message 1037. Offline, the
                // spinner is stopped so it does not keep turning.
                if (Utils.checkNetworkEnable(mContext)) {
                    eventBus.post(new MessageEvent(1037, ""));
                } else {
                    srlHolter.setRefreshing(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initial request: page 0 of older records with the current filter, empty on first
        // creation.
        getListHolterServer(0, 0, fromDateTime);
    }

    /**
     * Runs on message 1036. After a newer-records request returned nothing it restarts from page 0
     * with the filter cleared; otherwise it asks for the next page of newer records.
     */
    private void loadMoreHolter() {
        try {
            if (isRefresh) {
                fromDateTime = "";
                getListHolterServer(0, 0, "");
            } else if (pageIndexHolter_IsNewer > -1) {
                getListHolterServer(1, pageIndexHolter_IsNewer, fromDateTime);
            } else {
                srlHolter.setRefreshing(false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * isNewer 0 asks for older records at pageIndex, isNewer 1 for newer ones, and fromDate
     * filters them. Example: page 0 with status 1 replaces the list and sets pageIndexHolter to 1.
     * A following status-1 older request for page 1 appends its rows, and the index becomes 2.
     */
    private void getListHolterServer(int isNewer, int pageIndex, String fromDate) {
        try {
            if (Utils.checkNetworkEnable(mContext)) {
                GetHoltersList getHoltersList = new GetHoltersList();
                getHoltersList.setPatientUserId(fUserResponse.getUserId());
                getHoltersList.setIsNewer(isNewer);
                getHoltersList.setFromDateTime(fromDate);
                getHoltersList.setPageIndex(pageIndex);

                new GetHoltersListTask(mContext, getHoltersList) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                        // Marks a request in flight until taskPostExcute clears it.
                        isLoading = true;
                        pbWaiting.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<List<Holter>> result) {
                        super.taskPostExcute(result);
                        isLoading = false;
                        pbWaiting.setVisibility(View.GONE);
                        // The spinner and progress bar are stopped whatever the reply holds,
                        // including a null one.
                        srlHolter.setRefreshing(false);
                        if (result != null && result.getData() != null) {
                            List<Holter> holterList = result.getData();
                            holterCounter = result.getRowsCounter();
                            // Drop the trailing entry marked with id -100 before appending the next page
                            if (isNewer == 0 && pageIndex > 0) {
                                Holter holterEnd = l_Holter.get(l_Holter.size() - 1);
                                if (holterEnd.getHolterId() == -100) {
                                    l_Holter.remove((l_Holter.size() - 1));
                                }
                            }

                            // A first page resets both counters and enables bottom loading even
                            // when its status is not 1.
                            if (isNewer == 0 && pageIndex == 0) {
                                pageIndexHolter_IsNewer = 0;
                                pageIndexHolter = 1;
                                isRefresh = false;
                                isLoadHolterBottom = true;
                            } else if (isNewer == 0) {
                                // An empty older page marks the end, so bottom loading is switched
                                // off. The index advances only on a successful response.
                                if (holterList.size() == 0) {
                                    isLoadHolterBottom = false;
                                }
                                if (result.getStatus() == 1) {
                                    pageIndexHolter++;
                                }
                            } else {
                                if (result.getStatus() == 1) {
                                    pageIndexHolter_IsNewer++;
                                }
                                // An empty newer page makes the next loadMoreHolter start over
                                // from page 0.
                                if (holterList.size() == 0) {
                                    isRefresh = true;
                                } else {
                                    isRefresh = false;
                                }
                            }
                            // The page counters above advance only when the status is 1.
                            if (result.getStatus() == 1 && holterList != null) {

                                // Save Sqlite
                                HolterSql.saveToSqlite(mContext, holterList, HolterSql.StatusSync_Server);
                                // bind
                                if (isNewer == 0 && pageIndex == 0) {
                                    // The list object itself is replaced, so bindDataHolter hands
                                    // the adapter the new reference.
                                    l_Holter = holterList;
                                } else if (isNewer == 0 && pageIndex > 0) {
                                    l_Holter.addAll(holterList);
                                } else if (isNewer == 1) {
                                    // Each record is inserted at index 0, so a page [A, B] ends up
                                    // with B above A at the top.
                                    for (int index = 0; index < holterList.size(); index++) {
                                        l_Holter.add(0, holterList.get(index));
                                    }
                                }
                                getLocalHolter = false;
                                bindDataHolter(1);
                            } else {
                                // Only the unfiltered first page falls back to SQLite; a failed
                                // later page leaves the current list untouched.
                                if (isNewer == 0 && pageIndex == 0 && fromDate.isEmpty()) {
                                    getListHolterLocal();
                                }
                            }
                        } else {
                            if (isNewer == 0 && pageIndex == 0 && fromDate.isEmpty()) {
                                getListHolterLocal();
                            }
                        }
                    }
                }.execute();
            } else if (isNewer == 0 && pageIndex == 0 && fromDate.isEmpty()) {
                getListHolterLocal();
            } else {
                // Offline for a later or filtered request: no SQLite read, only the empty-list
                // toast check.
                showNoInternetWithEmpty();
                pbWaiting.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The same fallback choice as the offline branch applies when building or starting the
            // request throws.
            if (isNewer == 0 && pageIndex == 0 && fromDate.isEmpty()) {
                getListHolterLocal();
            } else {
                showNoInternetWithEmpty();
                pbWaiting.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The toast appears only when the device is offline and nothing is listed, so cached rows
     * suppress it.
     */
    private void showNoInternetWithEmpty() {
        if (Utils.checkNetworkEnable(mContext) == false) {
            if (l_Holter == null || l_Holter.size() == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.not_internet_remider_notify), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getListHolterLocal() {
        try {
            // Reads the cached records of the current account, passing pageSizeHolter, and then
            // bottom loading is turned off.
            l_Holter = HolterSql.getListViewToSqlite(mContext, fUserResponse.getUserId(), pageSizeHolter);

            getLocalHolter = true;
            isLoadHolterBottom = false;
            bindDataHolter(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs even if the read threw, so the progress bar is hidden and the empty-list toast
            // is checked either way.
            pbWaiting.setVisibility(View.GONE);
            showNoInternetWithEmpty();
        }
    }

    /**
     * Types 3 and 2 request the next newer or older server page instead of binding. Any other type
     * pushes l_Holter to the adapter, with null replaced by an empty list first.
     */
    private void bindDataHolter(int type) {
        if (type == 3) {
            getListHolterServer(1,
                    pageIndexHolter_IsNewer,
                    fromDateTime);
            return;
        }
        if (type == 2) {
            getListHolterServer(0,
                    pageIndexHolter,
                    fromDateTime);
            return;
        }

        if (l_Holter == null) {
            l_Holter = new ArrayList<>();
        }
        holterAdapter.setlHolters(l_Holter);
        holterAdapter.notifyDataSetChanged();
        pbWaiting.setVisibility(View.GONE);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be an AppCompatActivity, otherwise this cast throws.
        myAppCompatActivity = (AppCompatActivity) context;
    }

    @Override
    public void onClick(Holter holter) {
        try {
            // The tapped record is posted as JSON under 1001 before the second message, 1003 with
            // "3".
            eventBus.post(new MessageEvent(1001, new Gson().toJson(holter)));
            eventBus.post(new MessageEvent(1003, "3"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Message 1006 carries a new filter and reloads from page 0; 1036 asks for more records.
        if (event.getRequestCode() == 1006) {
            fromDateTime = event.getData();
            getListHolterServer(0, 0, fromDateTime);
        } else if (event.getRequestCode() == 1036) {
            loadMoreHolter();
        }
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }
}
