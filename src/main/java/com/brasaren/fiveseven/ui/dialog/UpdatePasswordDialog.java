/*
 * Collects the old password and the new one twice, and sends them to the password-change endpoint.
 * On success it stores the new password, together with the account's company details, in the local
 * database. setData supplies those details and must be called before a successful change, since
 * savePwd builds its record from them. The OK button sends the request, and the cancel button only
 * closes the dialog.
 */
package com.brasaren.fiveseven.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.db.DBUtils;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.model.NetAccoutModel;
import com.brasaren.fiveseven.net.http.SGHttpClient;
import com.brasaren.fiveseven.net.http.SGJsonResponselistener;
import com.brasaren.fiveseven.net.http.SGRequestParams;
import com.brasaren.fiveseven.ui.customeview.FloatingEditText;
import com.brasaren.fiveseven.utils.log.SGToast;

import org.json.JSONObject;

public class UpdatePasswordDialog extends BaseDialog {
    private Context mContext;
    private DBUtils dbUtils;
    private FloatingEditText et_oldPwd;
    private FloatingEditText et_newPwd;
    private FloatingEditText et_confirmPwd;
    /**
     * Used as the company id of the record that savePwd writes.
     */
    private int index;
    private String accout;
    private String companyName;
    private String netaddress;
    private String lottery;

    public UpdatePasswordDialog(Context context) {
        super(context);
        mContext = context;
        dbUtils = new DBUtils(context);
    }

    /**
     * These values are only stored here; savePwd reads them after the server accepts the change.
     */
    public void setData(int index, String account, String compnayname, String netadress, String lotteryName) {
        this.index = index;
        this.accout = account;
        this.companyName = compnayname;
        this.netaddress = netadress;
        this.lottery = lotteryName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updatepwd);
        setTitle("修改密码");
        findAllViews();
        setViewEvents();
    }

    private void findAllViews() {
        et_oldPwd = findViewById(R.id.et_oldpwd);
        et_newPwd = findViewById(R.id.et_newpwd);
        et_confirmPwd = findViewById(R.id.et_confirmpwd);
    }

    private void setViewEvents() {
        findViewById(R.id.btn_dialogtips_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUpdatePwd();
            }
        });

        findViewById(R.id.btn_dialogtips_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void requestUpdatePwd() {
        SGHttpClient sgHttpClient = new SGHttpClient();
        SGRequestParams params = new SGRequestParams();
        // All three values are trimmed, so leading or trailing spaces never reach the request.
        params.put("old_pwd", et_oldPwd.getText().toString().trim());
        params.put("new_pwd", et_newPwd.getText().toString().trim());
        params.put("repeat_new_pwd", et_confirmPwd.getText().toString().trim());

        sgHttpClient.post(URLManager.BASEURL + URLManager.UPDATEPASSWORD, params, new SGJsonResponselistener(mContext) {
            @Override
            public void onSuccess(int statusCode, JSONObject content) {
                super.onSuccess(statusCode, content);
                // Status 1 saves the new password, shows a toast and closes the dialog. Status 2
                // shows the text in Data as the message and leaves the dialog open for another
                // try. Other codes get no handling here.
                if (statusCode == 1) {
                    SGToast.show("修改成功", mContext);
                    savePwd();
                    dismiss();
                } else if (statusCode == 2) {
                    String message = content.optString("Data");
                    SGToast.show(message, mContext);
                }
            }

        });
    }

    /**
     * 保存帐号密码
     */
    private void savePwd() {
        NetAccoutModel netAccoutModel = new NetAccoutModel();
        netAccoutModel.setCompanyId(index);
        netAccoutModel.setCompanyName(companyName);
        netAccoutModel.setCompanyAdress(netaddress);
        netAccoutModel.setAccout(accout);
        // The password is read from the field again and trimmed the same way, so the saved
        // password is the same text that was sent.
        netAccoutModel.setPwd(et_newPwd.getText().toString().trim());
        netAccoutModel.setLotteryName(lottery);
        // A fresh model is built from the setData values and the new password and passed to
        // saveCompanySetting.
        dbUtils.saveCompanySetting(netAccoutModel);
    }

}
