/*
 * Shows the focused account's notifications as a paged RecyclerView list and opens a detail screen
 * when one is tapped. onViewCreated wires a scroll listener and a swipe-to-refresh listener, then
 * calls refreshView. refreshView resets paging to page 0 and calls bindDataViewMsg, which runs a
 * GetNotificationsTask. That task's taskPostExcute advances the page counter and hands the rows to
 * bindViewMsgByData, either as a first load or as a load-more. The fields pageIndexNotification,
 * isLoading, isLoadBottom and lNotification are shared between the listeners, the task callback
 * and onClick, which marks the tapped row with status 5.
 */
package com.evbetor.suckhoe24h.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evbetor.suckhoe24h.Activity.Account.MailSystemDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemiderNotifyDetailActivity;
import com.evbetor.suckhoe24h.Activity.Reminder.RemindActivity;
import com.evbetor.suckhoe24h.Activity.Result.ResultDetailActivity;
import com.evbetor.suckhoe24h.Adapters.NotificationsAdapter;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetNotifications;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.Notification;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.GetNotificationsTask;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed as `this` into NotificationsAdapter, so the adapter calls back onClick with the tapped
 * notification and its position.
 */
public class NotificationFragment extends Fragment implements NotificationsAdapter.OnClickHandler {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private ImageButton back_btn;
    private Button btnTabMessage;
    private Button btnTabChat;
    private TextView tv_title;
    private NotificationsAdapter mNotificationsAdapter;
    private int typeView = 2;
    /**
     * Next page to request. taskPostExcute adds one after a non-empty page and sets it back to 0
     * after an empty or failed one; load-more from scrolling only runs while it is above 0.
     */
    private int pageIndexNotification = 0;// Bắt đầu bằng trang số 0.
    private int pageSizeNotification = 20;
    private Context mContext;
    /**
     * isLoading is true from taskPreExcute until taskPostExcute and blocks a second request.
     * isLoadBottom turns false once a page comes back empty, which stops scroll loading until a
     * refresh.
     */
    private boolean isLoading = false, isLoadBottom = true, isLoadingDetail = false;
    private LinearLayout llNotifyNewTop;
    private RecyclerView rvListNotifyDetail;
    private RecyclerView rvListMessage;
    MeasurementResultStore mMeasurementResultStore;
    Notification mNotificationSelect;
    SqliteDBHelper myDatabase;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout llMsgNotifyDetailActivity;
    private Button btnRefreshNotifyDetailActivity;
    private TextView tvMsgNotifyDetailActivity;
    private RelativeLayout rlWattingNotifyActivity;
    private TextView tvNotifyNewTopCount;
    /**
     * Rows currently listed. A first load replaces it with the task's result list, and a load-more
     * appends to it; onClick indexes it by adapter position.
     */
    List<Notification> lNotification = new ArrayList<>();
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Stores both strings in the arguments Bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static NotificationFragment newInstance(String param1, String param2) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for network checks, account lookup, the adapter and every Intent built here.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_notification, container, false);

        llMsgNotifyDetailActivity = root.findViewById(R.id.llMsgNotifyDetailActivity);
        btnRefreshNotifyDetailActivity = root.findViewById(R.id.btnRefreshNotifyDetailActivity);
        tvMsgNotifyDetailActivity = root.findViewById(R.id.tvMsgNotifyDetailActivity);
        rlWattingNotifyActivity = root.findViewById(R.id.rlWattingNotifyActivity);
        rvListMessage = root.findViewById(R.id.rvListMessage);
        // The refresh listener that uses this view is attached later, in onViewCreated.
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView
                    .VERTICAL, false);
            // The scroll listener casts getLayoutManager() to LinearLayoutManager, so the manager
            // set here has to stay a LinearLayoutManager.
            rvListMessage.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            rvListMessage.setHasFixedSize(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rvListMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (dy > 0) can trigger a load-more.
                if (dy > 0) {
                    LinearLayoutManager layoutParams = (LinearLayoutManager) rvListMessage.getLayoutManager();
                    int visibleItemCount = layoutParams.getChildCount();
                    int totalItemCount = layoutParams.getItemCount();
                    int pastVisiblesItems = layoutParams.findFirstVisibleItemPosition();

                    if (!isLoading) {
                        // True once the last row is on screen. For example, with 20 rows, 5
                        // visible and the first visible at position 15, 5 + 15 >= 20 triggers a
                        // load.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // The pageIndexNotification > 0 check leaves page 0 to refreshView.
                            // After an empty page the index is 0 and isLoadBottom is false, so
                            // further scrolling fetches nothing.
                            if (isLoadBottom == true && pageIndexNotification > 0) {
                                bindDataViewMsg();
                            }

                        }
                    }
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
                // The spinner is hidden right after the request starts, because the task runs
                // asynchronously and reports later through taskPostExcute.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Initial load when the view is first created.
        refreshView();
    }


    private void refreshView() {
        llMsgNotifyDetailActivity.setVisibility(View.GONE);
        rvListMessage.setVisibility(View.VISIBLE);
        // With the index at 0, the request is sent for page 0 and its result is bound as a first
        // load (type 1), which replaces the list.
        pageIndexNotification = 0;
        bindDataViewMsg();
        logAction();
    }

    private void bindDataViewMsg() {
        try {
            // Every path that neither starts a task nor takes the offline branch falls through to
            // the error Toast at the end. These paths are: no focused user id above 0, a request
            // already in flight, a thrown exception, or being offline on a page after 0.
            if (Utils.checkNetworkEnable(mContext)) {
                llMsgNotifyDetailActivity.setVisibility(View.GONE);
                UserResponse mUserResponse = new UserResponse();
                mUserResponse.setUserId(Utils.getAccountFocus(mContext).getUserId());
                if (mUserResponse.getUserId() > 0) {
                    if (pageIndexNotification > -1) {
                        if (!isLoading) {
                            final GetNotifications getNotifications = new GetNotifications();
                            {
                                getNotifications.setPageIndex(pageIndexNotification);
                                getNotifications.setUserId(Utils.getAccountFocus(mContext).getUserId());
                                getNotifications.setNotificationTypeId(0);
                            }
                            // The anonymous subclass overrides the task's pre and post hooks to
                            // keep the isLoading flag and the paging state in step with the
                            // request.
                            GetNotificationsTask getNotificationsTask = new GetNotificationsTask(mContext, getNotifications) {
                                @Override
                                protected void taskPreExcute() {
                                    isLoading = true;
                                }

                                @Override
                                protected void taskPostExcute(APIResponse<List<Notification>> result) {
                                    // Cleared first, so the next scroll or refresh can send a
                                    // request even if the code below throws.
                                    isLoading = false;
                                    List<Notification> list = new ArrayList<>();
                                    rlWattingNotifyActivity.setVisibility(View.GONE);
                                    try {
                                        // Paging example: page 0 returns 20 rows, so the index
                                        // becomes 1. Page 1 then returns none, so the index
                                        // becomes 0 and isLoadBottom becomes false. A null result
                                        // or null data counts as empty.
                                        if (result != null && result.getData() != null) {
                                            list = result.getData();
                                            if (list.size() > 0) {
                                                pageIndexNotification = pageIndexNotification + 1;
                                                isLoadBottom = true;
                                            } else {
                                                pageIndexNotification = 0;
                                                isLoadBottom = false;
                                            }
                                        } else {
                                            pageIndexNotification = 0;
                                            isLoadBottom = false;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The type comes from the page index captured in the request,
                                    // not from the field just updated above. A request for page 0
                                    // binds as type 1 and replaces the list; page 2 binds as type
                                    // 2 and appends.
                                    bindViewMsgByData(list, getNotifications.getPageIndex() == 0 ? 1 : 2);
                                }
                            };
                            // The return skips the error Toast, because the result arrives later
                            // through taskPostExcute.
                            getNotificationsTask.execute();
                            return;
                        }
                    }
                }

            } else if (pageIndexNotification == 0) {
                llMsgNotifyDetailActivity.setVisibility(View.VISIBLE);
                tvMsgNotifyDetailActivity.setText("Không có kết nối internet");
                rvListMessage.setVisibility(View.GONE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(mContext, "Đã có lỗi lấy dữ liệu", Toast.LENGTH_SHORT).show();
    }

    /**
     * The adapter is created lazily, only on the first non-empty result.
     */
    private void bindViewMsgByData(List<Notification> lNotifications, int type) { // Load lần đầu (1), Loadmore  (2)
        try {
            if (lNotifications != null && lNotifications.size() > 0) {
                if (mNotificationsAdapter == null) {
                    Log.d("bindViewMsgByData", "mNotificationsAdapter == null");
                    mNotificationsAdapter = new NotificationsAdapter(mContext, this);
                    rvListMessage.setAdapter(mNotificationsAdapter);
                }
                Log.d("bindViewMsgByData", "type" + type);
                if (type == 1) {
                    // lNotification now refers to the same list object the task returned, so later
                    // appends change that object.
                    lNotification = lNotifications;
                    mNotificationsAdapter.setlNotifications(lNotifications);
                } else {

                    // If nothing is listed yet, a load-more page is dropped rather than added.
                    if (lNotification != null && lNotification.size() > 0) {
                        // A trailing row with status id -100 is removed before the new page is
                        // appended, so it does not end up between pages.
                        if (lNotification.get(lNotification.size() - 1).getNotificationStatusId()
                                == -100) {
                            lNotification.remove(lNotification.size() - 1);
                        }

                        lNotification.addAll(lNotifications);
                        mNotificationsAdapter.setlNotifications(lNotification);
                    }
                }
                mNotificationsAdapter.notifyDataSetChanged();
            } else {
                // An empty first load shows the "no data" message; the RecyclerView itself is left
                // visible.
                if (type == 1) {
                    if (mNotificationsAdapter != null) {
                        mNotificationsAdapter.setlNotifications(new ArrayList<Notification>());
                    }
                    llMsgNotifyDetailActivity.setVisibility(View.VISIBLE);
                    tvMsgNotifyDetailActivity.setText("Không có dữ liệu");
                } else if (type == 2) {
                    // An empty load-more adds nothing; it only removes a trailing row with status
                    // id -100, if there is one, and refreshes the adapter.
                    if (lNotification != null && lNotification.size() > 0) {
                        if (lNotification.get(lNotification.size() - 1).getNotificationStatusId()
                                == -100) {
                            lNotification.remove(lNotification.size() - 1);
                            mNotificationsAdapter.setlNotifications(lNotification);
                            mNotificationsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logAction() {
    }

    @Override
    public void onClick(Notification notification, int pos) {
        // Rows without a positive UserNotificationId are ignored: nothing opens and nothing is
        // marked.
        if (notification != null && notification.getUserNotificationId() > 0) {
            mNotificationSelect = notification;
            // Status 5 marks a notification as read
            if (notification.getNotificationTypeId() == 2) {
                Intent mIntent = new Intent(mContext, ResultDetailActivity.class);
                mIntent.putExtra("MeasureResultId", notification.getObjectId());
                mIntent.putExtra("From", "NotificationActivity");
                mIntent.putExtra("UserIdResultView", notification.getSubjectId());
                // UserNotificationId is passed only for rows whose status is not yet 5; each
                // branch below follows the same rule.
                if (notification.getNotificationStatusId() != 5) {
                    mIntent.putExtra("UserNotificationId", notification.getUserNotificationId());
                }
                startActivity(mIntent);
            } else if (mNotificationSelect.getNotificationTypeId() == 3) {
                Intent mIntent = new Intent(mContext, MailSystemDetailActivity.class);
                mIntent.putExtra("From", "NotificationActivity");
                // For this type, the target id is sent as SystemNotificationId, while the other
                // screens receive the object id.
                mIntent.putExtra("SystemNotificationId", notification.getTargetId());
                if (notification.getNotificationStatusId() != 5) {
                    mIntent.putExtra("UserNotificationId", notification.getUserNotificationId());
                }
                startActivity(mIntent);
            } else if (mNotificationSelect.getNotificationTypeId() == 5)
            {
                Intent intent = new Intent(mContext, RemiderDetailActivity.class);
                intent.putExtra("ShowFrom", "NotifyActivity");
                intent.putExtra("RemiderId", notification.getObjectId());
                intent.putExtra("NotifyObj", notification);
                if (notification.getNotificationStatusId() != 5) {
                    intent.putExtra("UserNotificationId", notification.getUserNotificationId());
                }
                startActivity(intent);
            } else if (mNotificationSelect.getNotificationTypeId() == 6)
            {
                // This branch passes no id for the tapped row other than the optional
                // UserNotificationId.
                Intent mIntent = new Intent(mContext, RemindActivity.class);
                if (notification.getNotificationStatusId() != 5) {
                    mIntent.putExtra("UserNotificationId", notification.getUserNotificationId());
                }
                startActivity(mIntent);
            }

            // This check is separate from the chain above. Types 7, 8 and 9 open
            // RemiderNotifyDetailActivity, and types outside 2, 3 and 5 to 9 open nothing but are
            // still marked below.
            if (notification.getNotificationTypeId() == 7
                    || notification.getNotificationTypeId() == 8
                    || notification.getNotificationTypeId() == 9) {
                String title = notification.getNotificationCategory();

                // A null or empty category falls back to a string resource chosen by type, for
                // example title_notify_remider_loss for type 7.
                if (title == null || title.isEmpty()) {
                    switch (notification.getNotificationTypeId()) {
                        case 7:
                            title = mContext.getResources().getString(R.string.title_notify_remider_loss);
                            break;
                        case 8:
                            title = mContext.getResources().getString(R.string.title_notify_remider_perform);
                            break;
                        case 9:
                            title = mContext.getResources().getString(R.string.title_notify_remider_perform_after_alert);
                            break;
                    }
                }

                Intent intent = new Intent(mContext, RemiderNotifyDetailActivity.class);
                intent.putExtra("ShowFrom", "NotifyActivity");
                intent.putExtra("RemiderId", notification.getObjectId());
                intent.putExtra("NotifyObj", notification);
                // This one is started through the host activity, while the branches above call the
                // fragment's own startActivity.
                getActivity().startActivity(intent);
            }
            // The row is marked as status 5 locally, without another request. pos is used as an
            // index into lNotification, so the adapter's positions have to match that list's
            // order.
            lNotification.get(pos).setNotificationStatusId(5);
            mNotificationsAdapter.notifyDataSetChanged();
        }
    }
}
