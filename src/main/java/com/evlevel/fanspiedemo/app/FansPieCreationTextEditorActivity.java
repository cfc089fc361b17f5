/*
 * Prefills an edit box from the "text_content" launch extra and hands the edited text back to the
 * caller. Choosing "next" with non-blank text sets result code 2 with a "text_content" extra, then
 * finishes and hides the keyboard. Leaving through the Up arrow or the Back key closes at once
 * when the trimmed text is blank, and otherwise asks for confirmation in quit_edited. The title
 * and menu are styled through OptionsMenuFontShadow, and lifecycle events go to two analytics
 * agents.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class FansPieCreationTextEditorActivity extends Activity {

    /**
     * Stays null when the launching intent has no extras.
     */
    private String text_content;//编辑的文本
    private EditText editor_text;

    private int requestCode;
    private final int CHANGE_TEXT_CODE = 3;//改文本
    /**
     * TEXT_CODE is the result code passed to setResult when the text is accepted.
     */
    private final int TEXT_CODE = 2;//添加文本

    private OptionsMenuFontShadow optionsMenuFontShadow;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_creation_text_editor);
		init();
	}

	private void init() {

        MyApplication myApplication = (MyApplication) getApplication();
        CheckApplication checkApplication = new CheckApplication(this);
        checkApplication.restartApp(myApplication.isNormal());

        // Created before the action bar title is shadowed and before onCreateOptionsMenu uses it,
        // since both depend on this object.
        optionsMenuFontShadow=new OptionsMenuFontShadow(this);

        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
            actionbar.setTitle("文字编辑");
            optionsMenuFontShadow.setActionBarTitleShadow();
        }

        editor_text=(EditText)findViewById(R.id.editor_text);

        Bundle extras=getIntent().getExtras();
        if(extras!=null) {
            requestCode=extras.getInt("requestCode");
            text_content=extras.getString("text_content");
        }
        editor_text.setText(text_content);

        editor_text.requestFocus();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
        optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		// The inflater factory hook is added just before this inflate, so the menu items created
		// here go through it. Returning true lets the menu show.
		getMenuInflater().inflate(R.menu.fans_pie_creation_text_editor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                    // The text is trimmed, so whitespace-only input counts as empty and closes
                    // without the dialog.
                    String value=editor_text.getText().toString().trim();
                    if(value.length()==0){
                        this.finish();
                    }else{
                        quit_edited();
                    }
                break;
            case R.id.action_next:
                if(editor_text.getText().toString().trim().length()==0){
                    Toast.makeText(this,"还没有输入内容哦",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(this, FansPieCreationActivity.class);
                    // The blank check uses the trimmed text, but the untrimmed text is what gets
                    // sent. For example, " hi " is returned as " hi ".
                    intent.putExtra("text_content", editor_text.getText().toString());
                    // The result carries code 2 rather than RESULT_OK, so the caller must match on
                    // this value.
                    setResult(TEXT_CODE, intent);

                    //finish当前页面
                    this.finish();

                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden after finish() is called. finish() only requests the
                    // close, so this line still runs.
                    imm.hideSoftInputFromWindow(editor_text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returns true on "next" even when the text is blank, so the event is consumed
                // after the toast.
                return true;
        }
		return super.onOptionsItemSelected(item);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so Activity's default Back handling
        // never runs. The screen closes only through the branches here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            String value = editor_text.getText().toString().trim();
            if (value.length() == 0) {
                this.finish();
            } else {
                quit_edited();
            }
        }
        return false;
    }

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

    /**
     * Choosing "是" finishes without calling setResult, which discards the edit. Choosing "否" only
     * dismisses the dialog.
     */
    private void quit_edited(){
        new AlertDialog.Builder(this)
                .setMessage("是否"+getString(R.string.quit_edited)+"?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FansPieCreationTextEditorActivity.this.finish();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //nothing
                    }
                }).show();
    }
}
