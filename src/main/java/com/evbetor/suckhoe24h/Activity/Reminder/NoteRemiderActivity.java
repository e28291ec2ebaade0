/*
 * Edits a reminder note. It reads the current text and a content type id from the intent, and
 * picks the hint and title by that id: 1 or an unlisted id keeps the first pair, while 2 to 5 each
 * set their own. On confirm it returns the typed text as "RemiderDesc" with RESULT_OK. For type 3
 * the text must be non-empty and contain RBP before it is returned.
 */
package com.evbetor.suckhoe24h.Activity.Reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbetor.suckhoe24h.R;

/**
 * Ghi chú nhắc nhở.
 **/
public class NoteRemiderActivity extends Activity implements View.OnClickListener{

	private TextView tv_title;
	private Button imgbtn_title_back;
	private Button btnDoneNoteRemider;
	private EditText edRemiderDesc;
	String strRemiderDesc = "";
	/**
	 * Stays 0 when the extra is absent, which keeps the default hint and title.
	 */
	int RemiderContentTypeId = 0;
	String hintRemiderDesc = "";
	String titleActivity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_note_remider);
		edRemiderDesc = (EditText) findViewById(R.id.edRemiderDesc);
		imgbtn_title_back = (Button) findViewById(R.id.imgbtn_title_back);
		btnDoneNoteRemider = (Button) findViewById(R.id.btnDoneNoteRemider);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// sự kiện click
		imgbtn_title_back.setOnClickListener(this);
		btnDoneNoteRemider.setOnClickListener(this);

		
		// Lấy dữ liệu gửi qua.
		Intent intent = this.getIntent();
		if(intent.hasExtra("RemiderDesc")){
			strRemiderDesc = intent.getStringExtra("RemiderDesc");
		}
		if(intent.hasExtra("RemiderContentTypeId")){
			RemiderContentTypeId = intent.getIntExtra("RemiderContentTypeId", 0);
		}

		// The first pair is the default; the branches below replace it only for ids 2 to 5.
		hintRemiderDesc = getString(R.string.hint_do_remider);
		titleActivity = getString(R.string.title_editText_do_remider);
		if(RemiderContentTypeId == 2){
			hintRemiderDesc = getString(R.string.hint_ut_remider);
			titleActivity = getString(R.string.title_editText_ut_remider); 	
		}
		else if(RemiderContentTypeId == 3){
			hintRemiderDesc = "";
			titleActivity = getString(R.string.txt_device_name);	
		}
		else if(RemiderContentTypeId == 4){
			hintRemiderDesc = "";
			titleActivity = getString(R.string.lbl_softsaler);	
		}
		else if(RemiderContentTypeId == 5){
			hintRemiderDesc = "";
			titleActivity = getString(R.string.lbl_holtersaler);	
		}

		edRemiderDesc.setHint(hintRemiderDesc);
		tv_title.setText(titleActivity);

		// The note is plain text, as this screen sends it back. It is escaped and its line breaks
		// marked before fromHtml, so it comes back as it was typed.
		strRemiderDesc = Html.fromHtml(TextUtils.htmlEncode(strRemiderDesc).replace("\n", "<br>")).toString();
		edRemiderDesc.setText(strRemiderDesc);
	}

	/**
	 * Xử lý sự kiện.
	 **/
	@Override
	public void onClick(View v) {

		try{
			switch (v.getId()) {
			// Trở về màn hình trước.
			case R.id.imgbtn_title_back:
				onBackPressed();
				break;
			// Xác nhận. 
			case R.id.btnDoneNoteRemider:{
				// Tên máy là bắt buộc.
				if(RemiderContentTypeId == 3){
					// Type 3 rejects empty text and text without RBP, showing a toast and keeping
					// the screen open.
					if(edRemiderDesc.getText().toString().length() >= 1){
						if(!edRemiderDesc.getText().toString().contains("RBP")){
							Toast.makeText(this, "Tên máy phải chứa ký tự RBP", Toast.LENGTH_LONG).show();
							return;
						}
					}else {
						Toast.makeText(this, "Tên máy không được trống", Toast.LENGTH_LONG).show();
						return;
					}
				}
				// The result key matches what AddRemindActivity reads under request 2404.
				Intent intent = new Intent();
				intent.putExtra("RemiderDesc", edRemiderDesc.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			default:
				break;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen without setting a result, so the caller's RESULT_OK check fails
		// and its note stays as it was.
		super.onBackPressed();
		finish();
	}


}
