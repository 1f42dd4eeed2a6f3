/*
 * Shows saved company accounts in a RecyclerView and runs the login flow from each row. Login,
 * allowed only when the row's account is non-empty, sets the shared URLManager.BASEURL from the
 * row's address and opens TestUrlSpeedDialog. On the dialog's result it posts the credentials to
 * LOGIN and then to AcceptAgreement. The agreement reply opens MainActivity, opens
 * UpdatePasswordDialog, or shows the server's message. The Context must be a
 * NetAccountSettingActivity, because the callbacks cast it to reach initListData and
 * BaseActivity's loading dialog.
 */
package com.brasaren.fiveseven.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.model.NetAccoutModel;
import com.brasaren.fiveseven.net.http.SGHttpClient;
import com.brasaren.fiveseven.net.http.SGJsonResponselistener;
import com.brasaren.fiveseven.net.http.SGRequestParams;
import com.brasaren.fiveseven.net.task.TaskCallBackLisener;
import com.brasaren.fiveseven.ui.activity.CompanySettingActivity;
import com.brasaren.fiveseven.ui.activity.MainActivity;
import com.brasaren.fiveseven.ui.activity.NetAccountSettingActivity;
import com.brasaren.fiveseven.ui.base.BaseActivity;
import com.brasaren.fiveseven.ui.dialog.TestUrlSpeedDialog;
import com.brasaren.fiveseven.ui.dialog.UpdatePasswordDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class NetAccoutSettingAdapter extends RecyclerView.Adapter<NetAccoutSettingAdapter.NetAccountViewHolder>{

    private ArrayList<NetAccoutModel> accoutModels;
    private Context mContext;

    /**
     * The list is kept by reference; getItemCount and binding read its current contents.
     */
    public NetAccoutSettingAdapter(ArrayList<NetAccoutModel> netAccoutModels, Context context) {
        accoutModels = netAccoutModels;
        mContext = context;
    }

    @Override
    public NetAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapteritem_netaccout,parent,false);
        return new NetAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NetAccountViewHolder holder, final int position) {
        holder.tv_companyname.setText(accoutModels.get(position).getCompanyName());
        holder.tv_netAddress.setText(accoutModels.get(position).getCompanyAdress());
        holder.tv_lotteryName.setText(accoutModels.get(position).getLotteryName());
        // isSetting() true gives the row the newkuang2 background; other rows get newkuang1.
        if(accoutModels.get(position).isSetting()){
            holder.layout_back.setBackgroundResource(R.mipmap.newkuang2);
        }else {
            holder.layout_back.setBackgroundResource(R.mipmap.newkuang1);
        }
        // Both listeners capture the bound position. A row with an empty account ignores login
        // taps.
        holder.btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(accoutModels.get(position).getAccout())) {
                    doLogin(position);
                }
            }
        });
        holder.btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return accoutModels.size();
    }

    /**
     * Looks up the row's six views once, when the holder is created, so binding only sets text,
     * background and listeners.
     */
    public static class NetAccountViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_companyname;
        private TextView tv_netAddress;
        private TextView tv_lotteryName;
        private Button btn_setting;
        private Button btn_login;
        private LinearLayout layout_back;

        public NetAccountViewHolder(View itemView) {
            super(itemView);
            tv_companyname = itemView.findViewById(R.id.tv_companyName);
            tv_netAddress = itemView.findViewById(R.id.tv_netaddress);
            tv_lotteryName = itemView.findViewById(R.id.tv_lotteryName);
            btn_setting = itemView.findViewById(R.id.btn_setting);
            btn_login = itemView.findViewById(R.id.btn_login);
            layout_back = itemView.findViewById(R.id.layout_back);
        }
    }

    /**
     * The index is sent as a String extra "companyIndex", so the receiving activity must parse it
     * back to a number.
     */
    private void setting(int settingIndex){
        Intent intent = new Intent(mContext,CompanySettingActivity.class);
        intent.putExtra("companyIndex",""+settingIndex);
        mContext.startActivity(intent);
    }

    private void doLogin(final int position){
        if(accoutModels.get(position).getCompanyAdress().startsWith("http://")||accoutModels.get(position).getCompanyAdress().startsWith("https://")){
            URLManager.BASEURL = accoutModels.get(position).getCompanyAdress();
        }else {
            URLManager.BASEURL = "http://"+accoutModels.get(position).getCompanyAdress();
        }
        showTestUrlSpeedDialog(accoutModels.get(position));
    }

    /**
     * Second step of login: posts with no params to BASEURL plus AcceptAgreement after LOGIN
     * returned status 1. The loading dialog shown when login started is dismissed in onFinish
     * whatever the reply.
     */
    private void acceptAgreement(final NetAccoutModel model){
        SGHttpClient sgHttpClient = new SGHttpClient();
        sgHttpClient.post(URLManager.BASEURL + URLManager.AcceptAgreement, null, new SGJsonResponselistener(mContext){
            @Override
            public void onSuccess(int statusCode, JSONObject content) {
                super.onSuccess(statusCode, content);
                // Status 1 with Data 0 passes the row's address, company, lottery name and lottery
                // type to MainActivity. Data 1 asks for a password update first. Anything else
                // shows Data as a message. A missing Data reads as 0 through optInt.
                if (statusCode == 1 && content.optInt("Data") == 0) {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("url", model.getCompanyAdress());
                    intent.putExtra("companyName", model.getCompanyName());
                    intent.putExtra("lottery", model.getLotteryName());
                    intent.putExtra("lotteryType", model.getLotteryType());
                    mContext.startActivity(intent);
                } else if (statusCode == 1 && content.optInt("Data") == 1) {
                    UpdatePasswordDialog dialog = new UpdatePasswordDialog(mContext);
                    dialog.setData(model.getCompanyId(),model.getAccout(),model.getCompanyName(),model.getCompanyAdress(),model.getLotteryName());
                    // Refreshes the account list once the password dialog closes, so changes made
                    // in it show up.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((NetAccountSettingActivity)mContext).initListData();
                        }
                    });
                    dialog.show();
                } else {
                    showTipsDialog(content.optString("Data"));
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                ((BaseActivity)mContext).dimssLoadingDialog();
            }
        });
    }

    /**
     * A plain alert titled "温馨提示" with one OK button that only dismisses it.
     */
    private void showTipsDialog(String tips) {
        final AlertDialog tipsDialog = new AlertDialog.Builder(this.mContext).create();
        tipsDialog.setTitle("温馨提示");
        tipsDialog.setMessage(tips);
        tipsDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show();
    }

    /**
     * The dialog reports the line it picks through testUrlSpeedResult, which continues the login.
     */
    private void showTestUrlSpeedDialog(NetAccoutModel accoutModel){
        TestUrlSpeedDialog testUrlSpeedDialog = new TestUrlSpeedDialog(mContext,accoutModel);
        testUrlSpeedDialog.addResultListener(testUrlSpeedResult);
        testUrlSpeedDialog.show();
    }

    // Runs once the speed test has picked a line: log in, then accept the agreement
    private TaskCallBackLisener<NetAccoutModel> testUrlSpeedResult = new TaskCallBackLisener<NetAccoutModel>() {
        @Override
        public void onExecute(final NetAccoutModel model) {
            // The account list is refreshed before the login request is sent.
            super.onExecute(model);
            ((NetAccountSettingActivity)mContext).initListData();
            SGHttpClient sgHttpClient = new SGHttpClient();
            SGRequestParams params = new SGRequestParams();
            // Credentials come from the model returned by the speed dialog, and the URL from the
            // BASEURL set in doLogin.
            params.put("Account", model.getAccout());
            params.put("Password", model.getPwd());
            sgHttpClient.post(URLManager.BASEURL + URLManager.LOGIN, params, new SGJsonResponselistener(mContext){
                @Override
                public void onSuccess(int statusCode, JSONObject content) {
                    super.onSuccess(statusCode, content);
                    // On status 1 the loading dialog stays open for acceptAgreement to close.
                    // Otherwise it is closed here, along with showing the server's Data message.
                    if(statusCode==1){
                        acceptAgreement(model);
                    }else {
                        showTipsDialog(content.optString("Data"));
                        ((BaseActivity)mContext).dimssLoadingDialog();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    ((BaseActivity)mContext).showLoadingDialog("请稍后","登录中...");
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    super.onFailure(statusCode, content, error);
                    ((BaseActivity)mContext).dimssLoadingDialog();
                }
            });
        }
    };
}
