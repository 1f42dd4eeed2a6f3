/*
 * Edits one saved company slot, identified by the "companyIndex" extra, and stores it through
 * DBUtils. onCreate reads the slot, fills the form and wires the buttons. Confirming first
 * validates the form, then posts to the entered address to learn whether it is a mobile site and
 * which lottery it serves, and only then saves and closes. Clearing the form and confirming with
 * an empty account deletes the slot instead. The speed test fetches alternative addresses from the
 * same site, times one request to each, and writes a randomly chosen fast host back into the
 * address field.
 */
package com.brasaren.fiveseven.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.db.DBUtils;
import com.brasaren.fiveseven.global.URLManager;
import com.brasaren.fiveseven.model.NetAccoutModel;
import com.brasaren.fiveseven.model.UrlSpeedModel;
import com.brasaren.fiveseven.net.http.SGHttpClient;
import com.brasaren.fiveseven.net.http.SGJsonResponselistener;
import com.brasaren.fiveseven.net.http.SGStringHttpResponseListener;
import com.brasaren.fiveseven.ui.base.BaseActivity;
import com.brasaren.fiveseven.utils.log.SGToast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanySettingActivity extends BaseActivity
{

    /**
     * Slot id as received from the intent; every database call parses it with Integer.parseInt, so
     * a missing or non-numeric extra fails there.
     */
    private String         index;
    private EditText       et_companyName;
    private EditText       et_netaddress;
    private EditText       et_accout;
    private EditText       et_pwd;
    private Button         btn_cancel;
    private Button         btn_confirm;
    private DBUtils        dbUtils;
    private TextView       tv_lotteryType;
    /**
     * Set only by the clean button and never reset, so after one clean an empty account on confirm
     * means delete rather than validate.
     */
    private boolean        isClean;
    /**
     * Timings for the current speed test, replaced on each testUrl call and filled from the
     * request callbacks.
     */
    private ArrayList<UrlSpeedModel> urlSpeedModels;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companysetting);
        // Must run before initData, which needs both dbUtils and index set here.
        getIntentData();
        findAllViews();
        setViewEvents();
        initData();
    }

    /**
     * 获取Intent的数据
     */
    private void getIntentData()
    {
        dbUtils = new DBUtils(this);
        index = getIntent().getStringExtra("companyIndex");
    }

    /**
     * 初始化所有View
     */
    private void findAllViews()
    {
        et_companyName = findViewById(R.id.et_companyname);
        et_netaddress = findViewById(R.id.et_netaddress);
        et_accout = findViewById(R.id.et_accout);
        et_pwd = findViewById(R.id.et_pwd);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_lotteryType = findViewById(R.id.lotterytype);
    }

    /**
     * 给View添加监听事件
     */
    private void setViewEvents()
    {
        btn_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Validation and saving run whenever the form was not cleared or an account was
                // typed after clearing; only a cleared form with an empty account falls through to
                // deletion.
                if (!isClean || et_accout.getText().length() > 0)
                {
                    if (checkData())
                    {
                        RequestLotteryName();
                    }
                }
                else if (isClean)
                {
                    deleteData();
                    finish();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                finish();
            }
        });
        findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                et_companyName.setText("");
                et_netaddress.setText("");
                et_accout.setText("");
                et_pwd.setText("");
                tv_lotteryType.setText("彩种: ");
                isClean = true;
            }
        });
        findViewById(R.id.btn_testSpeed).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                testSpeed();
            }
        });
    }

    /**
     * 初始化数据,加载指定的公司数据
     */
    private void initData()
    {
        // The slot is treated as unsaved when its company name is empty.
        NetAccoutModel netAccoutModel = dbUtils.selectCompanySettingById(Integer.parseInt(index));

        if (TextUtils.isEmpty(netAccoutModel.getCompanyName()))
        {
            // Unsaved slots get an ordinal label: index "0" shows "第1".
            et_companyName.setText("第" + (Integer.parseInt(index) + 1));
        }
        else
        {
            et_companyName.setText(netAccoutModel.getCompanyName());
            et_netaddress.setText(netAccoutModel.getCompanyAdress());
            et_accout.setText(netAccoutModel.getAccout());
            et_pwd.setText(netAccoutModel.getPwd());
            tv_lotteryType.setText("彩种: " + netAccoutModel.getLotteryName());
        }
    }

    /**
     * 删除数据
     */
    private void deleteData()
    {
        dbUtils.deleteCompanySetting(Integer.parseInt(index));
    }

    /**
     * 保存数据
     */
    private void saveDatas(String lotteryName, int lotteryType)
    {
        NetAccoutModel netAccoutModel = new NetAccoutModel();
        // The slot id keys the record, so saving replaces whatever this slot held.
        netAccoutModel.setCompanyId(Integer.parseInt(index));
        netAccoutModel.setCompanyName(et_companyName.getText().toString());
        netAccoutModel.setCompanyAdress(et_netaddress.getText().toString());
        netAccoutModel.setAccout(et_accout.getText().toString());
        netAccoutModel.setPwd(et_pwd.getText().toString());
        netAccoutModel.setLotteryName(lotteryName);
        netAccoutModel.setLotteryType(lotteryType);
        dbUtils.saveCompanySetting(netAccoutModel);
        SGToast.show("保存成功", this);
        // Closing here ends the confirm flow; NetAccountSettingActivity rebuilds its list in
        // onStart, so the new values appear there.
        finish();
    }

    /**
     * 检查手机版网址并获取彩种
     */
    private void RequestLotteryName()
    {
        SGHttpClient sgHttpClient = new SGHttpClient();
        String netAddress = String.valueOf(et_netaddress.getText());
        sgHttpClient.post(autoSpellHttp(netAddress + URLManager.GetLotteryName), new SGJsonResponselistener(this)
        {
            @Override public void onStart()
            {
                super.onStart();
                showLoadingDialog();
            }

            @Override public void onFinish()
            {
                super.onFinish();
                dimssLoadingDialog();
            }

            @Override public void onSuccess(int statusCode, JSONObject content)
            {
                super.onSuccess(statusCode, content);
                // statusCode comes from SGJsonResponselistener; only 1 is handled here, and any
                // other code produces nothing from this method.
                if (statusCode == 1)
                {
                    // Data.is_mobile equal to 1 is the only case that saves; any other value keeps
                    // the screen open with the address field focused.
                    if (content.optJSONObject("Data").optInt("is_mobile") == 1)
                    {
                        String lotteryName = content.optJSONObject("Data").optString("lottery_name");
                        int lotteryType = content.optJSONObject("Data").optInt("lottery_type");
                        tv_lotteryType.setText("彩种: " + lotteryName);
                        // The lottery name and type stored come from the server response, not from
                        // the form.
                        saveDatas(lotteryName, lotteryType);
                    }
                    else
                    {
                        et_netaddress.requestFocus();
                        SGToast.show("设置的网址请使用手机版的网址!", CompanySettingActivity.this);
                    }
                }
            }
        });
    }

    /**
     * 智能补全网址
     *
     * @param urlAdress 网址
     *
     * @return 网址
     */
    private String autoSpellHttp(String urlAdress)
    {
        StringBuilder stringBuilder = new StringBuilder();
        if (!urlAdress.startsWith("http://") && !urlAdress.startsWith("https://"))
        {
            stringBuilder.append("http://");
        }
        stringBuilder.append(urlAdress);
        return stringBuilder.toString();
    }

    /**
     * 检查输入的数据
     *
     * @return 是否通过校验
     */
    private boolean checkData()
    {
        boolean isPass = false;
        // Checks run in order and stop at the first failure, focusing that field and showing a
        // toast; a name of three or more characters is rejected, and an empty name passes.
        if (et_companyName.getText().toString().length() > 2)
        {
            et_companyName.requestFocus();
            SGToast.show("公司名称不能大于2个汉字.", this);
        }
        else if (et_accout.getText().toString().equals(""))
        {
            et_accout.requestFocus();
            SGToast.show("账号不能为空", this);
        }
        else if (et_pwd.getText().toString().equals(""))
        {
            et_pwd.requestFocus();
            SGToast.show("密码不能为空", this);
        }
        else
        {
            isPass = true;
        }
        return isPass;
    }

    /**
     * 测速
     */
    private void testSpeed()
    {
        getSpeedUrlList();
    }

    /**
     * 获取测速列表
     */
    private void getSpeedUrlList()
    {
        SGHttpClient sgHttpClient = new SGHttpClient();
        String netAddress = String.valueOf(et_netaddress.getText());
        sgHttpClient.post(autoSpellHttp(netAddress + URLManager.GetCompanyUrl), new SGJsonResponselistener(this)
        {
            @Override public void onStart()
            {
                super.onStart();
                showLoadingDialog();
            }

            @Override public void onFinish()
            {
                super.onFinish();
                dimssLoadingDialog();
            }

            @Override public void onSuccess(int statusCode, JSONObject content)
            {
                super.onSuccess(statusCode, content);
                if (statusCode == 1)
                {
                    // Data is read as an array of address strings; null or empty means there are
                    // no alternatives, reported as already on the best route.
                    final JSONArray urlList = content.optJSONArray("Data");
                    if (urlList != null && urlList.length() > 0)
                    {
                        testUrl(urlList);
                    }
                    else
                    {
                        SGToast.show("测速完成，已是最佳路线", CompanySettingActivity.this);
                    }
                }
            }
        });
    }


    /**
     * 测速
     */
    private void testUrl(final JSONArray urlLists)
    {
        // A fresh list for each test; finished entries are added in completion order, not array
        // order.
        urlSpeedModels = new ArrayList<>();
        for (int i = 0; i < urlLists.length(); i++)
        {
            final UrlSpeedModel urlSpeedModel = new UrlSpeedModel();
            urlSpeedModel.setIndex(i);
            // The stored URL includes the speed-test path; setUrl later keeps only its scheme and
            // host.
            urlSpeedModel.setUrl(autoSpellHttp(urlLists.optString(i) + URLManager.GetNetSpeed));
            SGHttpClient sgHttpClient = new SGHttpClient();
            sgHttpClient.post(autoSpellHttp(urlLists.optString(i) + URLManager.GetNetSpeed), new SGStringHttpResponseListener()
            {
                @Override public void onStart()
                {
                    super.onStart();
                    // Only the first request's start opens the loading dialog, so one dialog
                    // covers the whole batch.
                    if (urlSpeedModel.getIndex() == 0)
                    {
                        showLoadingDialog();
                    }
                    urlSpeedModel.setStartTime(System.currentTimeMillis());
                }

                @Override public void onSuccess(String content)
                {
                    super.onSuccess(content);
                    urlSpeedModel.setEndTime(System.currentTimeMillis());
                    // Elapsed milliseconds from onStart to success; this is the only place it is
                    // set, so requests that do not succeed never set it.
                    urlSpeedModel.setDelTime(System.currentTimeMillis() - urlSpeedModel.getStartTime());
                }

                @Override public void onFinish()
                {
                    super.onFinish();
                    // Each finished request is appended; when the list size reaches the number of
                    // addresses this is the last one, so sorting and closing the dialog happen
                    // once.
                    urlSpeedModels.add(urlSpeedModel);
                    if (urlSpeedModels.size() == urlLists.length())
                    {
                        sortUrlLists();
                        dimssLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * 按耗时排序,去掉失败的线路,从最快的几条中随机选一条
     */
    private void sortUrlLists()
    {
        // Sorts ascending by elapsed time, converting each value through its string form to an
        // Integer for comparison.
        Collections.sort(urlSpeedModels, new Comparator<UrlSpeedModel>()
        {
            @Override public int compare(UrlSpeedModel r1, UrlSpeedModel r2)
            {
                Integer time1 = Integer.parseInt("" + r1.getDelTime()), time2 = Integer.parseInt("" + r2.getDelTime());
                return time1.compareTo(time2);
            }
        });
        Iterator<UrlSpeedModel> iter = urlSpeedModels.iterator();
        while (iter.hasNext())
        {
            UrlSpeedModel r1 = iter.next();
            // Zero elapsed time marks a route without a successful timing, and it is removed
            // before picking.
            if (r1.getDelTime() == 0)
            {
                iter.remove();
            }
        }
        // With every route removed, the address field keeps its text and no toast is shown.
        if (urlSpeedModels.isEmpty())
        {
            return;
        }
        Random random = new Random();
        // Picks uniformly among the up to three fastest: with five routes left the index is 0 to
        // 2, with two left it is 0 or 1.
        int randomIndex = random.nextInt(Math.min(3, urlSpeedModels.size()));
        setUrl(urlSpeedModels.get(randomIndex).getUrl());
    }

    /**
     * 设置URL
     */
    private void setUrl(String oldUrl)
    {
        try
        {
            URL newUrl = new URL(oldUrl);
            String host = newUrl.getProtocol().equals("http") ? newUrl.getAuthority() : newUrl.getProtocol() + "://" + newUrl.getAuthority();
            et_netaddress.setText(host);
            SGToast.show("测速完成，已为您选择最佳路线", this);
        }
        catch (MalformedURLException e)
        {
            // A malformed URL leaves the address field unchanged and shows no toast.
            e.printStackTrace();
        }
    }

}
