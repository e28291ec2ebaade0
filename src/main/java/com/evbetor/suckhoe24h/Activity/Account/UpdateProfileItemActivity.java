/*
 * Edits one field of the user's profile on a single screen and sends the whole profile to the
 * server. The launching Intent carries a serialized UserResponse and an int Type from 1 to 13 that
 * selects the field. setData shows a text box, a gender radio group or a date picker, fills it
 * from the profile and sets the title. On the done button, updateUser copies the input back into
 * the same UserResponse, checks phone and email, and posts the profile through
 * UserService.updateProfile, closing the screen when the server returns a body. A waiting flag
 * shared with the Retrofit callback stops a second tap from sending another request while one is
 * pending.
 */
package com.evbetor.suckhoe24h.Activity.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIRequest;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.retrofit.apiimps.APIService;
import com.evbetor.suckhoe24lib.retrofit.apiimps.UserService;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Validation;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateProfileItemActivity extends Activity implements View.OnClickListener {
    /**
     * The service is created in initUI and used only by updateUser to send the edited profile.
     */
    private UserService userService;
    private Button imgbtn_title_back, btnDoneNoteRemider;
    private EditText edtContent;
    private TextView tv_title;
    private RadioGroup genderGroupRadio;

    String strRemiderDesc = "";
    int RemiderContentTypeId = 0;
    /**
     * initUI gives hintRemiderDesc and titleActivity their default strings, and setData replaces
     * titleActivity for each handled type.
     */
    String hintRemiderDesc = "";
    String titleActivity = "";
    /**
     * This holds the selected field's text as put into the editor. For type 4 it is reused to hold
     * the dd/MM/yyyy string built on save.
     */
    private String content_update ="";
    /**
     * This field selector comes from the Type extra. It is 0 when the extra is absent, which
     * matches no case in setData or updateUser.
     */
    private int item_user_type;
    /**
     * This profile comes from the UserResponse extra. setData reads from it, and updateUser writes
     * the edits into this same object before sending it.
     */
    private UserResponse mUserRespone;
    private DatePicker birthdayPicker;
    private RadioButton rd_male,rd_female;
    /**
     * This is true from the moment a request is enqueued until its callback runs, and it gates new
     * requests in updateUser.
     */
    private boolean waiting = false;
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getDataIntent must run before setData so that the type and profile are set when the
        // views are filled.
        getDataIntent();
        initUI();
        setData(item_user_type,mUserRespone);
    }

    private void initUI() {
        try {
            userService= APIService.getUserService(this);
            // The layout is set inside initUI, after the service is created and before any
            // findViewById call.
            setContentView(R.layout.activity_update_profile_item);
            edtContent = (EditText) findViewById(R.id.edtContent);
            imgbtn_title_back = (Button) findViewById(R.id.imgbtn_title_back);
            btnDoneNoteRemider  = (Button) findViewById(R.id.btnDoneNoteRemider);
            genderGroupRadio = (RadioGroup) findViewById(R.id.radioGroup_Gender);
            //date
            birthdayPicker = (DatePicker) findViewById(R.id.birthdayPicker);
            tv_title = (TextView) findViewById(R.id.tv_title);
            rd_male = (RadioButton) findViewById(R.id.radioButton_male);
            rd_female = (RadioButton) findViewById(R.id.radioButton_female);


            imgbtn_title_back.setOnClickListener(this);
            btnDoneNoteRemider.setOnClickListener(this);
            // These are the default hint and title. setData overrides the title for types 1 to 13.
            hintRemiderDesc = getString(R.string.hint_do_remider);
            titleActivity = getString(R.string.title_editText_do_remider);
            if(RemiderContentTypeId == 2){
                hintRemiderDesc = getString(R.string.hint_ut_remider);
                titleActivity = getString(R.string.title_editText_ut_remider);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getDataIntent() {
        try {
            Intent intent = getIntent();
            // Each extra is read only when present, so a missing one leaves its field at the
            // starting value (a null profile or type 0).
            if (intent.hasExtra("UserResponse")) {
                UserResponse result = (UserResponse) intent.getSerializableExtra("UserResponse");
                mUserRespone = result;
            }
            if (intent.hasExtra("Type")) {
                int result = intent.getIntExtra("Type", 0);
                item_user_type = result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setData(int item_user_type,UserResponse mUserResponse){
       
        // Each case picks the visible input: the text box for types 1, 2 and 5 to 13, the gender
        // radios for type 3, and the date picker for type 4.
        switch (item_user_type){
            case 1:
                content_update = mUserResponse.getFullname() !=null ? mUserResponse.getFullname() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật Họ và tên";
                break;
            case 2:
                content_update = mUserResponse.getMobile() !=null ? mUserResponse.getMobile() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật Số điện ";
                break;
            case 3:

                // A gender id of 1 checks male, and any other value checks female. content_update
                // is not set in this case, so the hidden text box receives an empty string.
                if(mUserResponse.getGenderId() == 1)
                    rd_male.setChecked(true);
                else
                    rd_female.setChecked(true);
                edtContent.setVisibility(View.GONE);
                birthdayPicker.setVisibility(View.GONE);
                genderGroupRadio.setVisibility(View.VISIBLE);
                titleActivity="Cập nhật Giới tính";
                break;
            case 4:
                // date of birth
                content_update = mUserResponse.getBirthday() !=null ? mUserResponse.getBirthday() :"";
                birthdayPicker.setVisibility(View.VISIBLE);
                edtContent.setVisibility(View.GONE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật Ngày sinh";
                // A stored birthday is parsed as dd/MM/yyyy and split with Calendar, whose MONTH
                // is zero-based, as DatePicker.init uses. For example, 15/08/1985 gives year 1985,
                // month 7, day 15. An empty birthday falls back to a fixed start date.
                if(content_update.length() > 0){
                    Date d = DateTimeUtility.stringToDate(content_update, "dd/MM/yyyy");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(d);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    int month = cal.get(Calendar.MONTH);
                    int year = cal.get(Calendar.YEAR);
                    birthdayPicker.init(year, month, day, null);
                }else{
                    birthdayPicker.init(1990, 1, 1, null);
                }
                break;
            case 5:
                content_update = mUserResponse.getHeight() !=null ? mUserResponse.getHeight() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật chiều cao";
                break;
            case 6:
                content_update = mUserResponse.getWeight() !=null ? mUserResponse.getWeight() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật cân nặng";
                break;
            case 7:
                content_update = mUserResponse.getEmail() !=null ? mUserResponse.getEmail() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật Email ";
                break;
            case 8:
                content_update = mUserResponse.getAddress() !=null ? mUserResponse.getAddress() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật Địa chỉ";
                break;
            case 9:
                content_update = mUserResponse.getMedicineHistory() !=null ? mUserResponse.getMedicineHistory() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật Tiền sử bệnh";
                break;
            case 10:
                content_update = mUserResponse.getDiseasesHistory() !=null ? mUserResponse.getDiseasesHistory() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật Lịch sử thuốc";
                break;
            case 11:
                content_update = mUserResponse.getAllergyHistory() !=null ? mUserResponse.getAllergyHistory() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật Dị ứng";
                break;
            case 12:
                content_update = mUserResponse.getSoftSaler() !=null ? mUserResponse.getSoftSaler() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật người cài đặt ứng dụng";
                break;
            case 13:
                content_update = mUserResponse.getHolterSaler() !=null ? mUserResponse.getHolterSaler() :"";
                birthdayPicker.setVisibility(View.GONE);
                edtContent.setVisibility(View.VISIBLE);
                genderGroupRadio.setVisibility(View.GONE);
                titleActivity="Cập nhật người bán máy iHolter";
                break;
       }
        tv_title.setText(titleActivity);
        // Stored text uses <br> for line breaks, because updateUser writes them that way.
        // Html.fromHtml turns the stored text back into plain text with newlines before editing,
        // so a<br>b appears as two lines in the box.
        content_update = Html.fromHtml(content_update).toString();
        edtContent.setText(content_update);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // The done button saves through updateUser, and the title-bar back button leaves
                // without saving.
                case R.id.btnDoneNoteRemider:
                    updateUser(mUserRespone);
                    break;
                case R.id.imgbtn_title_back:
                    onBackPressed();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // finish() is called after the default back handling, so the screen closes even when the
        // back press comes from the title-bar button.
        super.onBackPressed();
        finish();
    }
    private void updateUser(UserResponse mUserResponse){
        // Each case copies the edited value into the matching UserResponse setter. Multi-line
        // fields have newlines replaced with <br>, which undoes the Html.fromHtml step in setData.
        switch (item_user_type){
            case 1:
                // 1 textbox
                mUserResponse.setFullname(edtContent.getText().toString().replace("\n", "<br>"));
                break;
            case 2:
                // 1 textbox
                String phone_ = edtContent.getText().toString();
                // An empty phone number skips validation and is saved as empty. A non-empty
                // invalid number shows an error on the box and returns before any request is sent.
                if(phone_ !=null && phone_.length() > 0){
                    if(!Validation.isPhoneNumber(phone_)){
                        edtContent.setError(getResources().getString(R.string.msg_err_mobile_valid));
                        edtContent.requestFocus();
                        return;
                    }
                }
                mUserResponse.setMobile(phone_);
                break;
            case 3:
                // The male radio saves genderId 1, and anything else saves 0, matching the check
                // in setData.
                if(rd_male.isChecked())
                    mUserResponse.setGenderId(1);
                else
                    mUserResponse.setGenderId(0);
                break;
            case 4:
                // dd/MM/yyyy from the date picker
                content_update= (birthdayPicker.getDayOfMonth()<10?("0"+birthdayPicker.getDayOfMonth()):String.valueOf(birthdayPicker.getDayOfMonth()))+"/"+(birthdayPicker.getMonth()+1<10?("0"+(birthdayPicker.getMonth()+1)):String.valueOf(birthdayPicker.getMonth()+1))+"/"+birthdayPicker.getYear();
                mUserResponse.setBirthday(content_update);
                break;
            case 5:
                // 1 textbox
                mUserResponse.setHeight(edtContent.getText().toString().replace("\n", "<br>"));
                break;
            case 6:
                // 1 textbox
                mUserResponse.setWeight(edtContent.getText().toString());
                break;
            case 7:
                // 1 textbox
                String email_ = edtContent.getText().toString();
                if(email_ !=null && email_.length() > 0){
                    if(!Validation.isEmail(email_)){
                        edtContent.setError(getResources().getString(R.string.msg_err_email_valid));
                        edtContent.requestFocus();
                        return;
                    }
                }
                mUserResponse.setEmail(email_);
                break;
            case 8:
                // 1 textbox
                mUserResponse.setAddress(edtContent.getText().toString().replace("\n", "<br>"));
                break;

            case 9:
                // note
                mUserResponse.setMedicineHistory(edtContent.getText().toString().replace("\n", "<br>"));
                break;
            case 10:
                // note
                mUserResponse.setDiseasesHistory(edtContent.getText().toString().replace("\n", "<br>"));
                break;
            case 11:
                // note
                mUserResponse.setAllergyHistory(edtContent.getText().toString().replace("\n", "<br>"));
                break;
            case 12:
                // note
                mUserResponse.setSoftSaler(edtContent.getText().toString().replace("\n", "<br>"));
                break;
            case 13:
                // note
                mUserResponse.setHolterSaler(edtContent.getText().toString().replace("\n", "<br>"));
                break;
        }
        // Only one update can be in flight. waiting is set before enqueue and cleared in the
        // callback, so taps while a request is pending send nothing. The setter calls above still
        // run on those taps and change the local profile object.
        if (!waiting) {
            waiting = true;
            // The whole profile, not just the edited field, is wrapped in the request body.
            APIRequest<UserResponse> request = new APIRequest<>(this);
            request.setData(mUserResponse);
            Call<APIResponse<UserResponse>> callback = userService.updateProfile(request);
            // enqueue runs the call in the background, and Retrofit on Android delivers these
            // callbacks on the main thread, where the toasts and finish() are allowed.
            callback.enqueue(new Callback<APIResponse<UserResponse>>() {
                @Override
                public void onResponse(Call<APIResponse<UserResponse>> call,
                                       Response<APIResponse<UserResponse>> response) {
                    try {
                        // A success with a body shows the server's message and closes the screen.
                        // A null body shows a generic error toast and keeps the screen open. A
                        // non-2xx response shows nothing. The finally block clears waiting in
                        // every case so the user can try again.
                        if (response.isSuccessful()) {
                            APIResponse<UserResponse> result = response.body();
                            if (result != null) {
                                Toast.makeText(UpdateProfileItemActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(UpdateProfileItemActivity.this, "Lỗi", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        waiting = false;
                    }
                }

                @Override
                public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                    // On a network failure only the flag is reset. No message is shown, and the
                    // screen stays open with the edits still in place.
                    waiting = false;
                }
            });
        }
    }
}
