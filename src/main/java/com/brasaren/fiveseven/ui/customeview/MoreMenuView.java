/*
 * A dropdown popup menu whose seven entries each open a screen or dialog, after which the popup
 * closes itself. Four entries open MoreWebViewActivity with a title and a page URL built from
 * URLManager.BASEURL plus a route. One opens the Bluetooth device list, one shows the installed
 * version name, and exit posts a logout request that finishes the host on a status of 1. The popup
 * keeps the Context it was built with and casts it to BaseActivity for the loading dialog and
 * finish, so it must be created from a BaseActivity.
 */
package com.brasaren.fiveseven.ui.customeview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.net.http.SGHttpClient;
import com.brasaren.fiveseven.net.http.SGJsonResponselistener;
import com.brasaren.fiveseven.ui.activity.BluetoothDeviceListActivity;
import com.brasaren.fiveseven.ui.activity.MoreWebViewActivity;
import com.brasaren.fiveseven.ui.base.BaseActivity;
import com.brasaren.fiveseven.utils.SGUtils;
import com.brasaren.fiveseven.utils.log.SGToast;

import org.json.JSONObject;

public class MoreMenuView extends PopupWindow implements View.OnClickListener {

    private TextView tv_rule;
    private TextView tv_drawNumber;
    private TextView tv_log;
    private TextView tv_updatePwd;
    private TextView tv_blesetting;
    private TextView tv_exit;
    private TextView tv_version;
    /**
     * Used to start activities and build dialogs; the logout path casts it to BaseActivity, so it
     * must be one.
     */
    private Context mContext;

    public MoreMenuView(Context context, int width) {
        super(context);
        this.mContext =context;
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the popup itself hosts the view through setContentView.
        View customView=inflater.inflate(R.layout.popwindow_menu,null);

        this.setWidth(width);
        // Width comes from the caller in pixels; height is fixed at 240 dp, converted to pixels by
        // SGUtils.dip2px for this screen.
        this.setHeight(SGUtils.dip2px(context,240));


        this.setContentView(customView);
        ColorDrawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background lets the layout draw its own look. Having a background
        // drawable, together with outside-touchable and focusable below, is what lets a touch
        // outside the popup dismiss it.
        this.setBackgroundDrawable(backgroundDrawable);

        // Views must be looked up before initListener registers this class on them, otherwise the
        // fields are still null.
        initView(customView);
        initListener();
        setOutsideTouchable(true);
        // Focusable makes the popup receive key events, so the back key closes the popup rather
        // than reaching the activity's exit dialog.
        setFocusable(true);


    }

    private void initView(View customView) {
        tv_rule=customView.findViewById(R.id.tv_rule);
        tv_drawNumber=customView.findViewById(R.id.tv_drawnumber);
        tv_log =customView.findViewById(R.id.tv_log);
        tv_updatePwd =customView.findViewById(R.id.tv_updatepwd);
        tv_blesetting =customView.findViewById(R.id.tv_blesetting);
        tv_exit=customView.findViewById(R.id.tv_exit);
        tv_version=customView.findViewById(R.id.tv_version);
    }

    private void initListener() {
        tv_rule.setOnClickListener(this);
        tv_drawNumber.setOnClickListener(this);
        tv_log.setOnClickListener(this);
        tv_updatePwd.setOnClickListener(this);
        tv_blesetting.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        tv_version.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all seven entries, dispatching on view id; the ids match those
        // looked up in initView.
        switch (v.getId()){
            case R.id.tv_drawnumber:
                showDrawNumberActivity();
                break;
            case R.id.tv_rule:
                showRuleActivity();
                break;
            case R.id.tv_log:
                showLogActivity();

                break;
            case R.id.tv_updatepwd:
                showUpdatePwdActivity();

                break;


            case R.id.tv_blesetting:
                showBLESettingActivity();

                break;

            case R.id.tv_version:
                showVersionDialog();
                break;
            case R.id.tv_exit:
                showExitDialog();
                break;


            default:
                break;
        }
        // Runs after every branch, including unknown ids, so the popup closes once any entry is
        // tapped while the started activity or dialog stays open.
        dismiss();
    }

    private void showLogActivity() {
        Intent intent =new Intent(mContext,MoreWebViewActivity.class);
        intent.putExtra("title","日志");
        // MoreWebViewActivity receives the title and url extras; the URL is the base address plus
        // a hash route tagged from=android, e.g. BASEURL + "/#!log?from=android".
        intent.putExtra("url", URLManager.BASEURL+ "/#!log?from=android");
        mContext.startActivity(intent);
    }

    private void showBLESettingActivity() {
        Intent intent =new Intent(mContext,BluetoothDeviceListActivity.class);
        // Opens the Bluetooth device list with no extras.
        mContext.startActivity(intent);
    }

    private void showRuleActivity(){

        Intent intent =new Intent(mContext,MoreWebViewActivity.class);
        intent.putExtra("title","规则说明");
        // Same pattern as the log page, pointing at the rule route.
        intent.putExtra("url",URLManager.BASEURL+ "/#!rule?from=android" );
        mContext.startActivity(intent);
    }
    private void showDrawNumberActivity(){
        Intent intent =new Intent(mContext,MoreWebViewActivity.class);
        intent.putExtra("title","开奖号码");
        // Same pattern again, with the drawnumber route.
        intent.putExtra("url",URLManager.BASEURL+ "/#!drawnumber?from=android");
        mContext.startActivity(intent);
    }

    private void showUpdatePwdActivity() {
        Intent intent =new Intent(mContext,MoreWebViewActivity.class);
        intent.putExtra("title","修改密码");
        // Same pattern again, with the password route.
        intent.putExtra("url",URLManager.BASEURL+ "/#!password?from=android");
        mContext.startActivity(intent);
    }

    private void showExitDialog() {
        SGHttpClient  sgHttpClient =new SGHttpClient();
        // Posts the logout with no parameters; the listener's onStart and onFinish bracket the
        // request with the host's loading dialog.
        sgHttpClient.post(URLManager.BASEURL+URLManager.Logout, null, new SGJsonResponselistener(mContext){

            @Override
            public void onSuccess(int statusCode, JSONObject content) {
                super.onSuccess(statusCode, content);
                // Only status 1 counts as logged out: the toast is shown and the host activity
                // finishes, while any other status leaves the screen as it is.
                if (statusCode ==1){
                    SGToast.show("成功退出",mContext);
                    ((BaseActivity)mContext).finish();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                ((BaseActivity)mContext).showLoadingDialog();

            }

            @Override
            public void onFinish() {
                // Closes the loading dialog that onStart opened.
                super.onFinish();
                ((BaseActivity)mContext).dimssLoadingDialog();
            }
        });
    }

    private void showVersionDialog(){



        try {
            final AlertDialog versionDialog = new AlertDialog.Builder(mContext).create();
            versionDialog.setTitle("版本信息");
            // Reads the versionName of this app's own package; flag 0 asks for no extra package
            // data.
            String versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            versionDialog.setMessage("当前版本:" + versionName);
            versionDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                versionDialog.dismiss();
                                        }
                                    });
            versionDialog.show();
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, only the stack trace is printed and no dialog appears.
            e.printStackTrace();
        }

    }
}
