/*
 * Shows the list of feedback and report categories and opens the feedback form for the one tapped.
 * select compares the tapped view's ID with each item's ID, picks a localized title and a string
 * type code, and starts ULFeedbackActivity for result with request code 1000. When that form comes
 * back with "commit" true, this list finishes as well, so a successful submit closes both screens;
 * leaving the form any other way keeps the list open.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.norrovia.utils.ResUtils;

/**
 * 反馈类型选择界面
 */
public class ULFeedbackListActivity extends Activity {

    /**
     * 关闭按扭点击事件
     */
    public void close(View v){
        finish();
    }

    /**
     * 选择反馈类型后的点击事件
     */
    public void select(View v){
        // Advice title and type "0" are the fallback when the tapped view matches none of the IDs
        // below.
        int titleIndex = ResUtils.getStringId(this,"ul_feedback_advice");
        String title = getString(titleIndex); //默认给个意见反馈
        String type = "0";
        //判断点击的哪一项
        if(v.getId() == ResUtils.getViewId(this,"ul_feedback_item_game")){
            title = getString(ResUtils.getStringId(this,"ul_feedback_game"));
            // Feedback categories use codes 101 to 105, report categories use 200 to 202; tapping
            // the charge item, for example, sends type "102" with the ul_feedback_charge title.
            type = "101";
        } else if(v.getId() == ResUtils.getViewId(this,"ul_feedback_item_charge")){
            title = getString(ResUtils.getStringId(this,"ul_feedback_charge"));
            type = "102";
        } else if(v.getId() == ResUtils.getViewId(this,"ul_feedback_item_ad")){
            title = getString(ResUtils.getStringId(this,"ul_feedback_ad"));
            type = "103";
        } else if(v.getId() == ResUtils.getViewId(this,"ul_feedback_item_function")){
            title = getString(ResUtils.getStringId(this,"ul_feedback_function"));
            type = "104";
        } else if(v.getId() == ResUtils.getViewId(this,"ul_feedback_item_real_name")){
            title = getString(ResUtils.getStringId(this,"ul_feedback_real_name"));
            type = "105";
        } else if(v.getId() == ResUtils.getViewId(this,"ul_feedback_item_advice")){
            title = getString(ResUtils.getStringId(this,"ul_feedback_advice"));
            type = "0";
        } else if(v.getId() == ResUtils.getViewId(this,"ul_feedback_report_item_content")){
            title = getString(ResUtils.getStringId(this,"ul_feedback_report_content"));
            type = "201";
        } else if(v.getId() == ResUtils.getViewId(this,"ul_feedback_report_item_ad")){
            title = getString(ResUtils.getStringId(this,"ul_feedback_report_ad"));
            type = "202";
        } else if(v.getId() == ResUtils.getViewId(this,"ul_feedback_report_item_other")){
            title = getString(ResUtils.getStringId(this,"ul_feedback_report_other"));
            type = "200";
        }

        Intent intent = new Intent(this,ULFeedbackActivity.class);
        // These keys must match the ones read in ULFeedbackActivity.readIntentExtras.
        intent.putExtra("type",type);
        intent.putExtra("title",title);
        startActivityForResult(intent,1000);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId(this,"ul_activity_feedback_list"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not the result code; the "commit" extra alone decides
        // whether to close.
        if(requestCode == 1000){ //判断是反馈界面返回过来的标识,需要清除掉反馈列表界面
            // data is null when the form was closed without a submit.
            if (data != null) {
                boolean isCommit = data.getBooleanExtra("commit",false);
                if(isCommit){
                    finish();
                }
            }
        }
    }


}
