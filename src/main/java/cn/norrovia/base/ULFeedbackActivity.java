/*
 * Collects a feedback title and body from the user and submits them under the type chosen on the
 * previous screen. onCreate sets the layout, reads the "title" and "type" extras, then binds the
 * views; text watchers copy each edit field into inputTitle and inputContent as the user types,
 * and commit validates those copies. After a submit it returns a result carrying "commit"=true and
 * closes, which lets the calling list screen close too.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ResUtils;
import cn.norrovia.utils.ULTool;

/**
 * 反馈界面
 */
public class ULFeedbackActivity extends Activity {

    /**
     * 返回按键
     */
    public ImageView quitButton;

    /**
     * 标题文本框
     */
    public TextView titleView;

    /**
     * 标题编辑框
     */
    public EditText titleEdit;

    /**
     * 反馈内容编辑框
     */
    public EditText contentEdit;

    /**
     * 反馈类型
     */
    public String feedbackType = "";

    /**
     * 反馈标题
     */
    public String feedbackTitle = "";

    /**
     * 输入的标题
     */
    public String inputTitle = "";

    /**
     * 输入的反馈内容
     */
    public String inputContent = "";

    /**
     * 读取跳转过来传的数据
     */
    public final void readIntentExtras(){
        Intent intent = getIntent();
        // getStringExtra gives null when the key is absent, so both fields can be null if the
        // screen is opened without these extras.
        feedbackTitle = intent.getStringExtra("title");
        feedbackType = intent.getStringExtra("type");
    }

    /**
     * 关闭按键点击事件
     */
    public void close(View v){
        // Finishing without setResult leaves the caller with a null data Intent, so the list
        // screen stays open.
        finish();
    }

    /**
     * 确定按扭点击事件,提交反馈
     */
    public void commit(View v){

        // The both-empty case is checked first so the user sees one combined prompt instead of
        // only the title prompt; with title "a" and content "" the third check fires instead.
        // TextUtils.isEmpty only rejects null or zero length, so whitespace-only input passes.
        if (TextUtils.isEmpty(inputTitle) && TextUtils.isEmpty(inputContent)) {
            ULTool.showToast(this,ResUtils.getString(this,"ul_please_input_title_and_content","请输入标题和内容"));
            return;
        }
        if(TextUtils.isEmpty(inputTitle)){
            ULTool.showToast(this,ResUtils.getString(this,"ul_please_input_title","请输入标题"));
            return;
        }
        if(TextUtils.isEmpty(inputContent)){
            ULTool.showToast(this,ResUtils.getString(this,"ul_please_input_content","请输入内容"));
            return;
        }

        //提交反馈
        ULAccountTask.submitFeedback(feedbackType,inputTitle,inputContent);
        ULTool.showToast(this,ResUtils.getString(this,"ul_commit_successfully","提交成功"));
        Intent intent = new Intent();
        // ULFeedbackListActivity reads this "commit" extra to decide whether to close itself.
        intent.putExtra("commit",true);
        setResult(1000,intent);
        finish();
    }

    /**
     * 绑定控件
     */
    public final void bindViews(){
        // View IDs are resolved by resource name through ResUtils; findViewById only works because
        // onCreate has already set the layout.
        quitButton = findViewById(ResUtils.getViewId(this,"ul_feedback_btn_quit"));
        titleView = findViewById(ResUtils.getViewId(this,"ul_feedback_title"));
        // Depends on readIntentExtras having run first, otherwise the header would show the empty
        // initial value.
        titleView.setText(feedbackTitle);
        titleEdit = findViewById(ResUtils.getViewId(this,"ul_feedback_edit_title"));
        contentEdit = findViewById(ResUtils.getViewId(this,"ul_feedback_edit_content"));

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as close(View): finishes with no result.
                ULFeedbackActivity.this.finish();
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so inputTitle always holds the field's full current text.
                inputTitle = s.toString();
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputContent = s.toString();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId(this,"ul_activity_feedback"));
        // Must come before bindViews, which copies feedbackTitle into the header.
        readIntentExtras();
        bindViews();
    }
}
