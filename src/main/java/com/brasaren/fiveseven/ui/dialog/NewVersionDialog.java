/*
 * Shows an update prompt with a title, a scrollable description, current and newest version lines
 * and two buttons, all set by the caller through setters. The views are looked up in onCreate, so
 * every setter must run after the dialog has been created, for example after show(). Before that,
 * the view fields are null. The dialog attaches no click handlers itself; callers supply them
 * through addOKClickListener and addCancelClickListener.
 */
package com.brasaren.fiveseven.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasaren.fiveseven.R;

/**
 * 更新的提示框
 */
public class NewVersionDialog extends BaseDialog {
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_curversion;
    private TextView tv_newversion;
    private Button btn_ok;
    private Button btn_canel;

    public NewVersionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_newversion);
        findAllViews();
    }

    private void findAllViews() {
        btn_ok = findViewById(R.id.btn_dialogtips_ok);
        btn_canel = findViewById(R.id.btn_dialogtips_cancel);
        tv_title = findViewById(R.id.tv_dialogtips_title);
        tv_content = findViewById(R.id.tv_dialogtips_content);
        tv_curversion= findViewById(R.id.tv_dialogtips_curversion);
        tv_newversion= findViewById(R.id.tv_dialogtips_newversion);
        // Lets the description scroll when its text is longer than the view can show.
        tv_content.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * 设置当前版本显示文字
     *
     * @param version
     */
    public void setcurVersion(String version) {
        // The prefix is prepended, so a version of 1.2 is shown as 当前版本:1.2; setNewVersion works
        // the same way with its own prefix.
        tv_curversion.setText("当前版本:"+version);
    }

    public void setNewVersion(String version) {
        tv_newversion.setText("最新版本:"+version);
    }
    /**
     * 设置title
     */
    public void setTipsTitle(String title) {
        // Setting a title always makes the title view visible, whatever visibility the layout gave
        // it.
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);
    }

    /**
     * 描述内容左对齐
     */
    public void setTipsLayoutLeft() {

        tv_content.setGravity(Gravity.LEFT);

    }

    /**
     * 确定按钮的文字
     *
     * @param content
     */
    public void setButtonOKText(String content) {
        btn_ok.setText(content);
    }

    /**
     * 取消按钮的文字
     *
     * @param content
     */
    public void setButtonCancelText(String content) {
        btn_canel.setText(content);
    }

    /**
     * 描述文字
     *
     * @param content
     */
    public void setTipsContent(String content) {
        tv_content.setText(content);
    }

    /**
     * 是否可以取消
     */
    public void setCancelabale(boolean canel) {
        // One flag controls both back-key cancelling and cancelling by a tap outside the dialog.
        setCancelable(canel);
        setCanceledOnTouchOutside(canel);
    }

    /**
     * 设置取消按钮的隐藏
     */
    public void hideCancelButton() {
        // GONE also removes the button's space from the layout, not just its drawing.
        btn_canel.setVisibility(View.GONE);
    }

    public void addOKClickListener(View.OnClickListener listener) {
        btn_ok.setOnClickListener(listener);
    }

    public void addCancelClickListener(View.OnClickListener listener) {
        btn_canel.setOnClickListener(listener);
    }
}
