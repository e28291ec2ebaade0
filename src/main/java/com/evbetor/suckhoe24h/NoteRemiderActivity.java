/*
 * Lets the user edit a reminder text passed in as the RemiderDesc extra and returns it as the
 * RESULT_OK result under the same key. RemiderContentTypeId picks the hint and title: 2 and 3 have
 * their own pair, while any other value, including the default 0 when the extra is absent, keeps
 * the default pair. For type 3 the text is a device name, and it must be non-empty and contain RBP
 * before it is returned.
 */
package com.evbetor.suckhoe24h;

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

public class NoteRemiderActivity extends Activity implements View.OnClickListener {
    private EditText edRemiderDesc;
    /**
     * Starts empty, so the field stays empty when no RemiderDesc extra is given.
     */
    String strRemiderDesc = "";
    int RemiderContentTypeId = 0;
    private Button imgbtn_title_back;
    private TextView tv_title;

    private Button btnDoneNoteRemider;
    String hintRemiderDesc = "";
    String titleActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_note_remider);
        edRemiderDesc=(EditText) findViewById(R.id.edRemiderDesc);

        imgbtn_title_back = (Button) findViewById(R.id.imgbtn_title_back);
        btnDoneNoteRemider = (Button) findViewById(R.id.btnDoneNoteRemider);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Đăng ký click event
        imgbtn_title_back.setOnClickListener(this);
        btnDoneNoteRemider.setOnClickListener(this);

        Intent intent = getIntent();
        if(intent.hasExtra("RemiderDesc")){
            strRemiderDesc = intent.getStringExtra("RemiderDesc");
        }

        if(intent.hasExtra("RemiderContentTypeId")){
            RemiderContentTypeId = intent.getIntExtra("RemiderContentTypeId", 0);
        }

        hintRemiderDesc = getString(R.string.hint_do_remider);
        titleActivity = getString(R.string.title_editText_do_remider);

        if (RemiderContentTypeId ==2){
            hintRemiderDesc = getString(R.string.hint_ut_remider);
            titleActivity = getString(R.string.title_editText_ut_remider);
        // Device
        } else if(RemiderContentTypeId == 3){
            // A device name gets no hint text.
            hintRemiderDesc = "";
            titleActivity = getString(R.string.txt_device_name);
        }
        edRemiderDesc.setHint(hintRemiderDesc);
        tv_title.setText(titleActivity);

        // The note is plain text: escaped, with its line breaks kept, before fromHtml
        strRemiderDesc = Html.fromHtml(TextUtils.htmlEncode(strRemiderDesc).replace("\n", "<br>")).toString();
        edRemiderDesc.setText(strRemiderDesc);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imgbtn_title_back:
                    onBackPressed();
                    break;
                case R.id.btnDoneNoteRemider:

                    // Nếu là thiết bị thì check tên device có chứa ký tự RBP không
                    if(RemiderContentTypeId == 3){
                        // A failed check returns without setting a result and leaves the screen
                        // open for correction; the RBP test is case-sensitive.
                        if(edRemiderDesc.getText().toString().length() < 1){
                            Toast.makeText(NoteRemiderActivity.this, "Tên máy không được trống",  Toast.LENGTH_LONG).show();
                            return;
                        }else if(!edRemiderDesc.getText().toString().contains("RBP")){
                            Toast.makeText(NoteRemiderActivity.this, "Tên máy phải chứa ký tự RBP",  Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // Trả dữ liệu về màn hình trước
                    Intent intent = new Intent();
                    // The edited text goes back under the same key it came in with, so the caller
                    // reads it the same way it sent it.
                    intent.putExtra("RemiderDesc", edRemiderDesc.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Leaving through back or the title button sets no result, so the caller receives
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
