/*
 * Hosts two child fragments, a list and a result view, in two frames and shows one at a time
 * according to TypeView. Event 1001 switches to the result frame and reposts its data as event
 * 1002; event 1004 switches back to the list. Registration with the default event bus lasts from
 * onCreateView until onDestroy.
 */
package com.evbetor.suckhoe24h.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evbetor.suckhoe24h.CustormViews.MessageEvent;
import com.evbetor.suckhoe24h.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HolterFragment extends Fragment {

    private EventBus eventBus = EventBus.getDefault();
    private Context mContext;
    private AppCompatActivity myAppCompatActivity;
    private FrameLayout flHolter, flHolterResult;
    /**
     * Any value other than 1 shows the result frame instead of the list.
     */
    private int TypeView = 1; // 1- Danh sách
    public static ResultFragment newInstance() {
        ResultFragment fragment = new ResultFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_holter, container, false);
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        flHolter = (FrameLayout) view.findViewById(R.id.flHolter);
        flHolterResult = (FrameLayout) view.findViewById(R.id.flHolterResult);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list goes into the first frame and a ResultFragment built with 2 into the second,
        // each in its own transaction. getTag() on a fragment that is not yet added gives null, so
        // neither child is tagged. Each time the view is created, both children are attached anew
        // and replace earlier ones.
        Fragment fragViewList = new HolterListFragment();

        Fragment fragViewChart = new ResultFragment(2);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.flHolter, fragViewList, fragViewList.getTag());
        ft.commit();

        FragmentTransaction ft2 = getChildFragmentManager().beginTransaction();
        ft2.replace(R.id.flHolterResult, fragViewChart, fragViewChart.getTag());
        ft2.commit();

        // Applies the current TypeView, so a recreated view shows the same frame as before.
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
        myAppCompatActivity = (AppCompatActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only toggles visibility; both children stay attached.
     */
    private void refreshView(){
        try{
            if(TypeView ==1){
                flHolter.setVisibility(View.VISIBLE);
                flHolterResult.setVisibility(View.GONE);
            }
            else{
                flHolter.setVisibility(View.GONE);
                flHolterResult.setVisibility(View.VISIBLE);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Switches to the result frame and then forwards the received data unchanged as 1002. A
        // 1001 that arrives while already on 2 still reposts.
        if(event.getRequestCode() == 1001){
            if(TypeView ==1){
                TypeView = 2;
            }
            refreshView();
            eventBus.post(new MessageEvent(1002, event.getData()));
        }else if(event.getRequestCode() == 1004){
            // A 1004 acts only while the result frame is showing.
            if(TypeView ==2){
                TypeView = 1;
                refreshView();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Ends the registration made in onCreateView.
        eventBus.unregister(this);
        super.onDestroy();
    }


}
