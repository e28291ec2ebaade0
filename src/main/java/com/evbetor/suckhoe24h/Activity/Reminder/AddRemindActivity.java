/*
 * Screen that creates a new reminder or edits one passed in the "Remind" intent extra. onCreate
 * binds the views and fills defaults: today, the current time, spinner position 1 and the first
 * type. It then overlays the values of the reminder being edited. Listeners keep sound_val,
 * vibrate_val and remind_value in step with the switches and radio buttons. The note text comes
 * back from NoteRemiderActivity through onActivityResult. On save the form is copied into a
 * Remider and sent to the server when the network is up; in both the add and the edit branch it is
 * then written to SQLite whatever the server answers, and the alarms are rebuilt from SQLite
 * before the screen closes.
 */
package com.evbetor.suckhoe24h.Activity.Reminder;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.Gson;
import com.evbetor.suckhoe24h.R;
import com.evbetor.suckhoe24h.Receivers.AlarmUtils;
import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.sqlite.RemiderSql;
import com.evbetor.suckhoe24lib.tasks.AddRemiderTask;
import com.evbetor.suckhoe24lib.tasks.UpdateRemiderTask;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;
import com.evbetor.suckhoe24lib.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Bổ sung nhắc nhở.
 **/
public class AddRemindActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Shared SQLite helper, obtained in onCreate.
	 */
	SqliteDBHelper myDatabase;

	/**
	 * Label for the chosen reminder type, rewritten by the radio listeners and by
	 * setRemiderContentTypeId.
	 */
	private TextView tvTypeNoteRemider;
	/**
	 * Shows the note text returned by NoteRemiderActivity or carried by the reminder being edited.
	 */
	private TextView tvContentNoteRemider;

	private TimePicker tpTimeRemider;
	/* Chu kỳ lặp lại. */
	private Spinner repeat_value;
	private String id;
	/* Hiệu ứng rung. */
	private SwitchCompat vibrate;
	/* Âm thanh. */
	private SwitchCompat sound_mode;
	/* Loại nhắc nhở. */
	private int remind_value = 1;
	/* Url file âm thanh. */
	private String uriNhacchuong = "";
	/* Ghi chú nhắc nhở. */
	private String strRemiderDesc = "";

	// Trạng thái âm thanh.
	private int sound_val = 1;
	// Trạng thái rung
	private int vibrate_val = 1;
	// Nút trở lại.
	private ImageButton back_btn;
	// thực thi xong
	private Button insert_remind;

	/**
	 * Shown while the add or update task runs and dismissed in its taskPostExcute.
	 */
	private ProgressDialog pd;
	// Lựa chọn nhắc đo huyết áp.
	private RadioButton rd_huyetap;
	// Lựa chọn nhắc uống thuốc.
	private RadioButton rd_uongthuoc;

	private LinearLayout llRemiderDesc;

	private Calendar cal;

	private Date date;

	/**
	 * Reminder received for editing; when it and its Tick_Date are non-null, the save button
	 * updates it instead of creating a new one.
	 */
	private Remider remiderUpdate;

	/**
	 * Day part of Tick_Date in dd/MM/yyyy: today by default, or the day of the edited reminder.
	 */
	String dateRemider = "";
	/**
	 * Hour and minute written into the saved reminder. Below API 23 the TimePicker is not read, so
	 * they keep the values taken in setValueInputDefault.
	 */
	int Hr24 = 0;
	int Min = 0;
	SimpleDateFormat dft = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_remind_layout);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeAsUpIndicator(R.drawable.ic_back);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setTitle(getString(R.string.add_remind_title));

		myDatabase = SqliteDBHelper.instance(this);

		// Order matters: views must be bound before defaults are set, and setDataUpdate runs last
		// so the edited reminder's values replace the defaults.
		initComponents();
		setValueInputDefault();
		setDataUpdate();

	}

	private void initComponents() {

		back_btn = findViewById(R.id.imgbtn_title_back);
		pd = new ProgressDialog(this);

		tpTimeRemider = findViewById(R.id.tpTimeRemider);
		repeat_value = findViewById(R.id.repeat_value);
		tvTypeNoteRemider = findViewById(R.id.tvTypeNoteRemider);
		tvContentNoteRemider = findViewById(R.id.tvContentNoteRemider);
		vibrate = findViewById(R.id.on_off);
		sound_mode = findViewById(R.id.on_off_sound);
		llRemiderDesc = findViewById(R.id.llRemiderDesc);
		insert_remind = findViewById(R.id.insert_remind);

		rd_huyetap = findViewById(R.id.radioButton_huyetap);
		rd_uongthuoc = findViewById(R.id.radioButton_uongthuoc);

		// The 24-hour view matches the HH field written into Tick_Date.
		tpTimeRemider.setIs24HourView(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hàm set giá trị mặc định.
	 **/
	@SuppressLint("NewApi")
	private void setValueInputDefault() {
		// các giá trị mặc định

		cal = Calendar.getInstance();
		dft = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		this.dateRemider = dft.format(cal.getTime());

		this.Hr24 = cal.get(Calendar.HOUR_OF_DAY);
		this.Min = cal.get(Calendar.MINUTE);

		// setHour and setMinute exist only from API 23; on older devices the picker keeps its own
		// initial time.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			tpTimeRemider.setHour(this.Hr24);
			tpTimeRemider.setMinute(this.Min);
		}

		this.strRemiderDesc = "";

		// Listeners are attached here, before setDataUpdate, so the switch and radio changes made
		// there also pass through them.
		insert_remind.setOnClickListener(this);
		llRemiderDesc.setOnClickListener(this);
		// bật tắt rung
		vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					vibrate_val = 1; // bật
				} else {
					vibrate_val = 0; // tắt
				}
			}
		});
		// tắt bật nhắc chuông.
		sound_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					sound_val = 1; // bật
				} else {
					sound_val = 0; // tắt
				}
			}
		});

		// Defaults are the first type and spinner position 1, which getRepeatRemiderTypeId maps to
		// repeat id 2.
		rd_huyetap.setChecked(true);
		repeat_value.setSelection(1);
		rd_huyetap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvTypeNoteRemider.setText(getString(R.string.title_do_remider));
					// remind_value 1 maps to content type id 1, and 0 maps to id 2, in
					// getRemiderContentTypeId.
					remind_value = 1;
				}
			}
		});

		rd_uongthuoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvTypeNoteRemider.setText(getString(R.string.title_ut_remider));
					remind_value = 0;
				}
			}
		});
	}

	// Set dữ liệu để update
	@SuppressLint("NewApi")
	private void setDataUpdate() {
		try {
			Intent intent = getIntent();
			try {
				// A missing extra leaves remiderUpdate null, and a failed read is only logged, so
				// the screen stays in add mode.
				if (intent.hasExtra("Remind"))
					this.remiderUpdate = (Remider) intent.getSerializableExtra("Remind");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (remiderUpdate != null && remiderUpdate.getTick_Date() != null) {
				// Only the day is kept from the stored tick; hour and minute come from Tick_Hour
				// and Tick_Minute instead.
				Date dateRemider = DateTimeUtility.stringToDate(remiderUpdate.getTick_Date(), "dd/MM/yyyy HH:mm:ss");
				if (dateRemider != null) {
					this.dateRemider = DateTimeUtility.getDateTimeString(dateRemider, "dd/MM/yyyy");
				}

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					tpTimeRemider.setHour(this.remiderUpdate.getTick_Hour());
					tpTimeRemider.setMinute(this.remiderUpdate.getTick_Minute());
				}

				this.strRemiderDesc = remiderUpdate.getRemiderDesc();

				// The fields are set before setChecked, so they hold the stored values even when a
				// switch state doesn't change and no listener fires.
				sound_val = remiderUpdate.getSoundStatus();
				vibrate_val = remiderUpdate.getVibrateStatus();
				sound_mode.setChecked(sound_val == 1);
				vibrate.setChecked(vibrate_val == 1);

				// These map stored ids back to a spinner position and a radio choice. Checking the
				// second radio fires its listener, which sets remind_value to 0.
				setRepeatRemiderTypeId(remiderUpdate.getRepeatRemiderTypeId());
				setRemiderContentTypeId(remiderUpdate.getRemiderContentTypeId());
				tvContentNoteRemider.setText(remiderUpdate.getRemiderDesc());

				insert_remind.setText(getResources().getString(R.string.update_remind_run));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// code click vào Launch. mở nhạc chuông trong menu rồi lấy dữ liệu trả
		// về
		if (resultCode == RESULT_OK && requestCode == 5) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				uriNhacchuong = uri.toString();
				Ringtone ringtone = RingtoneManager.getRingtone(this, uri); // lấy
																			// tên
																			// file
				ringtone.getTitle(this);
			} else {
				uriNhacchuong = "";
				Log.e("uri", "uri null");
			}
		}
		// Request 2404 is the note editor; a back press there gives no RESULT_OK, so the old note
		// stays.
		if (resultCode == RESULT_OK && requestCode == 2404 && data != null) {
			strRemiderDesc = data.getStringExtra("RemiderDesc");
			tvContentNoteRemider.setText(strRemiderDesc);
		}
	}

	// Click button.
	@SuppressLint("NewApi")
	public void onClick(View v) {

		switch (v.getId()) {
		// nút quay về
		case R.id.imgbtn_title_back:
			finish();
			break;
		// này xử lý thêm mới nhắc nhở và cập nhập nhắc nhở
		case R.id.insert_remind: {
			try {
				// The same test as in setDataUpdate decides between edit and add mode.
				if (this.remiderUpdate != null && this.remiderUpdate.getTick_Date() != null) {
					// The Gson round trip builds a separate Remider, so the edits don't touch
					// remiderUpdate, and every field not set below carries over from it.
					Remider updateRemider = new Gson().fromJson(new Gson().toJson(this.remiderUpdate), Remider.class);

					updateRemider.setRemiderTitle(remind_value == 1 ? "Nhắc đo huyết áp" : "Nhắc uống thuốc");
					updateRemider.setRemiderContentTypeId(getRemiderContentTypeId());

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						Hr24 = tpTimeRemider.getHour();
						Min = tpTimeRemider.getMinute();
					}

					// Zero-pads hour and minute: Hr24=7 and Min=5 give the day part followed by "
					// 07:05:00", the dd/MM/yyyy HH:mm:ss pattern that setDataUpdate reads back.
					updateRemider.setTick_Date(dateRemider + " " + ((Hr24 < 10) ? ("0" + Hr24) : Hr24) + ":"
							+ ((Min < 10) ? ("0" + Min) : Min) + ":00");
					updateRemider.setRepeatRemiderTypeId(getRepeatRemiderTypeId());
					updateRemider.setRemiderDesc(strRemiderDesc);
					updateRemider.setSoundStatus(sound_val);
					updateRemider.setVibrateStatus(vibrate_val);
					updateRemider.setTick_Hour(Hr24);
					updateRemider.setTick_Minute(Min);
					updateRemider.setDeviceId(Utils.getDeviceId(this));
					updateRemider.setDeviceModel(android.os.Build.MODEL);

					// When offline, the reminder goes straight to SQLite with StatusUpdate 1 and
					// no server call.
					if (Utils.checkNetworkEnable(this)) {
						new UpdateRemiderTask(this, updateRemider) {

							@Override
							protected void taskPreExcute() {
								pd.setMessage(getString(R.string.loading));
								pd.show();
							}

							@Override
							protected void taskPostExcute(APIResponse<Remider> result) {
								super.taskPostExcute(result);

								if (pd.isShowing())
									pd.dismiss();

								// Nếu cập nhật thành công trên server.
								if (result != null && result.getStatus() == 1) {
									// Đã cập nhật trên sever.
									updateRemider.setStatusUpdate(0);
									updateRemiderToSqlite(updateRemider, AddRemindActivity.this);

								} else {
									// A server reply that is null or has a status other than 1
									// gives StatusUpdate 1, as in the offline branch.
									updateRemider.setStatusUpdate(1);
									updateRemiderToSqlite(updateRemider, AddRemindActivity.this);
								}

								// The toast and finish run whatever the server answered, since the
								// local row was written in both branches.
								Toast.makeText(AddRemindActivity.this, "Thành công!", Toast.LENGTH_LONG).show();
								finish();

							}
						}.execute();
					} else {
						// Chưa cập nhật trên server.
						updateRemider.setStatusUpdate(1);
						updateRemiderToSqlite(updateRemider, this);

						Toast.makeText(this, "Thành công!", Toast.LENGTH_LONG).show();
						finish();
					}
				} else {

					// Tạo sự kiện mới.
					Remider remider = new Remider();
					// For a new reminder, the title text and the content type both follow
					// remind_value.
					remider.setRemiderTitle(remind_value == 1 ? "Nhắc đo huyết áp" : "Nhắc uống thuốc");
					remider.setRemiderContentTypeId(getRemiderContentTypeId());

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						Hr24 = tpTimeRemider.getHour();
						Min = tpTimeRemider.getMinute();
					}

					remider.setTick_Date(dateRemider + " " + ((Hr24 < 10) ? ("0" + Hr24) : Hr24) + ":"
							+ ((Min < 10) ? ("0" + Min) : Min) + ":00");

					remider.setRepeatRemiderTypeId(getRepeatRemiderTypeId());
					remider.setRemiderDesc(strRemiderDesc);
					remider.setUriNhacchuong(uriNhacchuong);
					remider.setSoundStatus(sound_val);
					remider.setVibrateStatus(vibrate_val);
					remider.setTick_Hour(Hr24);
					remider.setTick_Minute(Min);
					// Every new reminder gets status 1 and reminder type 2.
					remider.setStatusId(1);
					remider.setRemiderTypeId(2);
					// Creator and owner are both the focused account's user id.
					int userId = Utils.getAccountFocus(this).getUserId();
					remider.setCrUserId(userId);
					remider.setUserId(userId);
					remider.setCrDateTime(DateTimeUtility.getCurrentDateTimeString("dd/MM/yyyy HH:mm:ss"));
					remider.setDeviceId(Utils.getDeviceId(this));
					remider.setDeviceModel(android.os.Build.MODEL);

					if (Utils.checkNetworkEnable(this)) {
						new AddRemiderTask(this, remider) {

							@Override
							protected void taskPreExcute() {
								pd.setMessage(getString(R.string.loading));
								pd.show();
							}

							@Override
							protected void taskPostExcute(APIResponse<Remider> responseObject) {

								if (pd.isShowing())
									pd.dismiss();

								// The server's copy is stored only when the status is 1 and data
								// is present; otherwise the locally built remider is saved
								// instead.
								boolean isSuccess = false;

								// Nếu insert thành công trên server.
								if (responseObject != null && responseObject.getStatus() == 1
										&& responseObject.getData() != null) {

									saveRemiderToSqlite(responseObject.getData(), AddRemindActivity.this);
									isSuccess = true;
								}

								// Lưu local
								if (!isSuccess) {
									saveRemiderToSqlite(remider, AddRemindActivity.this);
								}

								Toast.makeText(AddRemindActivity.this, "Thành công!", Toast.LENGTH_LONG).show();

								finish();
							}
						}.execute();
					} else {
						// Lưu local
						saveRemiderToSqlite(remider, this);

						Toast.makeText(this, "Thành công!", Toast.LENGTH_LONG).show();

						finish();
					}
				}

			} catch (Exception ex) {
				// Any failure while building or sending shows the retry toast and keeps the screen
				// open.
				ex.printStackTrace();
				Toast.makeText(this, "Đã có lỗi, xin vui lòng thử lại!", Toast.LENGTH_SHORT).show();
			}
		}
			break;

		case R.id.llRemiderDesc: {
			// Opens the note editor with the current note and the content type id, which picks its
			// hint and title; its result comes back under request 2404.
			Intent intent = new Intent(this, NoteRemiderActivity.class);
			intent.putExtra("RemiderDesc", this.strRemiderDesc);
			intent.putExtra("RemiderContentTypeId", getRemiderContentTypeId());
			startActivityForResult(intent, 2404);
		}
			break;
		default:
			break;
		}
	}

	// Lưu nhắc nhở vào local database.
	private void saveRemiderToSqlite(Remider insertRemider, Context context) {
		try {
			// Null input skips both the insert and the alarm refresh.
			if (insertRemider != null && context != null) {

				// Alarms are rebuilt only after the row is written, because startRemiderAlamr
				// reads them back from SQLite.
				RemiderSql.insert(insertRemider, context);

				// Thiết lập nhắc nhở.
				startRemiderAlamr();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Cập nhật nhắc nhở vào local database.
	private void updateRemiderToSqlite(Remider remider, Context context) {
		try {
			if (remider != null && context != null) {
				// As in saveRemiderToSqlite, the alarms are rebuilt after the row changes.
				RemiderSql.updateRemiderFromSqlite(context, remider);

				// Thiết lập nhắc nhở.
				startRemiderAlamr();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Nội dung nhắc nhở.
	 **/
	private int getRemiderContentTypeId() {
		// remind_value 1 gives content type 1; 0 and any other value give 2.
		switch (this.remind_value) {
		case 1:
			return 1;
		case 0:
			return 2;
		default:
			return 2;
		}

	}

	/**
	 * Nội dung nhắc nhở.
	 **/
	private void setRemiderContentTypeId(int remiderContentTypeId) {
		// Ids other than 1 and 2 leave the radio and the label as they are.
		switch (remiderContentTypeId) {
		case 1: {
			rd_huyetap.setChecked(true);
			tvTypeNoteRemider.setText(getString(R.string.title_do_remider));
		}
			break;
		case 2: {
			rd_uongthuoc.setChecked(true);
			tvTypeNoteRemider.setText(getString(R.string.title_ut_remider));
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Lấy id chu kỳ lặp lại
	 **/
	private int getRepeatRemiderTypeId() {
		// Spinner positions 0 to 4 map to repeat ids 7, 2, 5, 3 and 4; for example, position 2
		// gives 5. Any other position gives 0.
		switch (repeat_value.getSelectedItemPosition()) {
		case 0: {
			return 7;
		}
		case 1: {
			return 2;
		}
		case 2: {
			return 5;
		}
		case 3: {
			return 3;
		}
		case 4: {
			return 4;
		}
		default:
			return 0;
		}
	}

	/**
	 * Chọn vị trí theo id chu kỳ lặp lại
	 **/
	private void setRepeatRemiderTypeId(int repeatRemiderTypeId) {
		// Inverse of getRepeatRemiderTypeId: for example, id 5 gives position 2 and id 7 gives
		// position 0.
		switch (repeatRemiderTypeId) {
		case 2: {
			repeatRemiderTypeId = 1;
		}
			break;
		case 5: {
			repeatRemiderTypeId = 2;
		}
			break;
		case 3: {
			repeatRemiderTypeId = 3;
		}
			break;
		case 4: {
			repeatRemiderTypeId = 4;
		}
			break;
		case 7: {
			repeatRemiderTypeId = 0;
		}
			break;
		default:
			// Các id khác dùng trực tiếp làm vị trí.
			break;
		}

		repeat_value.setSelection(repeatRemiderTypeId);
	}

	private void startRemiderAlamr() {
		// Loads the stored reminders for the focused user and hands the whole list to AlarmUtils,
		// so the alarms follow the rows in SQLite after each insert or update; errors are only
		// logged.
		List<Remider> l_Remider = new ArrayList<Remider>();
		try {
			l_Remider = RemiderSql.getRemiderStatusOnFormSqlite(this,
					Utils.getAccountFocus(this).getUserId());

			AlarmUtils.startRemiderAlarm(this, l_Remider);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
