/*
 * Hosts three child fragments in stacked frames, a result list, a chart and a HolterABPR2Fragment
 * report, and shows one at a time. A floating button advances TypeView and refreshView toggles
 * frame visibility and the button icon. ViewData is passed to the list and chart children and
 * decides whether the report joins the cycle. An event-bus message 1019 switches back to the list.
 */
package com.evbetor.suckhoe24h.Fragments.Result;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.Fragments.Holter.HolterABPR2Fragment;
import com.evbetor.suckhoe24h.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private AppCompatActivity myAppCompatActivity;
    private EventBus eventBus = EventBus.getDefault();
    private FloatingActionButton btnChangeTypeView;
    private FrameLayout flResult;
    private FrameLayout flChart;
    private FrameLayout flReport;
    /**
     * Each tap of btnChangeTypeView moves to the next view: list and chart, then for a holter
     * (ViewData 2) its ABPM report.
     */
    private int TypeView = 1; // 1: List , 2: Chart, 3: Report
    /**
     * Set only by the one-argument constructor; refreshView handles the values 1 and 2.
     */
    private int ViewData = 1;

    public ResultFragment() {
        // Required empty public constructor
    }

    public ResultFragment(int viewData) {
        ViewData = viewData;
    }

    public static ResultFragment newInstance() {
        ResultFragment fragment = new ResultFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        eventBus.register(this);
        btnChangeTypeView = (FloatingActionButton) view.findViewById(R.id.btnChangeTypeView);
        flResult = (FrameLayout) view.findViewById(R.id.flResult);
        flChart = (FrameLayout) view.findViewById(R.id.flChart);
        flReport = (FrameLayout) view.findViewById(R.id.flReport);

        btnChangeTypeView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three children are created on every view creation, even for ViewData 1, where
        // refreshView keeps the report frame hidden.
        Fragment fragViewList = new ResultViewListFragment(ViewData);
        Fragment fragViewChart = new ResultViewChartFragment(ViewData);
        Fragment fragViewReport = new HolterABPR2Fragment();
        FragmentTransaction ftList = getChildFragmentManager().beginTransaction();
        // A new fragment has a null tag, so getTag() adds each child without a tag.
        ftList.replace(R.id.flResult, fragViewList, fragViewList.getTag());
        ftList.commit();
        FragmentTransaction ftChart = getChildFragmentManager().beginTransaction();
        ftChart.replace(R.id.flChart, fragViewChart, fragViewChart.getTag());
        ftChart.commit();

        FragmentTransaction ftReport = getChildFragmentManager().beginTransaction();
        ftReport.replace(R.id.flReport, fragViewReport, fragViewReport.getTag());
        ftReport.commit();
        // Applied after the child transactions so the frames match TypeView from the start.
        refreshView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        myAppCompatActivity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btnChangeTypeView) {
                // Cycle length is 3 for ViewData 2 and 2 otherwise: with 2, TypeView goes 1, 2, 3,
                // then 3 % 3 + 1 = 1; with 1 it alternates 1, 2, 1.
                TypeView = TypeView % (ViewData == 2 ? 3 : 2) + 1;
                refreshView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The button shows the icon of the view it switches to: the chart icon while the list is
     * visible. Only a holter (ViewData 2) shows the report frame. Any other ViewData keeps the
     * layout's visibility.
     */
    private void refreshView() {
        try {
            if (ViewData == 1) {
                if (TypeView == 1) {
                    btnChangeTypeView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_view_chart));
                    flResult.setVisibility(View.VISIBLE);
                    flChart.setVisibility(View.GONE);
                } else {
                    btnChangeTypeView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_view_list));
                    flResult.setVisibility(View.GONE);
                    flChart.setVisibility(View.VISIBLE);
                }
                // The report frame is never shown for plain results.
                flReport.setVisibility(View.GONE);
            } else if (ViewData == 2) {
                if (TypeView == 1) {
                    btnChangeTypeView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_view_chart));
                    flResult.setVisibility(View.VISIBLE);
                    flChart.setVisibility(View.GONE);
                } else {
                    btnChangeTypeView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_view_list));
                    flResult.setVisibility(View.GONE);
                    // Reached with TypeView 2 or 3; the chart shows only for 2, and the next line
                    // shows the report for 3.
                    flChart.setVisibility(TypeView == 2 ? View.VISIBLE : View.GONE);
                }
                flReport.setVisibility(TypeView == 3 ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Message 1019 resets to the list view, skipping the refresh when the list is already
        // shown.
        if (event.getRequestCode() == 1019) {
            if (TypeView != 1) {
                TypeView = 1;
                refreshView();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreateView so the bus stops delivering to this
        // fragment.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
