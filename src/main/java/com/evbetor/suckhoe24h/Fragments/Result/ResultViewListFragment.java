/*
 * Shows a user's measurement results as a scrolling list grouped under section headers, in one of
 * two modes: mode 1 pages through results by date and mode 2 shows the results of one holter
 * record. Data comes from a background task against the server, or from the SQLite store when the
 * server returns nothing or the device is offline. Every load ends in a bind method that rebuilds
 * the flat result list, runs it through sortAndAddSections and hands the sectioned list to the
 * adapter. EventBus messages drive most loads: picking a holter, jumping to a date, selecting a
 * result to highlight, and refreshing. Scrolling to the end in mode 1 appends a footer cell and
 * requests another page; the isLoading flag and the row counters gate these requests.
 */
package com.evbetor.suckhoe24h.Fragments.Result;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Activity.Result.ResultDetailActivity;
import com.evbetor.suckhoe24h.Adapters.ResultAdapter;
import com.evbetor.suckhoe24h.CustormViews.ListCell;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetResultsListPagingByDate;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.HolterService;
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
 * Acts as the adapter's click handler: clicks on result rows open the detail screen, and header
 * rows are ignored.
 */
public class ResultViewListFragment extends Fragment implements ResultAdapter.MeasureResultAdapterOnClickHandler{
    /**
     * Default bus instance. This fragment is registered only from onCreateView until onDestroy, so
     * events posted outside that span do not reach it.
     */
    private EventBus eventBus = EventBus.getDefault();

    private Context mContext;
    /**
     * Host activity, cast in onAttach; it is used to build the adapter and to start the detail
     * activity.
     */
    private AppCompatActivity myAppCompatActivity;
    private ProgressBar pbWaiting;
    private SwipeRefreshLayout srlMeasureResult;
    private RecyclerView rvMeasureResult;

    private UserResponse fUserResponse;
    private ResultAdapter resultAdapter;

    /**
     * Each instance keeps its own lists. items holds result
     * cells only; itemViews is the same data sorted, with section headers.
     */
    private ArrayList<ListCell> itemViews;
    private ArrayList<ListCell> items;

    /**
     * True while a paged or holter server task is running; the scroll listener requests another
     * page only while this is false.
     */
    private Boolean isLoading = false;
    /**
     * Row counter from the last -1 or 0 load; load-more on scroll runs only while this is above
     * zero.
     */
    private int prevCounter = 0;
    /**
     * Row counter from the last 1 or 0 load.
     */
    private int nextCounter = 0;
    private int position_view = 0;
    private String openFrom = "";
    private LinearLayout viewNullResult;

    private MeasurementResultStore measurementResultStoreSelect;

    //load_more the list
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Anchor time sent with each paged request. It is set by bindDataListView and, for a position
     * 0 jump, extended from a bare date to midday of that day.
     */
    private String measurementTime = "";
    private int ViewData = 1; // 1: paged result list, 2: holter results
    /**
     * Holter whose results mode 2 shows; it is replaced by each 1002 event.
     */
    private Holter mHolter;
    private HolterService holterService;

    /**
     * Keeps the default mode 1, the paged list.
     */
    public ResultViewListFragment(){

    }
    /**
     * Chooses the mode: 1 for the paged list, 2 for holter results. With any other value, neither
     * the initial load nor the scroll loader runs. The framework re-creates fragments through the
     * no-arg constructor, which leaves mode 1.
     */
    public ResultViewListFragment(int ViewData_){
        ViewData = ViewData_;
    }

    /**
     * Returns a mode 1 instance.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_result_view_list, container, false);

        // Registering here lets event handlers use the views looked up below; onDestroy pairs it
        // with unregister.
        eventBus.register(this);

        pbWaiting = (ProgressBar) view.findViewById(R.id.pbWaiting);
        srlMeasureResult = (SwipeRefreshLayout) view.findViewById(R.id.srlMeasureResult);
        rvMeasureResult = (RecyclerView) view.findViewById(R.id.rvMeasureResult);
        viewNullResult = (LinearLayout) view.findViewById(R.id.viewNullResult);
        // The empty-state view starts hidden; only the holter bind ever shows it.
        viewNullResult.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on mContext set in onAttach, which runs before the view is created. The returned
        // user's id goes into every paged request.
        fUserResponse = Utils.getAccountFocus(mContext);
        holterService = APIService.getHolterService(mContext);

        // The custom manager makes smoothScrollToPosition bring the target to the top of the list,
        // which focusMeasure relies on to centre a result.
        rvMeasureResult.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(mContext));
        DividerItemDecoration myDivider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        rvMeasureResult.addItemDecoration(myDivider);
        resultAdapter = new ResultAdapter(mContext,myAppCompatActivity,this);
        rvMeasureResult.setAdapter(resultAdapter);

        rvMeasureResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Acts only on downward scrolls in mode 1. When the last visible position reaches
                // the end and no task is running, another page is requested. Example: first
                // visible 14, 6 visible children and 20 items give 14 + 6 >= 20.
                if (dy > 0 && ViewData == 1) { //check for scroll down
                    LinearLayoutManager layoutParams = (LinearLayoutManager) rvMeasureResult.getLayoutManager();
                    visibleItemCount = layoutParams.getChildCount();
                    totalItemCount = layoutParams.getItemCount();
                    pastVisiblesItems = layoutParams.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // End of the items
                            // load more posts
                            loadMoreResult(1);
                        }
                    }
                }
            }
        });
        // Posted so it runs after the first layout, when the first and last visible positions can
        // be read.
        rvMeasureResult.post(new Runnable() {
            @Override
            public void run() {
                focusMeasure();
            }
        });

        // Online, the refresh is handed to whatever handles event 1037. Offline, mode 1 reloads
        // rows from the local store, and mode 2 reloads only when nothing is shown; otherwise the
        // spinner is just stopped.
        srlMeasureResult.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utils.checkNetworkEnable(mContext)) {
                    eventBus.post(new MessageEvent(1037, ""));
                } else {
                    if (ViewData == 1) {
                        loadMoreResult(2);
                    } else if (items == null || items.size() == 0) {
                        getDataByHolter();
                    } else {
                        srlMeasureResult.setRefreshing(false);
                    }
                }
            }
        });

        // Mode 1 loads its first page at once with position -1; mode 2 waits for a 1002 event
        // naming the holter.
        if(ViewData == 1) {
            items = new ArrayList<>();
            itemViews = new ArrayList<>();
            getData(-1);
        }
    }
    /**
     * Scrolls so the selected result sits near the middle of the screen, and does nothing unless a
     * selected result with a positive systolic value is found. Example: a result at position 10
     * with positions 3 to 8 visible gives 6 visible, so the target is 10 - 3 = 7. The top-snapping
     * scroller places 7 at the top, leaving the result about halfway down. Targets below zero
     * clamp to 0.
     */
    private void focusMeasure(){
        try {
            int position = getPositionMeasureResultOnListCell(itemViews,measurementResultStoreSelect);
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvMeasureResult.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if(measurementResultStoreSelect != null && measurementResultStoreSelect.getBPSystolic() > 0) {
                int number_visible = lastVisibleItem - firstVisibleItem + 1;
                if (position > -1) {
                    int posJump = position - number_visible / 2;
                    if (posJump <= -1) {
                        posJump = 0;
                    }
                    rvMeasureResult.smoothScrollToPosition(posJump);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //Get data by Holter
    private void getDataByHolter(){
        // Mode 2 load. It requires a holter with id above -1 and a network; the task shows the
        // progress bar while running and falls back to the SQLite copy when it returns no data.
        // Offline, it hides the bar and toasts only if the list is empty.
        try{
            if(mHolter != null && mHolter.getHolterId()>-1){
                if(Utils.checkNetworkEnable(mContext)){
                    GetMeasurementResultsByHolterTask getMeasurementResultsByHolterTask = new GetMeasurementResultsByHolterTask(mContext,mHolter) {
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
                            if (result == null || result.getData() == null) {
                                getDataMRHolterLocal();
                            } else {
                                bindDataMRHolter(result);
                            }
                        }
                    };
                    getMeasurementResultsByHolterTask.execute();

                }else{
                    pbWaiting.setVisibility(View.GONE);
                    showNoInternetWithEmpty();
                }
            }else{
                pbWaiting.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Reads the holter's results from SQLite and binds them the same way as a server response.
     */
    private void getDataMRHolterLocal(){
        try{
            APIResponse<List<MeasurementResultStore>>  result = MeasurementResultStoreSql.getMSHolterFromSqlite(mContext,mHolter);
            bindDataMRHolter(result);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Rebuilds both lists from scratch, so each holter load replaces what was shown rather than
     * adding to it. The adapter gets the sectioned list, and the empty view is shown when that
     * list has no cells. A null response throws inside the try after the spinner stops, which
     * leaves the previous list in place.
     */
    private void bindDataMRHolter(APIResponse<List<MeasurementResultStore>> mResponse){
        try{
            srlMeasureResult.setRefreshing(false);
            List<MeasurementResultStore> result = mResponse.getData();
            items = new ArrayList<>();
            itemViews = new ArrayList<>();
            if(result != null && result.size()>0){
                for (int i = 0; i< result.size(); i++){
                    // Takes the text before the first space of the measure time, the day part, and
                    // passes it through stringToDay to get the cell's category label, so cells
                    // group by day.
                    String[] datalist = result.get(i).getMeasureTime().split(" ");
                    String date_str = DateTimeUtility.stringToDay(datalist[0], "dd/MM/yyyy");
                    ListCell obj = new ListCell(result.get(i),date_str,0);
                    items.add(obj);
                }
                ArrayList<ListCell> itemViews_ = sortAndAddSections(items);
                itemViews = new ArrayList<>();
                itemViews = itemViews_;
            }
            resultAdapter.setListCells(itemViews);
            if(resultAdapter.getListCells().size() ==0){
                viewNullResult.setVisibility(View.VISIBLE);
            }else{
                viewNullResult.setVisibility(View.GONE);
            }
            resultAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //Load more data
    private void loadMoreResult(int type){
        // Type 1 appends a further page at the bottom, and only when rows are shown and
        // prevCounter is above zero. Type 2 requests rows after the first shown result, or an
        // initial page when nothing is shown.
        try {
            switch (type){
                case 1:
                    if(resultAdapter.getListCells().size()>0 && prevCounter>0) {
                        // The footer is marked as a section header with count -100 and stands at
                        // the end while the page loads. bindDataViewList removes the last cell
                        // when it carries -100.
                        ListCell listCellFooter = new ListCell(new MeasurementResultStore(),"Footer",-100);
                        listCellFooter.setSectionHeader(true);
                        itemViews.add(listCellFooter);
                        resultAdapter.notifyItemInserted(itemViews.size() - 1);
                        resultAdapter.notifyDataSetChanged();

                        MeasurementResultStore measurementResultStore = itemViews.get(itemViews.size() - 1).getmMeasurementResultStore();

                        // The anchor is the measure time of the last real result, found by
                        // scanning back past the footer. If none is found, it falls back to the
                        // store of the footer just appended.
                        String measureTime = getMeasureTimeMin();
                        if(measureTime ==null || measureTime.length() ==0){
                            measureTime = measurementResultStore.getMeasureTime();
                        }
                        bindDataListView(-1, measureTime);
                    }
                    break;
                case 2:
                    if(resultAdapter.getListCells().size()>0) {
                        // Index 1 is the first result cell, since sortAndAddSections puts a header
                        // before the first result whenever its category differs from the empty
                        // start value.
                        MeasurementResultStore measurementResultStore = itemViews.get(1).getmMeasurementResultStore();
                        if(measurementResultStore != null && measurementResultStore.getMeasureTime()!= null){
                            bindDataListView(1, measurementResultStore.getMeasureTime());
                        }else {
                            srlMeasureResult.setRefreshing(false);
                        }
                    }else{
                        // With nothing shown, a page is requested when online; the spinner is
                        // stopped either way.
                        if(Utils.checkNetworkEnable(getContext())){
                            getData(-1);
                        }
                        srlMeasureResult.setRefreshing(false);
                    }
                    break;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Sets the anchor time for getData. The field persists, so later loads reuse it until it is
     * set again.
     */
    private void bindDataListView(int position, String measurementTime_){
        measurementTime = measurementTime_;
        getData(position);
    }
    /**
     * Position -1 is the load-more page and updates prevCounter, 1 is the refresh page and updates
     * nextCounter, and 0 jumps to a date and updates both. For 0, the date gets a midday time
     * appended; with no date, the current time is used and the request becomes a -1 load.
     */
    private void getData(int position) {
        if (position == 0) {
            if (measurementTime != null && measurementTime.length()!=0) {
                measurementTime = measurementTime + " 12:00:00";
            } else {
                measurementTime = DateTimeUtility.getCurrTimeWithFormat("dd/MM/yyyy HH:mm:ss");
                position = -1;
            }
        }
        // Position is reassigned above, so the anonymous task cannot capture it; pos is the final
        // copy used in the callback.
        int pos = position;
        GetResultsListPagingByDate mGetResultsListPagingByDate = new GetResultsListPagingByDate();
        mGetResultsListPagingByDate.setMeasureTime(measurementTime);
        mGetResultsListPagingByDate.setUserPatientId(fUserResponse.getUserId());
        mGetResultsListPagingByDate.setPosition(position);

        if(Utils.checkNetworkEnable(mContext)){
            GetNextOrPrevResultsTask getNextOrPrevResultsTask = new GetNextOrPrevResultsTask(mContext,mGetResultsListPagingByDate) {
                @Override
                protected void taskPreExcute() {
                    super.taskPreExcute();
                    isLoading = true;
                }

                @Override
                protected void taskPostExcute(APIResponse<List<MeasurementResultStore>> result) {
                    super.taskPostExcute(result);
                    isLoading = false;
                    if(result !=null && result.getData() !=null) {
                        // Server rows are cached in SQLite so that getDataLocal can serve them
                        // later without a network.
                        MeasurementResultStoreSql.insertByList(mContext,result.getData());
                        bindDataViewList(result,pos);
                    }else{
                        // A failed or empty server reply falls back to the local copy for the same
                        // position and anchor.
                        getDataLocal(pos);
                    }

                }
            };
            getNextOrPrevResultsTask.execute();

        }else{
            getDataLocal(position);
        }
    }
    //Get the data from local
    private void getDataLocal(int position){
        // Reads the same page from SQLite using the current anchor time and binds it like a server
        // reply.
        try{
            APIResponse<List<MeasurementResultStore>> mResponse = MeasurementResultStoreSql.getListPagingByDateFromSqlite(mContext,measurementTime,position);
            bindDataViewList(mResponse, position);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Merges one page into the shown list. Counters update even for empty pages, but cells are
     * rebuilt only when rows arrived. Pages for 0 and 1 are put at the front of items one by one,
     * and -1 pages are appended. sortAndAddSections then dedupes by measure time and sorts, so
     * insertion order only decides which duplicate is kept.
     */
    private void bindDataViewList(APIResponse<List<MeasurementResultStore>> mResponse,int position){
        try{
            pbWaiting.setVisibility(View.GONE);
            srlMeasureResult.setRefreshing(false);
            if(position == -1){
                prevCounter = mResponse.getPrevRowsCounter();
            }else if(position == 1){
                nextCounter = mResponse.getNextRowsCounter();
            }else{
                prevCounter = mResponse.getPrevRowsCounter();
                nextCounter = mResponse.getNextRowsCounter();
            }
            List<MeasurementResultStore> result = mResponse.getData();

            if(result !=null && result.size() >0){
                position_view = position;
                // A date jump (0) discards earlier results. -1 reuses items unless none exist yet,
                // and 1 always keeps them.
                if (position == 0 || (position ==-1 && items == null)) {
                    items = new ArrayList<>();
                }
                if(position !=-1) {
                    for (int i = 0; i < result.size(); i++) {
                        String[] datalist = result.get(i).getMeasureTime().split(" ");
                        String date_str = DateTimeUtility.stringToDay(datalist[0], "dd/MM/yyyy");
                        ListCell obj = new ListCell(result.get(i), date_str, 0);
                        items.add(0,obj);
                    }
                }else{
                    for (int i = 0; i < result.size(); i++) {
                        String[] datalist = result.get(i).getMeasureTime().split(" ");
                        String date_str = DateTimeUtility.stringToDay(datalist[0], "dd/MM/yyyy");
                        ListCell obj = new ListCell(result.get(i), date_str, 0);
                        items.add(obj);
                    }
                }
                ArrayList<ListCell> itemViews_ = sortAndAddSections(items);
                // Positions 0 and 1 replace the adapter's list with the new sectioned list.
                if(position == 0) {
                    itemViews = new ArrayList<>();
                    itemViews = itemViews_;
                    resultAdapter.setListCells(itemViews_);
                    resultAdapter.notifyDataSetChanged();


                }else if(position == -1){
                    // Drops the loading footer when it is the last cell, then overwrites itemViews
                    // in place, so the adapter keeps the same list object.
                    if (itemViews !=null && itemViews.size() >1) {
                        int indexRemove = itemViews.size() - 1;
                        ListCell listCellEnd = itemViews.get(indexRemove);
                        if (listCellEnd.getNumberCount() == -100) {
                            itemViews.remove(indexRemove);
                            resultAdapter.notifyItemRemoved(indexRemove);
                            resultAdapter.notifyDataSetChanged();

                        }
                    }

                    // Entries past the new list's length stay, because updateItemViews only sets
                    // and appends.
                    updateItemViews(itemViews_);

                    resultAdapter.setListCells(itemViews);
                    resultAdapter.notifyDataSetChanged();


                }else if(position ==1){
                    itemViews = itemViews_;
                    resultAdapter.setListCells(itemViews_);
                    resultAdapter.notifyDataSetChanged();

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs even when binding threw, so an empty adapter list while offline still produces
            // the toast.
            showNoInternetWithEmpty();
        }
    }
    /**
     * Toasts a no-internet notice only when offline and the adapter has no cells.
     */
    private void showNoInternetWithEmpty(){
        if(!Utils.checkNetworkEnable(mContext) && resultAdapter.getListCells().size() ==0){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.not_internet_remider_notify),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        myAppCompatActivity = (AppCompatActivity) context;

    }

    @Override
    public void onClick(ListCell listCell) {
        try {
            if (listCell.isSectionHeader() == false && listCell.getmMeasurementResultStore() != null) {
                String result = new Gson().toJson(listCell.getmMeasurementResultStore());
                Intent intent2 = new Intent(mContext, ResultDetailActivity.class);
                intent2.putExtra("MeasureResult", result);
                intent2.putExtra("From","ResultActivity");
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myAppCompatActivity.startActivity(intent2);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //update data list views in the adapter
    private void updateItemViews(ArrayList<ListCell> itemNews){
        // Copies the new cells into itemViews by index, replacing overlaps and appending the rest.
        // Example: 5 current and 8 new cells give the 8 new cells; 8 current and 5 new leave the
        // last 3 old cells after the 5 new ones.
        if(itemNews !=null) {
            try {
                int c_ = itemNews.size();
                if (itemViews == null) {
                    itemViews = new ArrayList<>();
                }
                for (int i = 0; i < c_; i++) {
                    if (itemViews != null && itemViews.size() > i) {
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
     * Scans from the end toward the start, skipping header cells including the loading footer, and
     * returns the first non-empty measure time. An empty list, a list with no usable time, or a
     * null time ends in an exception, and the method returns null.
     */
    private String getMeasureTimeMin(){
        try {
            int c_ = itemViews == null ? 0 : itemViews.size();
            String retVal = "";
            do {
                ListCell listCell = itemViews.get(--c_);
                if (listCell.isSectionHeader() == false) {
                    retVal = listCell.getmMeasurementResultStore().getMeasureTime();
                }
            } while (retVal.length() == 0);
            return retVal;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the index of the cell showing the given result, or -1. A cell matches when both
     * share the same positive result id, or when measure time, systolic, diastolic, average and
     * pulse all agree. Cells without a result or with a non-positive systolic value are skipped.
     */
    private int getPositionMeasureResultOnListCell(ArrayList<ListCell> itemList,MeasurementResultStore mMR){
        int res = -1;
        if (mMR != null) {
            try {
                if (mMR.getBPSystolic() > 0) {
                    for (int i = 0; i < itemList.size(); i++) {
                        ListCell sectionCell = itemList.get(i);
                        MeasurementResultStore measurementResultStore = sectionCell.getmMeasurementResultStore();
                        if (measurementResultStore != null && measurementResultStore.getBPSystolic() > 0) {
                            if ((mMR.getMeasurementResultId() > 0 && measurementResultStore.getMeasurementResultId() == mMR.getMeasurementResultId())
                                    ||(measurementResultStore.getMeasureTime() != null && measurementResultStore.getMeasureTime().equals(mMR.getMeasureTime()) && measurementResultStore.getBPSystolic() == mMR.getBPSystolic()
                                    && measurementResultStore.getBPDiastolic() == mMR.getBPDiastolic() && measurementResultStore.getBPAverage() == mMR.getBPAverage()
                                    && measurementResultStore.getPulseRate() == mMR.getPulseRate())
                            ) {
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
     * Duplicate test by measure time only, so two results with equal times count as one. Any
     * exception, such as a cell without a result, yields false.
     */
    private boolean checkExist(List<ListCell> listCellArrayList, ListCell _ListCell) {
        try {
            for (ListCell listCell : listCellArrayList) {
                if (listCell.getmMeasurementResultStore().getMeasureTime().equals(_ListCell.getmMeasurementResultStore().getMeasureTime())) {
                    return true;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Dedupes the cells by measure time, keeping the first, sorts them by ListCell's own ordering,
     * and inserts a header before each run of equal categories. Each header is created with the
     * running section number and later gets its cell count through setNumberCount. Example:
     * categories A, A, B give header A (count 2), two cells, header B (count 1), one cell.
     */
    private ArrayList<ListCell> sortAndAddSections(ArrayList<ListCell> listCellArrayList) {
        List<ListCell> itemList = new ArrayList<ListCell>();

        for (int i = 0; i < listCellArrayList.size(); i++) {
            ListCell _ListCell = listCellArrayList.get(i);
            if (itemList.size() > 0) {
                if (!checkExist(itemList, _ListCell)) {
                    itemList.add(_ListCell);
                }
            } else {
                itemList.add(_ListCell);
            }
        }

        ArrayList<ListCell> tempList = new ArrayList<>();


        //First we sort the array
        Collections.sort(itemList);

        //Loops thru and inserts headers
        String header = "";
        int count = 1;
        int posHead = -1;
        int demCategory = 0;
        for (int i = 0; i < itemList.size(); i++) {
            // A change of category closes the previous section: its header, at posHead, receives
            // the number of cells counted since it.
            if (!header.equals(itemList.get(i).getCategory())) {
                if(posHead > -1){
                    ListCell iListCell =  tempList.get(posHead);
                    iListCell.setNumberCount(demCategory);
                    tempList.set(posHead, iListCell);
                }
                demCategory = 0;

                ListCell sectionCell = new ListCell(null, itemList.get(i).getCategory(), count);
                sectionCell.setSectionHeader(true);
                tempList.add(sectionCell);

                posHead = tempList.size() - 1;
                header = itemList.get(i).getCategory();
                count++;
            }

            tempList.add(itemList.get(i));
            demCategory++;

            // The last section has no following change, so its header is filled in here.
            if(i == itemList.size() - 1 && posHead > -1){
                ListCell iListCell =  tempList.get(posHead);
                iListCell.setNumberCount(demCategory);
                tempList.set(posHead, iListCell);
            }

        }
        return tempList;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if(event.getRequestCode() == 1002){
            if (ViewData == 2) {
                try {
                    String strData = event.getData();
                    // A parse failure is caught, which leaves the previous holter and list in
                    // place.
                    mHolter = new Gson().fromJson(strData, Holter.class);
                    getDataByHolter();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }else if(event.getRequestCode() == 1005){
            if (ViewData == 1) {
                // The date becomes the anchor, and getData(0) appends the midday time.
                bindDataListView(0, event.getData());
            }
        }else if(event.getRequestCode() == 1019){
            try {
                String strData = event.getData();
                measurementResultStoreSelect = new Gson().fromJson(strData, MeasurementResultStore.class);
                resultAdapter.setMeasurementResultStoreSelect(measurementResultStoreSelect);
                resultAdapter.notifyDataSetChanged();
                // A selection not found in the loaded list only updates the highlight; no scroll
                // happens.
                focusMeasure();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else if(event.getRequestCode() == 1036){
            if (ViewData == 1) {
                loadMoreResult(2);
            } else if (items == null || items.size() == 0) {
                getDataByHolter();
            }
            if (srlMeasureResult.isRefreshing())
                srlMeasureResult.setRefreshing(false);
        }
    }
    @Override
    public void onDestroy() {
        // Unregisters from the bus so events stop reaching this instance.
        eventBus.unregister(this);
        super.onDestroy();

    }
    /**
     * Vertical layout manager whose smooth scrolls end with the target row at the top of the list,
     * at a fixed speed.
     */
    public static class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

        public LinearLayoutManagerWithSmoothScroller(Context context) {
            super(context, VERTICAL, false);
        }

        public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext()) {
                private static final float SPEED = 100f;
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return SPEED / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
        private class TopSnappedSmoothScroller extends LinearSmoothScroller {
            public TopSnappedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return LinearLayoutManagerWithSmoothScroller.this
                        .computeScrollVectorForPosition(targetPosition);
            }
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        }
    }

}
