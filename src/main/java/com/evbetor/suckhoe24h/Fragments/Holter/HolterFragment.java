/*
 * Holds two stacked frames, one with a HolterListFragment and one with a ResultFragment built with
 * argument 2, and shows only one at a time according to TypeView. Events on the default EventBus
 * switch between them: 1001 moves to the result frame and re-posts its data as 1002, and 1004
 * moves back to the list.
 */
package com.evbetor.suckhoe24h.Fragments.Holter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.Fragments.Result.ResultFragment;
import com.evbetor.suckhoe24h.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HolterFragment extends Fragment {

    private Context mContext;
    private AppCompatActivity myAppCompatActivity;
    private FrameLayout flHolter, flHolterResult;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * 1 shows the list frame; any other value shows the result frame.
     */
    private int TypeView = 1;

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
        View view = inflater.inflate(R.layout.fragment_holter, container, false);
        eventBus.register(this);
        flHolter = (FrameLayout) view.findViewById(R.id.flHolter);
        flHolterResult = (FrameLayout) view.findViewById(R.id.flHolterResult);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // New children are made for each new view, and replace drops whatever a frame held before.
        // A fragment not yet added has no tag, so both are added with a null tag.
        Fragment fragViewList = new HolterListFragment();
        Fragment fragViewChart = new ResultFragment(2);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.flHolter, fragViewList, fragViewList.getTag());
        ft.commit();

        FragmentTransaction ft1 = getChildFragmentManager().beginTransaction();
        ft1.replace(R.id.flHolterResult, fragViewChart, fragViewChart.getTag());
        ft1.commit();

        // The commits above run later, so this sets frame visibility before the children are
        // attached; the start state is always the list.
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

    private void refreshView() {
        try {
            if (TypeView == 1) {
                flHolter.setVisibility(View.VISIBLE);
                flHolterResult.setVisibility(View.GONE);
            } else {
                flHolter.setVisibility(View.GONE);
                flHolterResult.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The data is forwarded even if the result frame was already shown.
        if (event.getRequestCode() == 1001) {

            if(TypeView==1){
                TypeView =2;
            }
            refreshView();
            // Re-posted after the frame becomes visible, so any 1002 subscriber gets the same data
            // while the chart is on screen.
            eventBus.post(new MessageEvent(1002,event.getData()));

        } else if (event.getRequestCode() == 1004) {
            // Only acts when the result frame is showing; a 1004 received while the list is shown
            // changes nothing.
            if(TypeView==2){
                TypeView =1;
                refreshView();
            }

        }
    }

    @Override
    public void onDestroy() {
        // Paired with the register in onCreateView; events that arrive after this are no longer
        // received.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
