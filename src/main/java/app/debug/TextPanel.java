/*
 * Shows the text held by AdvLogger in a scrollable TextView below a close button. The log is read
 * once, when the view is first built, and the tree is then cached in rootView. After that, new
 * text can only be put in through showText.
 */
package app.debug;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ads.AdvLogger;
import modulecheck.base.UiFactory;

public class TextPanel extends BaseDebugPage {
    public View rootView;
    public TextView contentText;

    public TextPanel() {
        super(0);
    }

    /**
     * The int argument is ignored.
     */
    public TextPanel(int i) {
        super(0);
    }

    @Override
    public View createView(Activity activity) {
        if (rootView != null) {
            return rootView;
        }

        // 布局
        ViewGroup rootLayout = UiFactory.createVerticalLayout(activity);
        ScrollView scrollView = UiFactory.createScrollView(activity);
        ViewGroup contentLayout = UiFactory.createVerticalLayout(activity);

        // 关闭按钮
        View closeBtn = UiFactory.createButton(activity, "关闭", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(rootView);
            }
        });
        rootLayout.addView(closeBtn);

        // 文本
        contentText = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are in pixels: 20 on the left and right, 30 on top and none below.
        layoutParams.setMargins(20, 30, 20, 0);
        contentText.setLayoutParams(layoutParams);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(12.0F);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        String log = AdvLogger.getInstance().getLog().toString();
        // An empty log leaves the TextView with no text set.
        if (!TextUtils.isEmpty(log)) {
            contentText.setText(log);
        }
        contentLayout.addView(contentText);

        scrollView.addView(contentLayout);
        rootLayout.addView(scrollView);
        rootView = rootLayout;
        return rootLayout;
    }

    /**
     * Replaces the whole shown text. Before createView has run there is no TextView, so the call
     * does nothing.
     */
    public void showText(String text) {
        if (contentText != null) {
            contentText.setText(text);
        }
    }

}
