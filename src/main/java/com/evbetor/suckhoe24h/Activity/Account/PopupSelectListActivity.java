/*
 * Lets the user pick a sector from a list downloaded from the server, then either saves it to the
 * user's profile or hands it straight back, depending on the From extra. In SECTOR mode the chosen
 * id is written into the user object passed as UserInfo and sent with updateProfile, and the
 * updated user is returned. In REGISTER SECTOR mode the chosen Sector is returned as JSON without
 * any request. The adapter starts from an empty list that is filled when the dictionary task
 * finishes, while selectedSectorId and selectedSector track the choice across the adapter callback
 * and the buttons.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Adapters.SelectListAdapter;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Dictionaries;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetDictionaries;
import com.evbetor.suckhoe24lib.objects.apiobjects.Sector;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.sqlite.SKDictionariesSql;
import com.evbetor.suckhoe24lib.tasks.GetDictionariesTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupSelectListActivity extends AppCompatActivity implements SelectListAdapter.SelectListDelegate,
        View.OnClickListener {
    private RecyclerView rvViews;
    private TextView tvTitle, btnActionLeft, btnActionRight;

    /**
     * Id of the highlighted sector; 0 or less means nothing is chosen, which blocks the SECTOR
     * save.
     */
    private int selectedSectorId = 0;
    private List<Sector> lSectors = new ArrayList<>();

    private SelectListAdapter mAdapter;
    /**
     * Sector object for the current id; it is set when the user taps a row or when the downloaded
     * list is searched for the preselected id, and it is the value returned in REGISTER SECTOR
     * mode.
     */
    private Sector selectedSector;
    /**
     * Mode string from the From extra; only SECTOR and REGISTER SECTOR build the list, and any
     * other value leaves an empty screen whose right button does nothing.
     */
    private String FieldName = "SECTOR";
    private UserResponse userResponse;
    /**
     * Set while the profile update is in flight so that repeated taps send only one request; it is
     * cleared on every response or failure.
     */
    private boolean waiting = false;
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_select_list);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Intent intent = getIntent();
        if (intent.hasExtra("From")) {
            FieldName = intent.getStringExtra("From");
        }
        if (intent.hasExtra("UserInfo")) {
            try {
                String json = intent.getStringExtra("UserInfo");
                Gson gson = new Gson();
                userResponse = gson.fromJson(json, UserResponse.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (intent.hasExtra("Sector")) {
            selectedSectorId = intent.getIntExtra("Sector", 0);
        }

        // Missing user data only raises a warning here; the screen still opens, and updateProfile
        // later refuses to send when the user object is null.
        if (FieldName.equals("SECTOR")) {
            if (userResponse == null || userResponse.getUserId() <= 0) {
                Toast.makeText(this, "Không tìm thấy thông tin!", Toast.LENGTH_LONG).show();
            }
        }

        initUI();
    }

    private void initUI() {
        try {
            userService = APIService.getUserService(this);

            rvViews = findViewById(R.id.rvViews);
            tvTitle = findViewById(R.id.tvTitle);
            btnActionLeft = findViewById(R.id.btnActionLeft);
            btnActionRight = findViewById(R.id.btnActionRight);

            btnActionLeft.setOnClickListener(this);
            btnActionRight.setOnClickListener(this);

            // The download starts before the adapter exists; its callback refreshes the adapter
            // only when mAdapter is set, and the adapter below is built from whatever lSectors
            // holds at that moment.
            if (FieldName.equals("SECTOR") || FieldName.equals("REGISTER SECTOR")) {
                getDictionaries();
                tvTitle.setText("KHU VỰC");

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                rvViews.setLayoutManager(linearLayoutManager);
                rvViews.setHasFixedSize(true);

                DividerItemDecoration myDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                myDivider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_item_decoration));
                rvViews.addItemDecoration(myDivider);

                // In SECTOR mode the user's saved sector wins over the Sector extra: an extra of 5
                // with a saved sector of 7 selects 7, while a saved 0 keeps 5.
                if (FieldName.equals("SECTOR")) {
                    if (userResponse != null && userResponse.getSectorId() > 0) {
                        selectedSectorId = userResponse.getSectorId();
                    }
                }

                mAdapter = new SelectListAdapter(lSectors, this, selectedSectorId, this);
                rvViews.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getDictionaries() {
        try {
            // Without a network connection no request is made and the list stays as it was built,
            // so nothing can be picked.
            if (Utils.checkNetworkEnable(this)) {
                boolean isRefresh = true;
                if (isRefresh) {
                    GetDictionaries getDictionaries = new GetDictionaries();
                    // The request carries the current time, formatted as dd/MM/yyyy HH:mm:ss, as
                    // its last-update time.
                    getDictionaries.setLastUpdateTime(DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy HH:mm:ss"));
                    new GetDictionariesTask(this, getDictionaries) {
                        @Override
                        protected void taskPreExcute() {
                            super.taskPreExcute();
                        }

                        @Override
                        protected void taskPostExcute(APIResponse<Dictionaries> result) {
                            try {
                                // SAVE SQLITE
                                SKDictionariesSql.saveToSqlite(PopupSelectListActivity.this, result.getData());

                                // Sectors replace the list only after the whole result is cached;
                                // selectedSector is looked up from the preselected id so that
                                // REGISTER SECTOR can return it even if the user taps nothing. A
                                // null result or null data throws and is only logged, leaving the
                                // old list.
                                lSectors = result.getData().getSectors();
                                selectedSector = Utils.getSector(lSectors, selectedSectorId);

                                if (mAdapter != null) {
                                    mAdapter.setlSectors(lSectors);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }.execute();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSelectItem(Sector sector) {
        try {
            selectedSector = sector;
            selectedSectorId = sector.getSectorId();
            mAdapter.setSelectedId(selectedSectorId);
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Guards run in order (a pending request, then no chosen sector, then no user object), and
     * each one stops before any request is sent.
     */
    private void updateProfile() {
        if (waiting) return;

        if (selectedSectorId <= 0) {
            Toast.makeText(this, "Hãy chọn khu vực!", Toast.LENGTH_LONG).show();
            return;
        }

        if (userResponse == null) {
            Toast.makeText(this, "Không tìm thấy thông tin!", Toast.LENGTH_LONG).show();
            return;
        }

        waiting = true;
        // The chosen id is written into the local user object before sending, so that object stays
        // changed even if the server rejects the update.
        userResponse.setSectorId(selectedSectorId);
        APIRequest<UserResponse> m_APIRequest = new APIRequest<UserResponse>(this);
        m_APIRequest.setData(userResponse);
        Call<APIResponse<UserResponse>> callback = userService.updateProfile(m_APIRequest);
        callback.enqueue(new Callback<APIResponse<UserResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                try {
                    if (response.isSuccessful()) {
                        APIResponse<UserResponse> result = response.body();
                        if (result != null) {
                            // Status 1 counts as success: the server's copy of the user replaces
                            // the local one and the screen closes with it. The server message is
                            // shown for any status.
                            if (result.getStatus() == 1) {
                                userResponse = result.getData();
                                saveSuccess();
                            }
                            Toast.makeText(PopupSelectListActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PopupSelectListActivity.this, "Lỗi cập nhật thông tin!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(PopupSelectListActivity.this, "Lỗi cập nhật thông tin!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Cleared in finally, so that an error while handling the response cannot
                    // leave later taps blocked.
                    waiting = false;
                }
            }

            @Override
            public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                waiting = false;
                Toast.makeText(PopupSelectListActivity.this, "Lỗi cập nhật thông tin!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnActionLeft:
                    // The left button leaves without setting a result, so the caller gets the
                    // default cancelled result.
                    onBackPressed();
                    break;
                case R.id.btnActionRight:
                    if (FieldName.equals("SECTOR")) {
                        updateProfile();
                    } else if (FieldName.equals("REGISTER SECTOR")) {
                        // Registration mode returns the current selection at once, with no server
                        // call.
                        saveSuccess();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveSuccess() {
        try {
            Intent returnIntent = new Intent();
            // The From mode is sent back so the caller can tell which payload to read: UserInfo
            // for SECTOR and Sector otherwise.
            returnIntent.putExtra("From", FieldName);
            if (FieldName.equals("SECTOR")) {
                returnIntent.putExtra("UserInfo", new Gson().toJson(userResponse));
            } else {
                returnIntent.putExtra("Sector", new Gson().toJson(selectedSector));
            }
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
