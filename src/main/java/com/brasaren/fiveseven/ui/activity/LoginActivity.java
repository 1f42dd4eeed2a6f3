/*
 * Login screen that puts an app version check and a locally stored password in front of the
 * account list. Pressing login sends the installed version name to the update endpoint; if the
 * server reports a different version an update dialog appears, otherwise the typed password is
 * compared with the stored "loginPwd" value and a match opens the account settings screen. A
 * forced update offers no way on to the password check, while postponing an optional one continues
 * to it. The set-password button opens SettingPassWordActivity.
 */
package com.brasaren.fiveseven.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.model.UpdateVersionModel;
import com.brasaren.fiveseven.net.http.SGHttpClient;
import com.brasaren.fiveseven.net.http.SGRequestParams;
import com.brasaren.fiveseven.net.http.SGStringHttpResponseListener;
import com.brasaren.fiveseven.ui.base.BaseActivity;
import com.brasaren.fiveseven.ui.dialog.DownLoadApkDialog;
import com.brasaren.fiveseven.ui.dialog.NewVersionDialog;
import com.brasaren.fiveseven.utils.log.SGToast;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity
{
    private Button   btn_setpwd;
    private Button   btn_clean;
    private Button   btn_login;
    private EditText et_pwd;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("SevenStar");
        setContentView(R.layout.activity_login);
        findAllViews();
        setViewEvents();
    }

    /**
     * 初始化所有View
     */
    private void findAllViews()
    {
        btn_setpwd = findViewById(R.id.btn_setpwd);
        btn_clean = findViewById(R.id.btn_clean);
        btn_login = findViewById(R.id.btn_login);
        et_pwd = findViewById(R.id.et_pwd);
    }

    /**
     * 给View添加监听事件
     */
    private void setViewEvents()
    {
        btn_clean.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                et_pwd.setText("");
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // The password is not checked here; checkPwd is reached only after the version
                // check returns a matching version or the user postpones an optional update.
                checkVersion();
            }
        });
        btn_setpwd.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                startActivityByIntent(SettingPassWordActivity.class);
            }
        });
    }

    /**
     * 检查密码
     *
     */
    private void checkPwd()
    {
        // The stored password is read through getData with "" as the fallback and compared
        // exactly, with no trimming.
        if (getData("loginPwd", "").equals(et_pwd.getText().toString()))
        {
            startActivityByIntent(NetAccountSettingActivity.class);
        }
        else
        {
            SGToast.show("密码错误!", this);
        }
    }

    /**
     * 检查App版本
     */
    private void checkVersion()
    {
        try
        {
            // The installed versionName is sent as a parameter and reused for the equality check
            // in parseVersionInfo.
            final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            final SGHttpClient sgHttpClient = new SGHttpClient();
            final SGRequestParams params = new SGRequestParams();
            params.put("version", versionName);
            sgHttpClient.get(URLManager.updateVersion, params, new SGStringHttpResponseListener()
            {
                @Override public void onSuccess(int statusCode, String content)
                {
                    super.onSuccess(statusCode, content);
                    // A body that is not valid JSON ends in parseVersionInfo's catch, which shows
                    // the busy message.
                    parseVersionInfo(content, versionName);
                }

                @Override public void onStart()
                {
                    super.onStart();
                    showLoadingDialog("版本更新", "新版本检测中...");
                }

                @Override public void onFinish()
                {
                    super.onFinish();
                    dimssLoadingDialog();
                }

                @Override public void onFailure(int statusCode, String content, Throwable error)
                {
                    super.onFailure(statusCode, content, error);
                    // On failure the user stays on this screen and the password is not checked.
                    SGToast.show("网络繁忙,请稍后再试.", LoginActivity.this);
                }
            });
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package info cannot be read, no request is made and nothing is shown.
            e.printStackTrace();
        }
    }

    /**
     * 解析版本信息
     *
     * @param versionInfo 版本信息
     */
    private void parseVersionInfo(String versionInfo, String versionName)
    {
        try
        {
            JSONObject versionJson = new JSONObject(versionInfo);
            // Any difference in the version string triggers an update, whether or not the server's
            // version is newer; a missing version field gives an empty string, compared the same
            // way.
            if (!versionName.equals(versionJson.optString("version")))
            {
                UpdateVersionModel updateVersionModel = new UpdateVersionModel();
                updateVersionModel.setMd5(versionJson.optString("md5"));
                updateVersionModel.setVersion(versionJson.optString("version"));
                updateVersionModel.setMessage(versionJson.optString("message"));
                // optString returns "" for a missing field, so an absent force flag later counts
                // as optional.
                updateVersionModel.setFoce(versionJson.optString("force"));
                updateVersionModel.setUrl(versionJson.optString("url"));
                updateVersionType(updateVersionModel);
            }
            else
            {
                checkPwd();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            SGToast.show("网络繁忙,请稍后再试.", this);
        }
    }

    /**
     * 升级版更新类型
     */
    private void updateVersionType(final UpdateVersionModel updateVersionModel)
    {
        // Only the exact string "1" forces the update; every other value, including empty, shows
        // the dialog that can be postponed.
        if (updateVersionModel.getFoce().equals("1"))
        {
            showUpdateDialog(updateVersionModel);
        }
        else
        {
            showTipsUpdateDialog(updateVersionModel);
        }
    }

    /**
     * 显示提示更新对话框
     */
    private void showTipsUpdateDialog(final UpdateVersionModel updateVersionModel)
    {
        final NewVersionDialog tipsDialog = new NewVersionDialog(this);
        // The dialog is shown first, then its texts and listeners are set.
        tipsDialog.show();
        tipsDialog.setTipsTitle("发现新版本");
        tipsDialog.setButtonOKText("更新");
        tipsDialog.setButtonCancelText("下次再说");
        tipsDialog.setNewVersion(updateVersionModel.getVersion());
        tipsDialog.setcurVersion(getClientVersion());
        tipsDialog.setTipsContent(updateVersionModel.getMessage());
        tipsDialog.setTipsLayoutLeft();
        tipsDialog.addOKClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                showDownLoadDialog(updateVersionModel.getUrl(), updateVersionModel.getMd5());
                tipsDialog.dismiss();
            }
        });
        tipsDialog.addCancelClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                tipsDialog.dismiss();
                // Postponing dismisses the dialog and continues to the password check, so an
                // optional update never blocks login.
                checkPwd();
            }
        });
    }

    /**
     * 显示硬性更新对话框
     */
    private void showUpdateDialog(final UpdateVersionModel updateVersionModel)
    {
        final NewVersionDialog tipsDialog = new NewVersionDialog(this);
        tipsDialog.show();
        tipsDialog.setTipsTitle("发现新版本");
        // With no cancel button the only action downloads the update, so checkPwd is never reached
        // from this dialog.
        tipsDialog.hideCancelButton();
        tipsDialog.setNewVersion(updateVersionModel.getVersion());
        tipsDialog.setcurVersion(getClientVersion());
        tipsDialog.setTipsContent(updateVersionModel.getMessage());
        tipsDialog.setTipsLayoutLeft();
        tipsDialog.setButtonOKText("更新");
        tipsDialog.addOKClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                showDownLoadDialog(updateVersionModel.getUrl(), updateVersionModel.getMd5());
                tipsDialog.dismiss();
            }
        });
    }

    /**
     * 获取App版本号
     */
    private String getClientVersion()
    {
        // Returns an empty string if the package info cannot be read.
        String version = "";
        try
        {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 显示下载对话框
     */

    private void showDownLoadDialog(String downloadUrl, String fileMd5)
    {
        // The URL and MD5 from the server response are handed to DownLoadApkDialog.
        final DownLoadApkDialog downLoadFileDialog = new DownLoadApkDialog(this, downloadUrl, fileMd5);
        downLoadFileDialog.show();
    }

}
