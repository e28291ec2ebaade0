/*
 * Edits a single field of a user profile, chosen by the integer "Type" extra (1 to 11), against
 * the UserResponse passed as a Serializable extra. setData shows one matching control, either the
 * text box, the gender radio group or the birthday picker, and fills it from that object. On Done,
 * updateUser validates phone or email where needed, writes the value back into the same object and
 * sends the whole object with UpdateProfileTask, closing the screen when a response arrives.
 */
package com.evbetor.suckhoe24h;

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

import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.tasks.UpdateProfileTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.Validation;

import java.util.Calendar;
import java.util.Date;

public class UpdateProfileItemActivity extends Activity implements View.OnClickListener {
	private EditText edtContent;
	private RadioGroup genderGroupRadio;
	private DatePicker birthdayPicker;
	private Button imgbtn_title_back,btnDoneNoteRemider;
	private TextView tv_title;
	private RadioButton rd_male, rd_female;
	private UserResponse mUserRespone;
	/**
	 * Which field is being edited; 0 when the "Type" extra is absent, which falls to the default
	 * branches in setData and updateUser.
	 */
	private int item_user_type;
	String strRemiderDesc = "";
	int RemiderContentTypeId = 0;
	String hintRemiderDesc = "", titleActivity = "";
	/**
	 * Text of the field being edited; for a birthday it holds a dd/MM/yyyy string.
	 */
	private String content_update = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		intent.getStringExtra("fullName");

		setContentView(R.layout.activity_update_profile_item);
		edtContent = (EditText) findViewById(R.id.edtContent);
		imgbtn_title_back = (Button) findViewById(R.id.imgbtn_title_back);
		btnDoneNoteRemider = (Button) findViewById(R.id.btnDoneNoteRemider);

		genderGroupRadio = (RadioGroup) findViewById(R.id.radioGroup_Gender);
		birthdayPicker = (DatePicker) findViewById(R.id.birthdayPicker);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rd_male = (RadioButton) findViewById(R.id.radioButton_male);
		rd_female = (RadioButton) findViewById(R.id.radioButton_female);

		imgbtn_title_back.setOnClickListener(this);
		btnDoneNoteRemider.setOnClickListener(this);
		// setData reads mUserRespone for every type from 1 to 11, so callers need to pass both
		// extras.
		if (intent.hasExtra("UserResponse"))
			mUserRespone = (UserResponse) intent.getSerializableExtra("UserResponse");
		if (intent.hasExtra("Type"))
			item_user_type = intent.getIntExtra("Type", 0);

		hintRemiderDesc = getString(R.string.hint_do_remider);
		titleActivity = getString(R.string.title_editText_do_remider);
		if (RemiderContentTypeId == 2) {
			hintRemiderDesc = getString(R.string.hint_ut_remider);
			titleActivity = getString(R.string.title_editText_ut_remider);
		}
		setData(item_user_type, mUserRespone);
	}

	private void setData(int item_user_type, UserResponse mUserResponse) {
		switch (item_user_type) {
		case 1:
			// Null profile fields are shown as an empty text box rather than the text "null".
			content_update = mUserResponse.getFullname() == null ? "" : mUserResponse.getFullname();
			birthdayPicker.setVisibility(View.GONE);
			edtContent.setVisibility(View.VISIBLE);
			genderGroupRadio.setVisibility(View.GONE);
			titleActivity = "Cập nhật Họ và tên";
			break;
		case 2:
			content_update = mUserResponse.getMobile() == null ? "" : mUserResponse.getMobile();
			birthdayPicker.setVisibility(View.GONE);
			edtContent.setVisibility(View.VISIBLE);
			genderGroupRadio.setVisibility(View.GONE);
			titleActivity = "Cập nhật Số điện ";
			break;
		case 3:

			// Gender id 1 checks male; any other id checks female.
			if (mUserResponse.getGenderId() == 1) {
				rd_male.setChecked(true);
			} else {
				rd_female.setChecked(true);
			}
			edtContent.setVisibility(View.GONE);
			birthdayPicker.setVisibility(View.GONE);
			genderGroupRadio.setVisibility(View.VISIBLE);
			titleActivity = "Cập nhật Giới tính";

			break;
		case 4:
			content_update = mUserResponse.getBirthday() == null ? "" : mUserResponse.getBirthday();
			birthdayPicker.setVisibility(View.VISIBLE);
			edtContent.setVisibility(View.GONE);
			genderGroupRadio.setVisibility(View.GONE);
			titleActivity = "Cập nhật Ngày sinh";
			// The stored birthday is parsed as dd/MM/yyyy, and Calendar.MONTH is zero-based as
			// DatePicker.init expects, e.g. "05/03/1985" gives init(1985, 2, 5).
			if (content_update.length() > 0) {
				Date d = DateTimeUtility.stringToDate(content_update, "dd/MM/yyyy");
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				int day = cal.get(Calendar.DAY_OF_MONTH);
				int month = cal.get(Calendar.MONTH) ;
				birthdayPicker.init(cal.get(Calendar.YEAR), month, day, null);
			} else {
				// With no stored birthday the picker starts at these fixed values.
				birthdayPicker.init(1990,1,1, null);
			}
			break;
		case 5:
			content_update = mUserResponse.getHeight() == null ? "" : mUserResponse.getHeight();
			birthdayPicker.setVisibility(View.GONE);
			edtContent.setVisibility(View.VISIBLE);
			genderGroupRadio.setVisibility(View.GONE);
			titleActivity = "Cập nhật chiều cao";
			break;
			case 6:
				content_update = mUserResponse.getWeight() == null ? "" : mUserResponse.getWeight();
				birthdayPicker.setVisibility(View.GONE);
				edtContent.setVisibility(View.VISIBLE);
				genderGroupRadio.setVisibility(View.GONE);
				titleActivity = "Cập nhật cân nặng";
				break;
			case 7:
				content_update = mUserResponse.getEmail() == null ? "" : mUserResponse.getEmail();
				birthdayPicker.setVisibility(View.GONE);
				edtContent.setVisibility(View.VISIBLE);
				genderGroupRadio.setVisibility(View.GONE);
				titleActivity = "Cập nhật Email ";
				break;
			case 8:
				content_update = mUserResponse.getAddress() == null ? "" : mUserResponse.getAddress();
				birthdayPicker.setVisibility(View.GONE);
				edtContent.setVisibility(View.VISIBLE);
				genderGroupRadio.setVisibility(View.GONE);
				titleActivity = "Cập nhật Địa chỉ";
				break;
			case 9:
				content_update = mUserResponse.getMedicineHistory() == null ? "" : mUserResponse.getMedicineHistory();
				birthdayPicker.setVisibility(View.GONE);
				edtContent.setVisibility(View.VISIBLE);
				genderGroupRadio.setVisibility(View.GONE);
				titleActivity = "Cập nhật Tiền sử bệnh";
				break;
			case 10:
				content_update = mUserResponse.getDiseasesHistory() == null ? "" : mUserResponse.getDiseasesHistory();
				birthdayPicker.setVisibility(View.GONE);
				edtContent.setVisibility(View.VISIBLE);
				genderGroupRadio.setVisibility(View.GONE);
				titleActivity = "Cập nhật Lịch sử thuốc";
				break;
			case 11:
				content_update = mUserResponse.getAllergyHistory() == null ? "" : mUserResponse.getAllergyHistory();
				birthdayPicker.setVisibility(View.GONE);
				edtContent.setVisibility(View.VISIBLE);
				genderGroupRadio.setVisibility(View.GONE);
				titleActivity = "Cập nhật Dị ứng";
				break;

			default:
				break;
		}
		// Html.fromHtml turns the <br> tags that updateUser stores back into line breaks for
		// editing; for gender the text stays empty and the box is hidden.
		tv_title.setText(titleActivity);
		content_update=Html.fromHtml(content_update).toString();
		edtContent.setText(content_update);

	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			switch (id) {
			case R.id.imgbtn_title_back:
				onBackPressed();
				 break;
			case R.id.btnDoneNoteRemider:
				updateUser(mUserRespone);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Mutates the UserResponse received from the intent and sends the whole object, so fields
	 * other than the edited one go out unchanged.
	 */
	private void updateUser(UserResponse mUserResponse) {
		switch (item_user_type) {
		case 1:
			// Free-text fields (name, height, address and the three history fields) store newlines
			// as <br>; phone, weight and email are sent as typed.
			mUserResponse.setFullname(edtContent.getText().toString().replace("\n", "<br>"));
			break;
		case 2:
			String phone_ = edtContent.getText().toString();
			// An empty phone skips validation and is saved as empty.
			if (phone_ != null && phone_.length() > 0) {
				if (!Validation.isPhoneNumber(phone_)) {
					edtContent.setError(getResources().getString(R.string.msg_err_mobile_valid));
					edtContent.requestFocus();
					// Invalid input returns before the task is created, so nothing is sent and the
					// error stays on the field.
					return;
				}
			}

			mUserResponse.setMobile(phone_);
			break;
		case 3:
			if (rd_male.isChecked()) {
				// Male maps to 1 and anything else to 0, matching the check setData makes.
				mUserResponse.setGenderId(1);
			} else
				mUserResponse.setGenderId(0);
			break;
		case 4:
			// Format the picked date as dd/MM/yyyy
			content_update=(birthdayPicker.getDayOfMonth()<10?"0"+birthdayPicker.getDayOfMonth():birthdayPicker.getDayOfMonth())+"/"+((birthdayPicker.getMonth()+1)<10?"0"+(birthdayPicker.getMonth()+1):(birthdayPicker.getMonth()+1))+"/"+birthdayPicker.getYear();

			// getMonth is zero-based, hence the +1, and day and month are zero-padded; e.g. 5
			// March 1985 gives 05/03/1985, the same form setData parses.
			mUserResponse.setBirthday(content_update);
			break;
			case 5:
				mUserResponse.setHeight(edtContent.getText().toString().replace("\n", "<br>"));

				break;
			case 6:
				mUserResponse.setWeight(edtContent.getText().toString());
				break;
            case 7:
				String email_ = edtContent.getText().toString();
				if (email_ != null && email_.length() > 0) {
					if (!Validation.isEmail(email_)) {
						edtContent.setError(getResources().getString(R.string.msg_err_email_valid));
						edtContent.requestFocus();
						return;
					}
				}

				mUserResponse.setEmail(email_);
				break;
			case 8:
				mUserResponse.setAddress(edtContent.getText().toString().replace("\n", "<br>"));
                break;
			case 9:
				mUserResponse.setMedicineHistory(edtContent.getText().toString().replace("\n", "<br>"));
				break;
			case 10:
				mUserResponse.setDiseasesHistory(edtContent.getText().toString().replace("\n", "<br>"));
				break;
			case 11:
				mUserResponse.setAllergyHistory(edtContent.getText().toString().replace("\n", "<br>"));
				break;
			default:
				break;
		}




		// The pre-execute hook is overridden with an empty body.
		new UpdateProfileTask(this, mUserResponse) {
			@Override
			protected void taskPreExcute() {
			}

			@Override
			protected void taskPostExcute(APIResponse<UserResponse> result) {
				try {

					// Any non-null response shows its message and closes the screen; a null one
					// shows a generic error and leaves the screen open so Done can be pressed
					// again.
					if (result != null ) {
						Toast.makeText(UpdateProfileItemActivity.this, result.getMessage(),
								Toast.LENGTH_LONG).show();
						finish();
					}

					else
						Toast.makeText(UpdateProfileItemActivity.this, "Lỗi", Toast.LENGTH_LONG)
								.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}

}
