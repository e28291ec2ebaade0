/*
 * Shows a user's stored measurement results as a date-sectioned RecyclerView in one of two modes
 * chosen by ViewData. In mode 1 the list is paged around a reference time: it loads older pages
 * when scrolled to the bottom, newer ones on pull-to-refresh, and reloads from a date sent by an
 * EventBus message. Mode 2 loads the results of one Holter that arrives as JSON in an EventBus
 * message. Each load tries the network task first and falls back to SQLite when offline or when
 * the response has no data, and online paging results are also written to SQLite. Both modes pass
 * raw results through sortAndAddSections, which sorts them and inserts a header cell for each
 * category, before handing the cells to ResultAdapter. A third EventBus message selects a
 * measurement that the adapter highlights and the list scrolls towards.
 */
package com.evbetor.suckhoe24h.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Adapters.ResultAdapter;
import com.evbetor.suckhoe24h.CustormViews.ListCell;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.ResultDetailActivity;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetResultsListPagingByDate;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.MeasurementResultStoreSql;
import com.evbetor.suckhoe24lib.tasks.GetMeasurementResultsByHolterTask;
import com.evbetor.suckhoe24lib.tasks.GetNextOrPrevResultsTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host must be an AppCompatActivity because onAttach casts the context to it, and the fragment
 * is the adapter's click handler, so tapping a row arrives in onClick.
 */
public class ResultViewListFragment extends Fragment implements ResultAdapter.MeasureResultAdapterOnClickHandler {
    // Event Bus
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Both are set in onAttach, so every later callback that builds the adapter, tasks or intents
     * depends on attach having run first.
     */
    private AppCompatActivity myAppCompatActivity;
    private Context mContext;

    private ProgressBar pbWaiting;
    private SwipeRefreshLayout srlMeasureResult;
    private RecyclerView rvMeasureResult;
    private LinearLayout viewNullResult;
    private UserResponse fUserResponse;

    //Adapter
    private ResultAdapter resultAdapter;

    // fot Load more
    private Boolean isLoading = false;
    /**
     * Filled by the scroll listener from the layout manager on each downward scroll and used only
     * for the end-of-list test.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Row counts from the last paged response; prevCounter above zero is what allows scroll paging
     * to request an older page.
     */
    private int prevCounter = 0;
    private int nextCounter = 0;
    private int position_view = 0;

    // for Chart show
    private MeasurementResultStore measurementResultStoreSelect;

    private String openFrom = "";

    /**
     * Both lists are static, so they belong to the class rather than one instance: items holds the
     * raw result cells, itemViews the sorted cells with section headers that the adapter shows.
     */
    private static ArrayList<ListCell> items;
    private static ArrayList<ListCell> itemViews;
    /**
     * Reference time sent to the paging query and the SQLite fallback; bindDataListView sets it
     * before every getData call.
     */
    private String measurementTime = "";

    // for Holter
    private Holter mHolter;
    /**
     * 1 selects the date-paged list, 2 the Holter list; the scroll listener, refresh listener,
     * first load and EventBus handler all branch on it.
     */
    private int ViewData = 1;


    public ResultViewListFragment() {
    }

    /**
     * When the framework recreates the fragment it calls the no-argument constructor, so this
     * value is not restored and ViewData falls back to 1.
     */
    @SuppressLint("ValidFragment")
    public ResultViewListFragment(int _ViewData) {
        ViewData = _ViewData;
    }

    /**
     * Uses the no-argument constructor, so the fragment starts in mode 1.
     */
    public static ResultViewListFragment newInstance() {
        ResultViewListFragment fragment = new ResultViewListFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration happens here and unregistering in onDestroy, so the fragment keeps
        // receiving events while its view is destroyed and rebuilt; the isRegistered check keeps a
        // second onCreateView from registering twice.
        View view = inflater.inflate(R.layout.fragment_result_view_list, container, false);
        // Register Eventbus
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        pbWaiting = (ProgressBar) view.findViewById(R.id.pbWaiting);

        srlMeasureResult = (SwipeRefreshLayout) view.findViewById(R.id.srlMeasureResult);
        rvMeasureResult = (RecyclerView) view.findViewById(R.id.rvMeasureResult);
        viewNullResult = (LinearLayout) view.findViewById(R.id.viewNullResult);
        // The empty-state view starts hidden; only bindDataMRHolter shows it, when the Holter list
        // ends up with no cells.
        viewNullResult.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs mContext, which onAttach set before this callback; getData later reads the user id
        // from this account.
        fUserResponse = Utils.getAccountFocus(mContext);
        //Setup Recycleview
        rvMeasureResult.setLayoutManager(new ResultViewListFragment.LinearLayoutManagerWithSmoothScroller(mContext));
        //add divider line between two items
        DividerItemDecoration myDivider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        rvMeasureResult.addItemDecoration(myDivider);
        resultAdapter = new ResultAdapter(mContext, myAppCompatActivity, this);
        rvMeasureResult.setAdapter(resultAdapter);
        // Scroll-triggered paging for mode 1: with 5 children visible, first visible position 15
        // and 20 items in total, 5 + 15 >= 20, so an older page is requested.
        rvMeasureResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) in mode 1 can trigger paging; isLoading keeps a
                // second request from starting while one is in flight.
                if (dy > 0 && ViewData == 1) {
                    LinearLayoutManager layoutParams = (LinearLayoutManager) rvMeasureResult.getLayoutManager();
                    visibleItemCount = layoutParams.getChildCount();
                    totalItemCount = layoutParams.getItemCount();
                    pastVisiblesItems = layoutParams.findFirstVisibleItemPosition();
                    if (!isLoading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loadMoreResult(1);
                        }
                    }
                }
            }
        });
        // Posted so that focusMeasure runs after the RecyclerView has laid out and the visible
        // positions it reads are valid.
        rvMeasureResult.post(new Runnable() {
            @Override
            public void run() {
                focusMeasure();
            }
        });
        srlMeasureResult.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Mode 1 pulls newer results around the first row; mode 2 fetches only while
                // nothing is loaded yet and otherwise just stops the spinner.
                if (ViewData == 1) {
                    loadMoreResult(2);
                } else {
                    if (items == null || items.size() == 0) {
                        getDataByHolter();
                    } else {
                        srlMeasureResult.setRefreshing(false);
                    }
                }
            }
        });

        // Mode 1 clears the shared lists and starts the first page at once, passing whatever
        // measurementTime holds, since only position 0 gets a default time in getData; mode 2
        // waits for the Holter event.
        if (ViewData == 1) {
            items = null;
            itemViews = new ArrayList<ListCell>();
            getData(-1);
        }

    }

    /**
     * Scrolls so the selected measurement sits near the middle of the screen, and does nothing
     * when there is no selection, the selection has no positive systolic value or it is not in
     * itemViews; any exception is only printed.
     */
    private void focusMeasure() {
        try {
            int position = this.getPositionMeasureResultOnListCell(itemViews, measurementResultStoreSelect);

            LinearLayoutManager layoutManager = (LinearLayoutManager) rvMeasureResult.getLayoutManager();
            int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // smoothScrollToPosition
            if (measurementResultStoreSelect != null && measurementResultStoreSelect.getBPSystolic() > 0) {
                // Example: first visible 3 and last visible 8 give 6 visible rows; a target at
                // position 10 gives posJump 10 - 3 = 7, and since the scroller snaps to start, row
                // 7 goes to the top and the target lands about half a screen below it.
                int number_visible = findLastVisibleItemPosition - findFirstVisibleItemPosition + 1;
                if (position > -1) {
                    // Near the top the jump would be negative, for example position 1 with 6
                    // visible rows gives -2, so it is clamped to 0.
                    int posJump = position - number_visible / 2;
                    if (posJump <= -1) {
                        posJump = 0;
                    }
                    rvMeasureResult.smoothScrollToPosition(posJump);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Lấy data cho Holter
    private void getDataByHolter() {
        // Loads the Holter's results from the server and falls back to SQLite when the response or
        // its data is null; any exception is only printed.
        try {
            // Nothing is requested without a Holter, with a Holter id below 0 or without network.
            if (mHolter != null && mHolter.getHolterId() > -1 && Utils.checkNetworkEnable(this.mContext)) {
                new GetMeasurementResultsByHolterTask(this.mContext, mHolter) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                        isLoading = true;
                        pbWaiting.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<List<MeasurementResultStore>> result) {
                        super.taskPostExcute(result);
                        isLoading = false;
                        pbWaiting.setVisibility(View.GONE);

                        // A null response or null data switches to the local copy; an empty list
                        // from the server is bound as it is.
                        if (result != null && result.getData() != null) {
                            bindDataMRHolter(result);
                        } else {
                            getDataMRHolterLocal();
                        }
                    }
                }.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Lấy data từ sqlite cho Holter
    private void getDataMRHolterLocal() {
        try {
            // SQLite fallback for mode 2, bound the same way as a server response.
            APIResponse<List<MeasurementResultStore>> result = MeasurementResultStoreSql.getMSHolterFromSqlite(mContext, mHolter);
            bindDataMRHolter(result);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Display data Holter
    private void bindDataMRHolter(APIResponse<List<MeasurementResultStore>> mResponse) {
        // Rebuilds both shared lists from scratch on each call, so Holter data replaces rather
        // than extends what was shown; any exception is only printed.
        try {
            // Set done to waiting
            srlMeasureResult.setRefreshing(false);
            List<MeasurementResultStore> result = mResponse.getData();

            // check item null else add add items
            items = new ArrayList<ListCell>();
            // When the response holds no results, itemViews stays this empty list, which makes the
            // adapter empty and shows the empty-state view.
            itemViews = new ArrayList<ListCell>();

            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    // The date part is the text before the first space of the measure time and is
                    // parsed as dd/MM/yyyy; the resulting day string becomes the cell's category,
                    // which drives the section headers.
                    String[] datalist = result.get(i).getMeasureTime().split(" ");
                    String date_str = DateTimeUtility.stringToDay(datalist[0], "dd/MM/yyyy");
                    ListCell obj = new ListCell(result.get(i), date_str, 0);
                    items.add(obj);
                }

                // sortAndAddSections sorts the shared items list in place and returns a new list
                // with header cells.
                ArrayList<ListCell> itemViews_ = sortAndAddSections(items);
                itemViews = new ArrayList<ListCell>();
                itemViews = itemViews_;
            }

            //Set adapter to recycler view
            resultAdapter.setListCells(itemViews);
            // The empty-state view follows the number of cells after sectioning, so it shows only
            // when no result came back.
            if (itemViews.size() == 0) {
                viewNullResult.setVisibility(View.VISIBLE);
            } else {
                viewNullResult.setVisibility(View.GONE);
            }
            resultAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Load more Result
    private void loadMoreResult(int _type) {
        // Type 1 is the end-of-list scroll and requests an older page (position -1); type 2 is
        // pull-to-refresh and requests newer results (position 1) around the first result row.
        switch (_type) {
            case 1:
                // Nút scroll
                try {
                    // No older page is asked for when the list is empty or the last response
                    // reported no earlier rows.
                    if (itemViews.size() > 0 && prevCounter > 0) {
                        // Footer cell marked with -100, removed once older results arrive
                        ListCell listCellFooter = new ListCell(new MeasurementResultStore(), "Footer", -100);
                        // Marked as a header so getMeasureTimeMin skips it, and its count of -100
                        // is what bindDataViewList looks for to remove it again.
                        listCellFooter.setSectionHeader(true);
                        itemViews.add(listCellFooter);
                        resultAdapter.notifyItemInserted(itemViews.size() - 1);
                        resultAdapter.notifyDataSetChanged();

                        // This reads the last cell, which at this point is the footer just
                        // appended; its store is used only when getMeasureTimeMin returns null or
                        // an empty time.
                        MeasurementResultStore measurementResultStore = itemViews.get(itemViews.size() - 1).getmMeasurementResultStore();
                        // The time of the last non-header cell becomes the reference time for the
                        // older page.
                        String measureTime = getMeasureTimeMin();
                        if (measureTime == null || measureTime.length() == 0) {
                            measureTime = measurementResultStore.getMeasureTime();
                        }
                        bindDataListView(-1, measureTime);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                // Nút reload
                try {
                    if (itemViews.size() > 0) {
                        // Index 1 is the first result row, because sortAndAddSections always puts
                        // a header cell at index 0 of a non-empty list.
                        MeasurementResultStore measurementResultStore = itemViews.get(1).getmMeasurementResultStore();
                        if (measurementResultStore != null && measurementResultStore.getMeasureTime() != null) {
                            bindDataListView(1, measurementResultStore.getMeasureTime());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    // Bind data to list view
    private void bindDataListView(int _position, String _measurementTime) {
        // Stores the reference time in the field that both the network request and the SQLite
        // fallback read.
        measurementTime = _measurementTime;
        getData(_position);
    }

    // Get Data
    private void getData(int position) {
        // Position 0 is a direct date jump: without a time it falls back to now and turns into an
        // older-page request; otherwise noon is appended, so a date such as 05/03/2021 becomes
        // "05/03/2021 12:00:00".
        if (position == 0) {
            if (measurementTime == null || measurementTime.length() == 0) {
                measurementTime = DateTimeUtility.getCurrTimeWithFormat("dd/MM/yyyy HH:mm:ss");
                position = -1;
            } else {
                measurementTime += " 12:00:00";
            }
        }
        // Captured as final so the anonymous task can pass the same position to the binder.
        final int pos = position;

        GetResultsListPagingByDate mGetResultsListPagingByDate = new GetResultsListPagingByDate();
        mGetResultsListPagingByDate.setMeasureTime(measurementTime);
        mGetResultsListPagingByDate.setUserPatientId(fUserResponse.getUserId());
        mGetResultsListPagingByDate.setPosition(pos);

        // With network, the task's results are saved to SQLite before binding; without network, or
        // when the task returns no data, the same page is read from SQLite.
        if (Utils.checkNetworkEnable(mContext)) {
            new GetNextOrPrevResultsTask(mContext, mGetResultsListPagingByDate) {
                @Override
                protected void taskPreExcute() {
                    super.taskPreExcute();
                    isLoading = true;
                }

                @Override
                protected void taskPostExcute(APIResponse<List<MeasurementResultStore>> result) {
                    super.taskPostExcute(result);
                    // Set Done
                    isLoading = false;
                    if (result != null && result.getData() != null) {
                        // insert list to sqlite
                        MeasurementResultStoreSql.insertByList(mContext, result.getData());
                        // The position selects how the new page is merged in bindDataViewList.
                        bindDataViewList(result, pos);
                    } else {
                        getDataLocal(pos);
                    }
                }
            }.execute();

        } else {
            // Offline path: isLoading is not touched here, since only the network task sets and
            // clears it.
            getDataLocal(pos);
        }
    }

    // Lấy data từ sqlite cho ListView
    private void getDataLocal(int pos) {
        try {
            // Queries SQLite with the current measurementTime and the same position the server
            // would have received.
            APIResponse<List<MeasurementResultStore>> mResponse = MeasurementResultStoreSql.getListPagingByDateFromSqlite(mContext,
                    measurementTime, pos);
            bindDataViewList(mResponse, pos);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Display data ListView
    private void bindDataViewList(APIResponse<List<MeasurementResultStore>> mResponse, int pos) {
        try {
            // Set done to waiting
            pbWaiting.setVisibility(View.GONE);
            srlMeasureResult.setRefreshing(false);

            // counter
            if (pos == -1) {
                // Each position updates only the counter it affects: -1 the earlier-rows count
                // that gates scroll paging, 1 the later-rows count, any other value both.
                prevCounter = mResponse.getPrevRowsCounter();
            } else if (pos == 1) {
                nextCounter = mResponse.getNextRowsCounter();
            } else {
                prevCounter = mResponse.getPrevRowsCounter();
                nextCounter = mResponse.getNextRowsCounter();
            }

            List<MeasurementResultStore> result = mResponse.getData();
            if (result != null && result.size() > 0) {
                position_view = pos;// current position
                // check item null else add add items
                if (pos == 0 || (pos == -1 && items == null)) {
                    // A position 0 load starts a new list, and an older page builds on the
                    // existing items unless none exist yet; a position 1 load always adds to
                    // items, so it needs an earlier load to have created it.
                    items = new ArrayList<ListCell>();
                }

                // Newer results (position 0 or 1) are inserted at the front and older ones
                // appended; the order is settled afterwards by the sort in sortAndAddSections.
                if (pos != -1) {
                    for (int i = 0; i < result.size(); i++) {
                        String[] datalist = result.get(i).getMeasureTime().split(" ");
                        String date_str = DateTimeUtility.stringToDay(datalist[0], "dd/MM/yyyy");
                        ListCell obj = new ListCell(result.get(i), date_str, 0);
                        // Inserting each at index 0 reverses the response order, which the
                        // following sort makes irrelevant.
                        items.add(0, obj);
                    }
                } else {
                    for (int i = 0; i < result.size(); i++) {
                        String[] datalist = result.get(i).getMeasureTime().split(" ");
                        String date_str = DateTimeUtility.stringToDay(datalist[0], "dd/MM/yyyy");
                        ListCell obj = new ListCell(result.get(i), date_str, 0);
                        items.add(obj);
                    }
                }

                // An empty page skips all of this, so the shown list stays unchanged and only the
                // counters and spinners are updated.
                ArrayList<ListCell> itemViews_ = sortAndAddSections(items);
                if (pos == 0) {
                    itemViews = new ArrayList<ListCell>();
                    itemViews = itemViews_;
                    //Set adapter to recycler view
                    resultAdapter.setListCells(itemViews);
                    resultAdapter.notifyDataSetChanged();
                } else if (pos == -1) {
                    // The footer is removed only if it is still the last cell and the list holds
                    // more than one cell.
                    if (itemViews != null && itemViews.size() > 1) {
                        int indexRemove = itemViews.size() - 1;
                        ListCell listCellEnd = itemViews.get(indexRemove);
                        // -100 is the marker that loadMoreResult gives the footer cell.
                        if (listCellEnd.getNumberCount() == -100) {
                            itemViews.remove(indexRemove);
                            resultAdapter.notifyItemRemoved(indexRemove);
                            resultAdapter.notifyDataSetChanged();
                        }
                    }

                    // The older page is merged by overwriting itemViews index by index rather than
                    // replacing the list.
                    updateItemViews(itemViews_);

                    //Set adapter to recycler view
                    resultAdapter.setListCells(itemViews);
                    resultAdapter.notifyDataSetChanged();
                } else if (pos == 1) {
                    // A newer page replaces itemViews with the freshly sectioned list, as position
                    // 0 does.
                    itemViews = itemViews_;
                    //Set adapter to recycler view
                    resultAdapter.setListCells(itemViews);
                    resultAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        mContext = _context;
        // Throws ClassCastException if the host context is not an AppCompatActivity.
        myAppCompatActivity = (AppCompatActivity) _context;
    }

    @Override
    public void onClick(ListCell listCell) {
        try {
            // Header cells and cells without a store, such as section headers, do nothing when
            // tapped.
            if (!listCell.isSectionHeader() && listCell.getmMeasurementResultStore() != null) {
                // send cell data to detail
                String result = new Gson().toJson(listCell.getmMeasurementResultStore());
                // The tapped measurement travels to the detail screen as Gson JSON under the
                // "MeasureResult" extra, with "From" set to "ResultActivity".
                Intent intent2 = new Intent(mContext, ResultDetailActivity.class);
                intent2.putExtra("MeasureResult", result);
                intent2.putExtra("From", "ResultActivity");
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ResultDetailActivity in the task and
                // closes the activities above it instead of stacking another copy.
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myAppCompatActivity.startActivity(intent2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the new sectioned list over itemViews position by position: with 8 current cells and
     * 12 new ones, 8 are replaced and 4 appended; if itemViews is longer than the new list, its
     * trailing cells stay.
     */
    private void updateItemViews(ArrayList<ListCell> itemNews) {
        if (itemNews != null) {
            try {
                int c_ = itemNews.size();
                if (itemViews == null) {
                    itemViews = new ArrayList<ListCell>();
                }
                // Keeping the same list object means the adapter can keep the list it was given.
                for (int i = 0; i < c_; i++) {
                    if (i < itemViews.size()) {
                        itemViews.set(i, itemNews.get(i));
                    } else {
                        itemViews.add(itemNews.get(i));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks itemViews from the end and returns the measure time of the last non-header cell whose
     * time is not empty, or null when there is none or an exception is caught.
     */
    private String getMeasureTimeMin() {
        try {
            int index = itemViews.size();
            String retVal = "";
            while (index > 0) {
                // Pre-decrement visits indexes size-1 down to 0; header cells are skipped, so a
                // trailing footer does not count.
                ListCell listCell = itemViews.get(--index);
                if (!listCell.isSectionHeader()) {
                    retVal = listCell.getmMeasurementResultStore().getMeasureTime();
                }
                // retVal keeps its last value across header cells, so the loop stops at the first
                // non-empty time found from the end.
                if (retVal.length() > 0) {
                    return retVal;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A null measure time makes retVal.length() throw, which ends up here and returns
            // null.
            return null;
        }
        return null;
    }

    /**
     * Returns the index in the given cell list, headers included, of the first cell matching the
     * selection, or -1; only cells and selections with a positive systolic value can match.
     */
    private int getPositionMeasureResultOnListCell(ArrayList<ListCell> itemList, MeasurementResultStore mMR) {
        int res = -1;
        if (mMR != null) {
            try {
                if (mMR.getBPSystolic() > 0) {
                    for (int i = 0; i < itemList.size(); i++) {
                        ListCell sectionCell = itemList.get(i);
                        MeasurementResultStore measurementResultStore = sectionCell.getmMeasurementResultStore();
                        if (measurementResultStore != null && measurementResultStore.getBPSystolic() > 0) {
                            // A match is the same positive result id, or failing that the same
                            // measure time with equal systolic, diastolic, average and pulse
                            // values, so results without a server id can still be found.
                            if ((mMR.getMeasurementResultId() > 0
                                    && measurementResultStore.getMeasurementResultId() == mMR.getMeasurementResultId())
                                    ||
                                    (TextUtils.equals(measurementResultStore.getMeasureTime(), mMR.getMeasureTime())
                                            && measurementResultStore.getBPSystolic() == mMR.getBPSystolic()
                                            && measurementResultStore.getBPDiastolic() == mMR.getBPDiastolic()
                                            && measurementResultStore.getBPAverage() == mMR.getBPAverage()
                                            && measurementResultStore.getPulseRate() == mMR.getPulseRate())) {
                                return i;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Sorts the given list in place with ListCell's natural order, then copies it into a new list
     * with a header cell before each run of equal categories; an empty input gives an empty list.
     */
    private ArrayList<ListCell> sortAndAddSections(ArrayList<ListCell> itemList) {
        ArrayList<ListCell> tempList = new ArrayList<ListCell>();
        //First we sort the array
        Collections.sort(itemList);

        String header = "";
        // count numbers the headers 1, 2, ... as they are created, posHead is the index of the
        // current header in tempList and demCategory counts the cells under it.
        int count = 1;
        int posHead = -1;
        int demCategory = 0;

        //Looping through the list and adding the sectionHeader strings
        for (int i = 0; i < itemList.size(); i++) {
            // A header is added only when the category differs from the previous cell, so equal
            // categories must be adjacent after sorting to share one header.
            if (!header.equals(itemList.get(i).getCategory())) {

                if (posHead > -1) {
                    ListCell iListCell = tempList.get(posHead);
                    // On a category change the previous header gets the number of cells it
                    // covered.
                    iListCell.setNumberCount(demCategory);
                    tempList.set(posHead, iListCell);
                }
                // reset
                demCategory = 0;

                // Example: categories A, A, B give [header A, a1, a2, header B, b1], with the
                // headers' counts finally set to 2 and 1.
                ListCell sectionCell = new ListCell(null, itemList.get(i).getCategory(), count);
                sectionCell.setSectionHeader(true);
                tempList.add(sectionCell);
                posHead = tempList.size() - 1;
                // move to the next category
                header = itemList.get(i).getCategory();
                count++;
            }

            // add item
            tempList.add(itemList.get(i));
            demCategory++;

            // The last category has no following change, so its header count is set on the final
            // iteration.
            if (i == itemList.size() - 1 && posHead > -1) {
                ListCell iListCell = tempList.get(posHead);
                iListCell.setNumberCount(demCategory);
                tempList.set(posHead, iListCell);
            }
        }

        // return list
        return tempList;
    }

    // EventBus when send data
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // 1002 carries a Holter as JSON for mode 2, 1005 a date string that reloads mode 1 at
        // position 0, and 1019 a selected measurement as JSON; other codes are ignored.
        if (event.getRequestCode() == 1002) {

            // Every 1002 event replaces mHolter and fetches again, unlike pull-to-refresh, which
            // fetches only when the list is empty.
            if (ViewData == 2) {
                try {
                    String strData = event.getData();
                    mHolter = new Gson().fromJson(strData, Holter.class);
                    getDataByHolter();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } else if (event.getRequestCode() == 1005) {

            // Goes through getData's position 0 branch, so a non-empty date gets noon appended and
            // an empty one falls back to now.
            if (ViewData == 1) {
                bindDataListView(0, event.getData());
            }

        } else if (event.getRequestCode() == 1019) {
            try {
                String strData = event.getData();
                MeasurementResultStore mr = new Gson().fromJson(strData, MeasurementResultStore.class);
                // The selection is kept for later focusMeasure calls, such as the one posted from
                // onViewCreated, and handed to the adapter to highlight.
                measurementResultStoreSelect = mr;
                resultAdapter.setMeasurementResultStoreSelect(measurementResultStoreSelect); //Set value
                resultAdapter.notifyDataSetChanged();
                // Scrolls immediately as well, since the list may already be laid out.
                this.focusMeasure();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregister Eventbus
        eventBus.unregister(this);
        // Counterpart of the registration in onCreateView.
        super.onDestroy();
    }

    /**
     * Vertical, non-reversed layout manager whose smooth scrolls snap the target to the top and
     * run at 100 milliseconds per inch.
     */
    public static class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {
        public LinearLayoutManagerWithSmoothScroller(Context context) {
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext()) {
                // Speed per pixel is SPEED divided by densityDpi, so SPEED is milliseconds per
                // inch.
                private static final float SPEED = 100f; // you can use your own value here

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Example: at 480 dpi this gives about 0.208 ms per pixel, so a 1000-pixel
                    // scroll takes about 208 ms.
                    return SPEED / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        /**
         * LinearSmoothScroller that always aligns the target with the top of the list.
         */
        private class TopSnappedSmoothScroller extends LinearSmoothScroller {

            public TopSnappedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction comes from the enclosing layout manager, so the scroller works out
                // which way to move towards the target.
                return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START lines up the target's top edge with the list's top, which the
                // centring offset in focusMeasure relies on.
                return SNAP_TO_START;
            }
        }
    }
}
