/*
 * Shows the signed-in patient's doctors in a searchable list and reloads it on every resume.
 * getDoctor fetches the list with GetMyDoctorTask when the network is on and caches it in
 * MyDoctorPatientSql. It reads that cache instead when there is no network or the response has no
 * data. bindData then pushes the result into the adapter. The search box filters the same
 * lMyDoctors field, and searchMyDoctorByKeyword records keyWordCurrent so that a later reload
 * applies the last filter again. A separate dialog offers two phone calls, each gated by
 * CALL_PHONE, and the request code carries which number to dial through the permission callback.
 */
package com.evbetor.suckhoe24h.Activity.Doctor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.Adapters.DoctorPatientAdapter;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.GetMyDoctors;
import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.MyDoctorPatientSql;
import com.evbetor.suckhoe24lib.tasks.GetMyDoctorTask;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DoctorPatientActivity extends AppCompatActivity implements DoctorPatientAdapter.MyDoctorPatientHandler{
    private Button btnSentRequest;
    private ProgressBar pbWaiting;

    private UserResponse mUserResponse;
    private LinearLayout viewNoDoctorPatient;
    private RecyclerView rvDoctorPatient;
    private DoctorPatientAdapter doctorPatientAdapter;
    /**
     * Last loaded list, shared by bindData, the search listener and searchMyDoctorByKeyword; it
     * stays null until the first load or cache read finishes.
     */
    private List<MyDoctor> lMyDoctors;

    /**
     * These request codes also choose the number to call: they go to requestPermissions, come back
     * in onRequestPermissionsResult and are matched in callDoctor.
     */
    private final int requestCodeCallHolline = 1010;
    private final int requestCodeCallDoctorAdmin = 1020;

    /**
     * Written only by searchMyDoctorByKeyword; it starts empty so the first bindData shows the
     * whole list unfiltered.
     */
    private String keyWordCurrent = "";
    /**
     * Used to debounce search input; pending runnables are cleared on each text change.
     */
    final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_patient);

        //Setup action bar
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.nav_account_doctor));

        // getDoctor reads the user id from this on each onResume, so it must be set here before
        // the first resume.
        mUserResponse = Utils.getAccountFocus(this);
        viewNoDoctorPatient = (LinearLayout) findViewById(R.id.viewNoDoctorPatient);
        btnSentRequest = (Button) findViewById(R.id.btnSentRequest);
        pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
        rvDoctorPatient = (RecyclerView) findViewById(R.id.rvDoctorPatient);

        btnSentRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBoxSentRequest();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvDoctorPatient.setLayoutManager(llm);
        DividerItemDecoration myDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvDoctorPatient.addItemDecoration(myDivider);
        doctorPatientAdapter = new DoctorPatientAdapter(this, this);
        rvDoctorPatient.setAdapter(doctorPatientAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume also refreshes the list after returning from
        // DoctorDetailActivity.
        getDoctor();
    }

    /**
     * Shows the empty-state view when the list is null or empty. Without an active search keyword
     * the adapter gets the same list reference, null included.
     */
    private void bindData(){
        try{
            if (lMyDoctors != null && lMyDoctors.size() != 0){
                viewNoDoctorPatient.setVisibility(View.GONE);
            }else{
                viewNoDoctorPatient.setVisibility(View.VISIBLE);
            }

            // The empty-state check above uses the unfiltered list, but the adapter gets the
            // filtered one when a keyword is active. For example, if "0912" was typed before a
            // reload, only doctors whose name or mobile contains "0912" are shown after it.
            doctorPatientAdapter.setlMyDoctor(lMyDoctors != null && keyWordCurrent.length() > 0
                    ? searchMyDoctorByKeyword(keyWordCurrent) : lMyDoctors);
            doctorPatientAdapter.notifyDataSetChanged();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void getDoctor(){
        try{
            // Without a network there is no task, so the cached rows for this user are bound at
            // once instead.
            if (Utils.checkNetworkEnable(this)){
                GetMyDoctors _data = new GetMyDoctors();
                _data.setPatientUserId(mUserResponse.getUserId());
                GetMyDoctorTask mTask = new GetMyDoctorTask(this, _data){
                    @Override
                    protected void taskPreExcute() {
                        super.taskPreExcute();
                        pbWaiting.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void taskPostExcute(APIResponse<List<MyDoctor>> result) {
                        super.taskPostExcute(result);
                        pbWaiting.setVisibility(View.GONE);
                        // A null result or null data falls back to the rows cached by the last
                        // successful fetch for this user.
                        if (result != null && result.getData() != null){
                            lMyDoctors = result.getData();
                            // Caches the fresh list under the current user id, so the offline
                            // branch and the fallback above can show it later.
                            MyDoctorPatientSql.insert(lMyDoctors, mUserResponse.getUserId(), DoctorPatientActivity.this);
                        }else{
                            lMyDoctors = MyDoctorPatientSql.getByUserId(DoctorPatientActivity.this, mUserResponse.getUserId());
                        }
                        bindData();
                    }
                };
                mTask.execute();
            }else{
                // The progress bar is hidden here because no task runs to hide it.
                pbWaiting.setVisibility(View.GONE);
                lMyDoctors = MyDoctorPatientSql.getByUserId(this, mUserResponse.getUserId());
                bindData();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search, menu);
        //Get item search
        MenuItem mSearch = menu.findItem(R.id.action_search);

        SearchView mSearchView = (SearchView) mSearch.getActionView();
        mSearchView.setQueryHint(getString(R.string.hint_search_view_doctor_patient));
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
        // Sets the search field's cursor drawable by reflection on a private TextView field. Any
        // failure is swallowed, and the default cursor then stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.cursor_searchview);
        } catch (Exception e) {
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                final String key = newText;
                // Nothing is scheduled while the list is null or empty, so typing before a load
                // finishes does not change the adapter.
                if (newText != keyWordCurrent && lMyDoctors != null && lMyDoctors.size() > 0) {
                    if (handler != null) {
                        // Dropping pending runnables makes only the last change within 300 ms run.
                        // Typing "a", "an" and "anh" quickly gives one search, for "anh".
                        handler.removeCallbacksAndMessages(null);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<MyDoctor> vlSearchMyDoctors = searchMyDoctorByKeyword(key);
                            doctorPatientAdapter.setlMyDoctor(vlSearchMyDoctors);
                            doctorPatientAdapter.notifyDataSetChanged();
                        }
                    }, 300);
                }
                // Returning true reports the change as handled even when no search was scheduled.
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Search the loaded doctor list by name or mobile
     *
     * @param keyword
     */
    public List<MyDoctor> searchMyDoctorByKeyword(String keyword) {
        // The keyword is stored before the empty check, so clearing the search resets
        // keyWordCurrent and bindData stops filtering.
        keyWordCurrent = keyword;
        if (keyword.length() == 0) {
            // An empty keyword returns the loaded list reference itself, not a copy.
            return lMyDoctors;
        }
        List<MyDoctor> vlMyDoctors = new ArrayList<>();
        // Requires lMyDoctors to be non-null; bindData and the query listener check this before
        // calling.
        for (MyDoctor myDoctor : lMyDoctors) {
            // Matching is a case-sensitive substring test, and && binds tighter than ||, so each
            // null check guards only its own field. For example, "Nam" matches "Tran Nam" but not
            // "tran nam".
            if (myDoctor.getFullname() != null && myDoctor.getFullname().contains(keyword)
                    || myDoctor.getMobile() != null && myDoctor.getMobile().contains(keyword))
                vlMyDoctors.add(myDoctor);
        }
        return vlMyDoctors;
    }

    @Override
    public void onClick(MyDoctor myDoctor, int pos){
        try{
            Intent intent = new Intent(this, DoctorDetailActivity.class);
            // The detail screen receives the whole doctor as JSON plus its user id as a separate
            // extra.
            intent.putExtra("MyDoctor", new Gson().toJson(myDoctor));
            intent.putExtra("MyDoctorId", myDoctor.getUserId());
            startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showBoxSentRequest(){
        try{
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_resetpass, null);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setNegativeButton(getString(R.string.text_btn_cancel_cp), null);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Dialog buttons exist only once the dialog is shown, so the cancel listener
                    // is attached in the show callback.
                    Button btnCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                }
            });
            // Window attributes are copied, widened to full width and applied after show so they
            // override the dialog's default size.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.5f;
            alertDialog.show();
            alertDialog.getWindow().setAttributes(lp);
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            TextView tvDiaTitle = (TextView)dialogView.findViewById(R.id.tvDiaTitle);
            TextView tvDiaDesc = (TextView)dialogView.findViewById(R.id.tvDiaDesc);
            Button btnCallHotline = (Button)dialogView.findViewById(R.id.btnCallHotline);
            Button btnCallDoctorAdmin = (Button)dialogView.findViewById(R.id.btnCallDoctorAdmin);

            tvDiaTitle.setText(getString(R.string.title_dia_sent_request_doctor));
            tvDiaDesc.setText(getString(R.string.desc_dia_sent_request_doctor));
            // The call buttons are shown and wired only on API 23 or later; below that both are
            // hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                btnCallHotline.setVisibility(View.VISIBLE);
                btnCallDoctorAdmin.setVisibility(View.VISIBLE);
                btnCallHotline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkCallPhonePermissions(requestCodeCallHolline);
                        }
                        else{
                            Toast.makeText(DoctorPatientActivity.this, getString(R.string.not_call_action), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                btnCallDoctorAdmin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkCallPhonePermissions(requestCodeCallDoctorAdmin);
                        }
                        else{
                            Toast.makeText(DoctorPatientActivity.this, getString(R.string.not_call_action), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            else{
                btnCallHotline.setVisibility(View.GONE);
                btnCallDoctorAdmin.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkCallPhonePermissions(int requestCode) {
        try {
            // If CALL_PHONE is already granted the call starts at once; otherwise the system
            // prompt answers through onRequestPermissionsResult with the same request code.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                        requestCode);

            } else {
                callDoctor(requestCode);
            }
        } catch (Exception ex) {
            Log.e("checkBTPermissions", ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. A denial or a
        // cancelled prompt (empty results) does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callDoctor(requestCode);
        }
    }

    @SuppressLint("MissingPermission")
    private void callDoctor(int requestCode){
        String uri = "";
        // A request code matching neither constant leaves uri empty, and no call is started.
        if (requestCode == requestCodeCallHolline){
            uri = "tel:" + getString(R.string.mobile_hotline) ;
        }
        else if (requestCode == requestCodeCallDoctorAdmin){
            uri = "tel:" + getString(R.string.mobile_doctor_admin) ;
        }
        if (uri != null && uri.length() > 0) {
            // ACTION_CALL dials at once without a confirming dialer screen, which is why
            // CALL_PHONE must be granted before this point.
            Intent intentcall = new Intent(Intent.ACTION_CALL);
            intentcall.setData(Uri.parse(uri));
            startActivity(intentcall);
        }
    }

    /**
     * Handles the action bar's back arrow set up in onCreate; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
