/*
 * Plots blood pressure and pulse readings as three lines on a scrollable chart. The rows come
 * either from date-anchored pages of a patient's results (ViewData 1) or from the results of one
 * Holter (ViewData 2). Each load runs as an async task: a server reply with data is bound
 * directly, and date pages are also stored to SQLite, while a null reply or no network falls back
 * to SQLite. The first bind pads the loaded rows with blank slots on both sides, and dragging near
 * either edge of the loaded run fetches the adjacent page into those slots. EventBus messages
 * start new loads, and tapping a real point posts that result back as JSON.
 */
package com.evbetor.suckhoe24h.Fragments.Result;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.charting.charts.LineChart;
import com.evbetor.suckhoe24lib.charting.components.AxisBase;
import com.evbetor.suckhoe24lib.charting.components.Legend;
import com.evbetor.suckhoe24lib.charting.components.LimitLine;
import com.evbetor.suckhoe24lib.charting.components.XAxis;
import com.evbetor.suckhoe24lib.charting.components.YAxis;
import com.evbetor.suckhoe24lib.charting.data.Entry;
import com.evbetor.suckhoe24lib.charting.data.LineData;
import com.evbetor.suckhoe24lib.charting.data.LineDataSet;
import com.evbetor.suckhoe24lib.charting.formatter.IAxisValueFormatter;
import com.evbetor.suckhoe24lib.charting.highlight.Highlight;
import com.evbetor.suckhoe24lib.charting.listener.ChartTouchListener;
import com.evbetor.suckhoe24lib.charting.listener.OnChartGestureListener;
import com.evbetor.suckhoe24lib.charting.listener.OnChartValueSelectedListener;
import com.evbetor.suckhoe24lib.charting.utils.ColorTemplate;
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
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own value-selection and gesture listener; both are registered on the chart in
 * settingLineChart.
 */
public class ResultViewChartFragment extends Fragment implements OnChartValueSelectedListener, OnChartGestureListener {


    private LineChart mChart;
    /**
     * Shown instead of the chart only when an initial load returns no rows; paging loads always
     * hide it.
     */
    private LinearLayout viewNullResult;
    /**
     * Its spinner is stopped in bindDataViewChart after each load, or at once when a pull arrives
     * while a load is running.
     */
    private SwipeRefreshLayout srlChart;
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when the account, the dialog
     * and the tasks use it.
     */
    private Context mContext;
    /**
     * Holter whose results are shown in ViewData 2 mode; it is set only from the JSON of event
     * 1002.
     */
    private Holter mHolter;
    private AppCompatActivity myAppCompatActivity;
    /**
     * Account whose user id is sent as the patient id in each date-paged request.
     */
    private UserResponse fUserResponse;
    /**
     * Progress dialog shown only for initial loads (typeStart 0), so paging at the edges does not
     * interrupt a drag.
     */
    private ProgressDialog pd;

    /**
     * Receives the 1002 and 1005 messages and carries the 1019 selection message.
     */
    private EventBus eventBus = EventBus.getDefault();


    /**
     * These are static, so the widened visible range carries over to later instances.
     */
    private static int XRANGE_MAX = 20;
    /**
     * Range applied to both Y axes in settingLineChart; static like XRANGE_MAX, so it is shared by
     * all instances.
     */
    private static int Y_AXIS_MAX = 300;
    private static int Y_AXIS_MIN = 0;
    /**
     * Blank slots kept left and right of the loaded results. On the first bind they are cut down
     * to the server's previous and next row counts, so each slot matches one row that can still be
     * paged in. Each instance starts from 1000, and every reload sets them back to it.
     */
    private int LEFT_BLANK_ENTRY_MAX = 1000;
    private int RIGHT_BLANK_ENTRY_MAX = 1000;

    /**
     * X-axis labels indexed by chart slot, kept the same length as the entry lists so the axis
     * formatter can look a slot up by its rounded x value.
     */
    protected ArrayList<String> xVal = new ArrayList<String>();

    /**
     * Entry lists for systolic, diastolic and pulse. Each Entry's x equals its own index, so
     * paging replaces slots in place with set instead of adding, and points already shown never
     * shift.
     */
    ArrayList<Entry> yVals1 = new ArrayList<Entry>();
    ArrayList<Entry> yVals2 = new ArrayList<Entry>();
    ArrayList<Entry> yVals3 = new ArrayList<Entry>();

    /**
     * Loaded results only, in left-to-right chart order; its first and last items are the anchors
     * for the previous and next page requests.
     */
    private List<MeasurementResultStore> l_MeasurementResultStore = new LinkedList<>();
    /**
     * Every chart slot in order: left blanks, loaded results, right blanks. Index i here is x
     * value i on the chart, which onValueSelected relies on.
     */
    private List<MeasurementResultStore> l_MeasurementResultStoreOnChart = new LinkedList<>();

    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;

    private int GestureStart = 0;
    private int GestureEnd = 0;
    private int typeStart = 0;
    float xMinStartBind = 0f;
    float xMinStartBind_ = 0f;

    /**
     * Guards bindData against overlapping loads. It is set by bindData and by each task's
     * pre-execute step, and cleared when a task ends, when there is no page to fetch, or before an
     * offline read.
     */
    private Boolean isLoading = false;
    /**
     * Rows the server reports before and after the loaded run. A count of zero stops paging in
     * that direction, and prevCounter also serves as the chart index of the first loaded result.
     */
    private int prevCounter = 0;
    private int nextCounter = 0;
    private String openFrom = "";
    /**
     * Anchor time sent with each date-paged request, and searched for among the loaded rows to
     * pick the initial scroll position.
     */
    private String measurementTime = "";
    private int typeMR = 1;
    /**
     * Last result posted as selected; tapping that same result again posts nothing.
     */
    private MeasurementResultStore measurementResultStoreSelect;
    /**
     * True only between a single tap and the next gesture start.
     */
    boolean isSingleTap = false;
    private int ViewData = 1;//1. measurent,  2. holter

    /**
     * The system uses this constructor when it recreates the fragment, and ViewData then stays 1.
     */
    public ResultViewChartFragment() {
    }

    /**
     * Picks the data source: 1 for date-paged results; any other value takes the Holter branch in
     * onViewCreated.
     */
    public ResultViewChartFragment(int viewData) {
        this.ViewData = viewData;
    }


    /**
     * Built with the no-argument constructor, so the fragment runs in ViewData 1 mode.
     */
    public static ResultViewChartFragment newInstance(String param1, String param2) {
        ResultViewChartFragment fragment = new ResultViewChartFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_view_chart, container, false);
        // Handlers run on the main thread, as does this call, so no event can reach mChart before
        // the views below are looked up.
        eventBus.register(this);

        // Depends on mContext having been set in onAttach.
        fUserResponse = Utils.getAccountFocus(mContext);
        srlChart = (SwipeRefreshLayout) view.findViewById(R.id.srlChart);
        mChart = (LineChart) view.findViewById(R.id.chartLine);
        viewNullResult = (LinearLayout) view.findViewById(R.id.viewNullResult);
        // One dialog, reused by every load in this fragment.
        pd = new ProgressDialog(mContext);
        srlChart.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a load is dropped and its spinner stopped. Without this,
                // refreshChart would force isLoading false and start a second load over the
                // running one.
                if (!isLoading) {
                    refreshChart();
                } else {
                    srlChart.setRefreshing(false);
                }
            }
        });
        // The chart must be configured before onViewCreated starts the first load.
        settingLineChart();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Date mode loads at once. Holter mode calls getDataByHolter too, but that requests
        // nothing until event 1002 supplies mHolter.
        if (ViewData == 1) {
            bindData(0);
        } else {
            getDataByHolter();
        }
    }

    /**
     * Starts again from the initial load. The blank counts go back to 1000 and the chart data is
     * cleared, so the next bind builds new data sets and sizes the blanks to the server's counts.
     */
    private void refreshChart() {
        typeMR = 1;
        typeStart = 0;
        LEFT_BLANK_ENTRY_MAX = 1000;
        RIGHT_BLANK_ENTRY_MAX = 1000;
        if (mChart.getData() != null) {
            mChart.clearValues();
            mChart.clear();
        }
        // These resets are needed because an initial bind appends to both lists without clearing
        // them first.
        l_MeasurementResultStore = new ArrayList<>();
        l_MeasurementResultStoreOnChart = new ArrayList<>();
        isLoading = false;
        bindData(0);
    }

    /**
     * Routes a load by typeStart: 0 fetches the page around measurementTime, 1 the page before the
     * leftmost loaded result, and 2 the page after the rightmost loaded result.
     */
    private void bindData(float gt_xMin) {


        // Drops a request while another is running, so the stream of translate callbacks during
        // one drag starts at most one fetch.
        if (isLoading) {
            return;
        }

        isLoading = true;
        GestureEnd = 0;
        GestureStart = 0;
        xMinStartBind = 0;

        if (typeStart == 1) {
            xMinStartBind = gt_xMin;
        }
        switch (typeStart) {
            default:
                getData(0);
                break;
            case 1: {
                //begin
                if (prevCounter > 0) {
                    // The leftmost loaded result is the anchor; with nothing loaded, noon today is
                    // used instead.
                    if (l_MeasurementResultStore.size() > 0) {
                        measurementTime = l_MeasurementResultStore.get(0).getMeasureTime();
                    } else {
                        measurementTime = DateTimeUtility.getCurrTimeWithFormat("dd/MM/yyyy");
                        measurementTime = measurementTime + " 12:00:00";
                    }
                    // Position -1 asks for the rows before the anchor.
                    getData(-1);
                } else {
                    isLoading = false;
                }
                break;
            }


            case 2: {
                //end
                if (nextCounter > 0) {
                    // The rightmost loaded result is the anchor, with the same noon-today
                    // fallback.
                    if (l_MeasurementResultStore.size() > 0) {
                        measurementTime = l_MeasurementResultStore.get(l_MeasurementResultStore.size() - 1).getMeasureTime();
                    } else {
                        measurementTime = DateTimeUtility.getCurrTimeWithFormat("dd/MM/yyyy");
                        measurementTime = measurementTime + " 12:00:00";
                    }
                    // Position 1 asks for the rows after the anchor.
                    getData(1);
                } else {
                    isLoading = false;
                }
                break;
            }

        }

    }

    /**
     * Resets the paging mode, the blank counts and every list before a Holter load, so the first
     * bind lays out the padding again.
     */
    private void cleanChart() {
        try {
            typeStart = 0;
            LEFT_BLANK_ENTRY_MAX = 1000;
            RIGHT_BLANK_ENTRY_MAX = 1000;
            xVal = new ArrayList<String>();
            yVals1 = new ArrayList<Entry>();
            yVals2 = new ArrayList<Entry>();
            yVals3 = new ArrayList<Entry>();
            l_MeasurementResultStore = new ArrayList<>();
            l_MeasurementResultStoreOnChart = new ArrayList<>();
            if (mChart.getData() != null) {
                mChart.clearValues();
                mChart.clear();
                mChart.animateY(1000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the chart, then loads the current Holter's results. Nothing is requested, and the
     * chart stays empty, when no Holter is set, its id is below zero, or the network is off.
     */
    private void getDataByHolter() {
        try {
            cleanChart();
            if (mHolter != null && mHolter.getHolterId() > -1 && Utils.checkNetworkEnable(mContext)) {
                GetMeasurementResultsByHolterTask mGetMeasurementResultsByHolterTask = new GetMeasurementResultsByHolterTask(mContext, mHolter) {
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                        isLoading = true;
                        // cleanChart has just set typeStart to 0, so this load shows the dialog.
                        if (typeStart == 0) {
                            pd.setMessage(getString(R.string.result_loading));
                            pd.show();
                        }
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<List<MeasurementResultStore>> result) {
                        super.taskPostExcute(result);
                        isLoading = false;
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (result != null && result.getData() != null) {
                            // Holter replies are bound without the SQLite storing that date pages
                            // get.
                            bindDataMRHolter(result);
                        } else {
                            getDataMRHolterLocal();
                        }
                    }
                };
                mGetMeasurementResultsByHolterTask.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the Holter's stored results from SQLite and binds them as an initial load; exceptions
     * are only printed.
     */
    private void getDataMRHolterLocal() {
        try {
            APIResponse<List<MeasurementResultStore>> result = MeasurementResultStoreSql.getMSHolterFromSqlite(mContext, mHolter);
            bindDataMRHolter(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Bound as position 0, so both row counters are taken from the response.
     */
    private void bindDataMRHolter(APIResponse<List<MeasurementResultStore>> mResponse) {
        try {
            bindDataViewChart(mResponse, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of results around measurementTime: position -1 asks for earlier rows, 1
     * for later rows, 0 for the page around the anchor. The reply is bound with the position
     * actually used; offline, or on a null reply, the same page is read from SQLite.
     */
    private void getData(int position) {

        if (position == 0) {
            // With no anchor yet, the current date and time become the anchor, and the request
            // turns into a previous-rows query.
            if (measurementTime == null || measurementTime.length() == 0) {
                measurementTime = DateTimeUtility.getCurrTimeWithFormat("dd/MM/yyyy" + " HH:mm:ss");
                position = -1;
            } else if (!measurementTime.contains(" ")) {
                // measurementTime arrives as a date only (see event 1005); noon is appended to
                // give the query a full date and time. A time kept from an earlier load, as on a
                // pull to refresh, already has one.
                measurementTime = measurementTime + " 12:00:00";
            }

        }

        // Copied after the adjustment above because the anonymous task can only capture an
        // effectively final local; a reply to a request with no anchor is therefore bound as -1.
        int pos = position;

        GetResultsListPagingByDate mGetResultsListPagingByDate = new GetResultsListPagingByDate();
        mGetResultsListPagingByDate.setMeasureTime(measurementTime);
        mGetResultsListPagingByDate.setUserPatientId(fUserResponse.getUserId());
        mGetResultsListPagingByDate.setPosition(position);
        if (Utils.checkNetworkEnable(mContext)) {
            GetNextOrPrevResultsTask mGetNextOrPrevResultsTask = new GetNextOrPrevResultsTask(mContext, mGetResultsListPagingByDate) {
                @Override
                protected void taskPreExcute() {
                    super.taskPreExcute();
                    isLoading = true;
                    // Only initial loads show the dialog; paging runs without it.
                    if (typeStart == 0) {
                        pd.setMessage(getString(R.string.result_loading));
                        pd.show();
                    }
                }

                @Override
                protected void taskPostExcute(APIResponse<List<MeasurementResultStore>> result) {
                    super.taskPostExcute(result);
                    isLoading = false;
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (result != null && result.getData() != null) {
                        // Date pages are stored to SQLite before binding, and SQLite is read back
                        // when offline or when a reply is null.
                        MeasurementResultStoreSql.insertByList(mContext, result.getData());
                        bindDataViewChart(result, pos);
                    } else {
                        getDataLocal(pos);
                    }
                }
            };
            mGetNextOrPrevResultsTask.execute();
        } else {
            // Offline, the lock is released before the synchronous SQLite read and bind.
            isLoading = false;
            getDataLocal(position);
        }
    }

    /**
     * Reads the page for measurementTime and position from SQLite and binds it as if it were a
     * server reply; failures, including a null response, are only printed.
     */
    private void getDataLocal(int position) {
        try {

            APIResponse<List<MeasurementResultStore>> mResponse = MeasurementResultStoreSql.getListPagingByDateFromSqlite(mContext, measurementTime, position);
            bindDataViewChart(mResponse, position);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Updates the row counters, sizes the blank padding on the first bind, hands the rows to
     * setDataMeasurement, then shows or hides the empty view.
     */
    private void bindDataViewChart(APIResponse<List<MeasurementResultStore>> mResponse, int pos) {
        try {
            srlChart.setRefreshing(false);

            // A previous page refreshes only prevCounter and a next page only nextCounter; the
            // initial page takes both.
            if (pos == -1) {
                prevCounter = mResponse.getPrevRowsCounter();
            } else if (pos == 1) {
                nextCounter = mResponse.getNextRowsCounter();
            } else {
                prevCounter = mResponse.getPrevRowsCounter();
                nextCounter = mResponse.getNextRowsCounter();
            }

            // Padding is sized only while the chart has no data sets, that is, on the first bind
            // after a reset; paging binds keep the existing slot layout.
            if (mChart.getData() == null || mChart.getData().getDataSetCount() <= 0) {
                try {

                    if (mResponse.getData() != null) {
                        // The visible window widens to the row count minus 10 when that is at
                        // least the current width. For example, 35 rows with XRANGE_MAX at 20 give
                        // 25, while 25 rows (25 - 10 = 15) leave it at 20; it never shrinks.
                        if (mResponse.getData().size() - 10 >= XRANGE_MAX) {
                            XRANGE_MAX = mResponse.getData().size() - 10;
                        }
                        // Each side is capped at 1000 slots. For example, 4 earlier rows and 2500
                        // later rows give 4 left blanks and 1000 right blanks.
                        if (mResponse.getPrevRowsCounter() < LEFT_BLANK_ENTRY_MAX) {
                            LEFT_BLANK_ENTRY_MAX = mResponse.getPrevRowsCounter();
                        }

                        if (mResponse.getNextRowsCounter() < RIGHT_BLANK_ENTRY_MAX) {
                            RIGHT_BLANK_ENTRY_MAX = mResponse.getNextRowsCounter();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            setDataMeasurement(mResponse.getData(), pos);

            // An empty page during paging still hides the empty view; only an empty initial load
            // shows it.
            if (typeStart == 0 && (mResponse.getData() == null || mResponse.getData().size() == 0)) {
                viewNullResult.setVisibility(View.VISIBLE);
            } else {
                viewNullResult.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lays rows into chart slots and pushes them to the chart. Initial loads build the whole slot
     * list, while previous and next pages overwrite blank slots next to the loaded run.
     */
    private void setDataMeasurement(List<MeasurementResultStore> allMeasurementResultStore, int pos) {
        try {
            if (allMeasurementResultStore != null && allMeasurementResultStore.size() > 0) {
                if (typeMR == 1) {
                    if (typeStart == 1) {
                        // Index of the last blank before the loaded run. Example: 5 left blanks,
                        // 10 loaded and 3 next rows make 18 slots, so 18 - 10 - 3 - 1 = 4; the
                        // page then fills slots 4, 3, 2 and so on, moving left.
                        int currXMax = (l_MeasurementResultStoreOnChart.size() - l_MeasurementResultStore.size() - nextCounter) - 1;
                        for (int j = 0; j < allMeasurementResultStore.size(); j++) {
                            // Each row is inserted at the front of the loaded list, so the list
                            // keeps left-to-right chart order as later response items land further
                            // left.
                            l_MeasurementResultStore.add(0, allMeasurementResultStore.get(j));
                            l_MeasurementResultStoreOnChart.set((currXMax - j), allMeasurementResultStore.get(j));
                            xVal.set((currXMax - j), formatXValue(allMeasurementResultStore.get(j).getMeasureTime()));
                            yVals1.set((currXMax - j), new Entry((currXMax - j), allMeasurementResultStore.get(j).getBPSystolic()));
                            yVals2.set((currXMax - j), new Entry((currXMax - j), allMeasurementResultStore.get(j).getBPDiastolic()));
                            yVals3.set((currXMax - j), new Entry((currXMax - j), allMeasurementResultStore.get(j).getPulseRate()));
                        }

                    } else if (typeStart == 2) {
                        // First slot after the loaded run. Example: prevCounter 5 with 10 loaded
                        // gives 15, the first right blank; the value is clamped to the last slot.
                        int currXMax = prevCounter + l_MeasurementResultStore.size();
                        if (currXMax >= l_MeasurementResultStoreOnChart.size()) {
                            currXMax = l_MeasurementResultStoreOnChart.size() - 1;
                        }
                        for (int j = 0; j < allMeasurementResultStore.size(); j++) {
                            l_MeasurementResultStore.add(allMeasurementResultStore.get(j));
                            l_MeasurementResultStoreOnChart.set((currXMax + j), allMeasurementResultStore.get(j));
                            xVal.set((currXMax + j), formatXValue(allMeasurementResultStore.get(j).getMeasureTime()));
                            yVals1.set((currXMax + j), new Entry((currXMax + j), allMeasurementResultStore.get(j).getBPSystolic()));
                            yVals2.set((currXMax + j), new Entry((currXMax + j), allMeasurementResultStore.get(j).getBPDiastolic()));
                            yVals3.set((currXMax + j), new Entry((currXMax + j), allMeasurementResultStore.get(j).getPulseRate()));
                        }
                    } else {
                        // An initial layout starts with fresh label and entry lists, since the old
                        // ones may hold a different number of slots.
                        xVal = new ArrayList<String>();
                        yVals1 = new ArrayList<Entry>();
                        yVals2 = new ArrayList<Entry>();
                        yVals3 = new ArrayList<Entry>();

                        for (int j = 0; j < LEFT_BLANK_ENTRY_MAX; j++) {
                            MeasurementResultStore mMeasurementResultStore = new MeasurementResultStore();
                            l_MeasurementResultStoreOnChart.add(mMeasurementResultStore);
                        }

                        // The response is added last item first, so its last item sits leftmost on
                        // the chart.
                        for (int j = allMeasurementResultStore.size() - 1; j >= 0; j--) {
                            l_MeasurementResultStore.add(allMeasurementResultStore.get(j));
                            l_MeasurementResultStoreOnChart.add(allMeasurementResultStore.get(j));
                        }

                        for (int j = 0; j < RIGHT_BLANK_ENTRY_MAX; j++) {
                            MeasurementResultStore mMeasurementResultStore = new MeasurementResultStore();
                            l_MeasurementResultStoreOnChart.add(mMeasurementResultStore);
                        }

                        // Slot j becomes x value j in all three lines; blank slots get their
                        // labels from their empty time.
                        for (int j = 0; j < l_MeasurementResultStoreOnChart.size(); j++) {
                            xVal.add(formatXValue(l_MeasurementResultStoreOnChart.get(j).getMeasureTime()));
                            yVals1.add(new Entry(j, l_MeasurementResultStoreOnChart.get(j).getBPSystolic()));
                            yVals2.add(new Entry(j, l_MeasurementResultStoreOnChart.get(j).getBPDiastolic()));
                            yVals3.add(new Entry(j, l_MeasurementResultStoreOnChart.get(j).getPulseRate()));
                        }
                    }

                } else {

                    xVal = new ArrayList<String>();
                    yVals1 = new ArrayList<Entry>();
                    yVals2 = new ArrayList<Entry>();
                    yVals3 = new ArrayList<Entry>();
                    l_MeasurementResultStore = new LinkedList<>();
                    l_MeasurementResultStoreOnChart = new LinkedList<>();


                    for (int i = allMeasurementResultStore.size() - 1; i >= 0; i--) {
                        l_MeasurementResultStore.add(allMeasurementResultStore.get(i));
                        l_MeasurementResultStoreOnChart.add(allMeasurementResultStore.get(i));
                    }

                    for (int j = 0; j < l_MeasurementResultStoreOnChart.size(); j++) {
                        xVal.add(formatXValue(l_MeasurementResultStoreOnChart.get(j).getMeasureTime()));

                        yVals1.add(new Entry(j, l_MeasurementResultStoreOnChart.get(j).getBPSystolic()));
                        yVals2.add(new Entry(j, l_MeasurementResultStoreOnChart.get(j).getBPDiastolic()));
                        yVals3.add(new Entry(j, l_MeasurementResultStoreOnChart.get(j).getPulseRate()));
                    }
                }


                // When data sets exist, their values are swapped in place and no scroll position
                // is set, so a paged load leaves the view where the user dragged it.
                if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {

                    LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
                    LineDataSet set2 = (LineDataSet) mChart.getData().getDataSetByIndex(1);
                    LineDataSet set3 = (LineDataSet) mChart.getData().getDataSetByIndex(2);
                    set1.setValues(yVals1);
                    set2.setValues(yVals2);
                    set3.setValues(yVals3);

                    mChart.setVisibleXRangeMaximum(XRANGE_MAX);

                    mChart.getData().notifyDataChanged();
                    mChart.notifyDataSetChanged();
                } else {

                    LineDataSet set1;
                    LineDataSet set2;
                    LineDataSet set3;

                    // create a dataset and give it a type
                    set1 = new LineDataSet(yVals1, getResources().getString(R.string.text_cao));
                    // Systolic is plotted against the left axis, the only axis with visible labels
                    // and limit lines.
                    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    set1.setColor(getResources().getColor(R.color.tam_thu));
                    set1.setCircleColor(getResources().getColor(R.color.tam_thu));
                    set1.setLineWidth(2f);
                    set1.setCircleRadius(3f);
                    set1.setFillAlpha(65);
                    set1.setFillColor(getResources().getColor(R.color.tam_thu));
                    set1.setHighLightColor(Color.rgb(244, 117, 117));
                    set1.setDrawCircleHole(false);

                    set2 = new LineDataSet(yVals2, getResources().getString(R.string.text_thap));
                    // Diastolic and pulse use the hidden right axis, which settingLineChart gives
                    // the same range.
                    set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    set2.setColor(getResources().getColor(R.color.tam_truong));
                    set2.setCircleColor(getResources().getColor(R.color.tam_truong));
                    set2.setLineWidth(2f);
                    set2.setCircleRadius(3f);
                    set2.setFillAlpha(65);
                    set2.setFillColor(getResources().getColor(R.color.tam_truong));
                    set2.setDrawCircleHole(false);
                    set2.setHighLightColor(Color.rgb(244, 117, 117));

                    set3 = new LineDataSet(yVals3, getResources().getString(R.string.text_nhiptim));
                    set3.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    set3.setColor(getResources().getColor(R.color.nhip_tim));
                    set3.setCircleColor(getResources().getColor(R.color.nhip_tim));
                    set3.setLineWidth(2f);
                    set3.setCircleRadius(3f);
                    set3.setFillAlpha(65);
                    set3.setFillColor(getResources().getColor(R.color.nhip_tim));
                    set3.setDrawCircleHole(false);
                    set3.setHighLightColor(Color.rgb(244, 117, 117));

                    // create a data object with the datasets
                    LineData data = new LineData(set1, set2, set3);
                    data.setValueTextColor(Color.BLACK);
                    data.setValueTextSize(9f);

                    // set data
                    mChart.setData(data);
                    mChart.setVisibleXRangeMaximum(XRANGE_MAX);

                    if (typeMR == 1) {

                        // Picks the initial scroll position: near the anchor when there is one,
                        // otherwise the last slot.
                        if (measurementTime.length() > 0) {
                            int startIndex = -1;

                            for (int i = 0; i < l_MeasurementResultStore.size(); i++) {
                                // The first loaded row whose time contains the anchor string
                                // becomes the target.
                                if (l_MeasurementResultStore.get(i).getMeasureTime().contains(measurementTime)) {
                                    startIndex = i;
                                    break;
                                }
                            }


                            if (startIndex >= 0) {
                                // Steps left until at least XRANGE_MAX rows remain from the target
                                // to the end, so the window is filled. Example: with 30 loaded,
                                // XRANGE_MAX 20 and a match at 25, the target moves back to 10,
                                // and the view starts at slot prevCounter + 10.
                                for (; (l_MeasurementResultStore.size() - startIndex) < XRANGE_MAX; ) {
                                    if (startIndex > 0) {
                                        startIndex -= 1;
                                    } else {
                                        break;
                                    }
                                }
                                mChart.moveViewToX((prevCounter + startIndex));
                            } else {
                                // With no match, the view starts at slot prevCounter, which is the
                                // first loaded result when the left padding equals the earlier-row
                                // count.
                                mChart.moveViewToX(prevCounter);
                            }

                        } else {
                            // An empty anchor scrolls the view to the last slot.
                            mChart.moveViewToX((l_MeasurementResultStoreOnChart.size() - 1));
                        }
                    }
                }

                mChart.invalidate();
            } else {
                if (pos == -1) {
                    if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
                        mChart.clear();
                        mChart.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers this fragment as the chart's selection and gesture listener, then configures
     * touch, legend and both axes.
     */
    private void settingLineChart() {
        mChart.setOnChartValueSelectedListener(this);
        mChart.setOnChartGestureListener(this);
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragDecelerationFrictionCoef(0.9f);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        // Dragging across points highlights them, which fires onValueSelected; isSingleTap keeps
        // those drag highlights from being posted.
        mChart.setHighlightPerDragEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);


        // set an alternative background color
        mChart.setBackgroundColor(Color.WHITE);


        mChart.animateY(1000);

        // get the legend
        Legend l = mChart.getLegend();

        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.BLACK);

        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole slot indexes, matching the integer x values and the
        // label lookup.
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(300f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Rounds to a slot index. Past the label list the number itself is shown, and
                // below zero the label is empty; for example, with 40 labels, 39.6 rounds to 40
                // and shows "40".
                int intVal = Math.round(value);

                if (intVal >= xVal.size()) {
                    return "" + intVal;
                }

                if (intVal < 0) {
                    return "";
                }

                return xVal.get(intVal);
            }
        });


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setAxisMaximum(Y_AXIS_MAX);
        leftAxis.setAxisMinimum(Y_AXIS_MIN);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);

        // Horizontal reference lines at 90 and 140 on the left axis.
        LimitLine limitLine_1 = new LimitLine(90f);
        limitLine_1.setLineColor(Color.parseColor("#9bd9a4"));
        leftAxis.addLimitLine(limitLine_1);
        LimitLine limitLine_2 = new LimitLine(140f);
        limitLine_2.setLineColor(Color.parseColor("#f58d91"));
        leftAxis.addLimitLine(limitLine_2);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setTextColor(ColorTemplate.getHoloBlue());
        rightAxis.setAxisMaximum(Y_AXIS_MAX);
        rightAxis.setAxisMinimum(Y_AXIS_MIN);
        rightAxis.setDrawGridLines(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setDrawLabels(false);
        // Disabled and unlabelled, yet its 0 to 300 range still sets where the diastolic and pulse
        // lines sit, so they line up with the left-axis labels.
        rightAxis.setEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        myAppCompatActivity = (AppCompatActivity) context;
    }

    /**
     * Turns a time of the form dd/MM/yyyy HH:mm:ss into HH:mm dd/MM. Empty input, or input without
     * a space, gives an empty label; if splitting fails, the raw string is returned.
     */
    private String formatXValue(String xVal) {
        String retVal = "";

        try {
            if (TextUtils.isEmpty(xVal)) {
                return "";
            }
            if (xVal.contains(" ")) {
                String[] xSplit = xVal.split(" ");
                String date = xSplit[0];
                String time = xSplit[1];
                String[] dateSplit = date.split("/");
                String[] timeSplit = time.split(":");
                retVal = timeSplit[0] + ":" + timeSplit[1];
                retVal += " " + dateSplit[0] + "/" + dateSplit[1];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            retVal = xVal;
        }
        return retVal;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (isSingleTap) {
            int index = Math.round(e.getX());
            MeasurementResultStore measurementResultStore = l_MeasurementResultStoreOnChart.get(index);
            // Points whose systolic value is not above zero are ignored.
            if (measurementResultStore.getBPSystolic() > 0) {
                // Compared by result id, so tapping the same result again is not posted twice.
                if (measurementResultStoreSelect == null || measurementResultStoreSelect.getMeasurementResultId() != measurementResultStore.getMeasurementResultId()) {
                    measurementResultStoreSelect = measurementResultStore;
                    eventBus.post(new MessageEvent(1019, new Gson().toJson(measurementResultStoreSelect)));
                }
            }
        }
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Any new gesture clears the tap flag, so only a tap, not a drag, enables a selection.
        GestureStart = 1;
        GestureEnd = 0;
        isSingleTap = false;
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        GestureEnd = 1;
        GestureStart = 0;
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        isSingleTap = true;
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    /**
     * Starts paging when a drag brings an edge of the loaded run within 2 slots of the visible
     * edge. Example: prevCounter 5 with 10 loaded puts results at slots 5 to 14; dragging left
     * with the highest visible slot at 13 or more fetches the next page, and dragging right with
     * the lowest at 7 or less fetches the previous one.
     */
    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        float xMax = mChart.getHighestVisibleX();
        float xMin = mChart.getLowestVisibleX();
        int intxMax = Math.round(xMax);
        int intxMin = Math.round(xMin);

        if (dX < 0 && intxMax >= (prevCounter + l_MeasurementResultStore.size()) - 2) {
            xMinStartBind_ = xMax;
            // typeStart is set before bindData reads it to choose the direction. It stays set, so
            // later binds skip the dialog and the empty view until a reload puts it back to 0.
            typeStart = 2;
            bindData(0);
        } else if (dX > 0 && intxMin <= (prevCounter + 2)) {
            xMinStartBind_ = xMin;
            typeStart = 1;
            bindData(xMin);
        }
    }

    /**
     * Delivered on the main thread because both branches touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Event 1002 carries a Holter as JSON and is acted on only in Holter mode.
        if (event.getRequestCode() == 1002) {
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
            // Event 1005 carries a date without a time; state is reset as in refreshChart, and the
            // page around that date is fetched.
            if (ViewData == 1) {
                measurementTime = event.getData();
                LEFT_BLANK_ENTRY_MAX = 1000;
                RIGHT_BLANK_ENTRY_MAX = 1000;
                xVal = new ArrayList<String>();
                yVals1 = new ArrayList<Entry>();
                yVals2 = new ArrayList<Entry>();
                yVals3 = new ArrayList<Entry>();
                l_MeasurementResultStore = new ArrayList<>();
                l_MeasurementResultStoreOnChart = new ArrayList<>();
                if (mChart.getData() != null) {
                    mChart.clearValues();
                    mChart.clear();
                    mChart.animateY(1000);
                }
                typeStart = 0;
                // Calls getData directly rather than bindData, so the load starts even while
                // isLoading is set.
                getData(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }
}
