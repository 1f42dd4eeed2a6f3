/*
 * Shows twenty company account slots in a two-column grid, rebuilt from DBUtils each time the
 * screen starts. Slots without a saved name get a placeholder name, saved ones are flagged as set,
 * and NetAccoutSettingAdapter renders the list.
 */
package com.brasaren.fiveseven.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.db.DBUtils;
import com.brasaren.fiveseven.model.NetAccoutModel;
import com.brasaren.fiveseven.ui.adapter.NetAccoutSettingAdapter;
import com.brasaren.fiveseven.ui.base.BaseActivity;

import java.util.ArrayList;

public class NetAccountSettingActivity extends BaseActivity
{
    private NetAccoutSettingAdapter netAccoutSettingAdapter;
    private RecyclerView            rcyv_accoutsetting;
    private ArrayList<NetAccoutModel>  netAccoutModels;
    private DBUtils                 dbUtils;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netaccout);
        findAllViews();
        initRecylerView();
    }

    @Override protected void onStart()
    {
        super.onStart();
        // Rebuilding in onStart rather than onCreate means that coming back from an edit screen
        // shows the current database contents.
        initListData();
    }

    /**
     * 初始化所有view
     */
    private void findAllViews()
    {
        dbUtils = new DBUtils(this);
        rcyv_accoutsetting = findViewById(R.id.rcy_accountsetting);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void initRecylerView()
    {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rcyv_accoutsetting.setLayoutManager(gridLayoutManager);
    }

    /**
     * 初始化列表
     */
    public void initListData()
    {
        netAccoutModels = new ArrayList<>();
        netAccoutModels.clear();
        // Slots 0 to 19 are read one by one; a slot with an empty name is unsaved and, for slot 0,
        // shown as "第1公司", while a named slot is marked as set.
        for (int i = 0; i < 20; i++)
        {
            NetAccoutModel netAccoutModel = dbUtils.selectCompanySettingById(i);
            if (TextUtils.isEmpty(netAccoutModel.getCompanyName()))
            {
                netAccoutModel.setCompanyName("第" + (i + 1) + "公司");
            }
            else
            {
                netAccoutModel.setSetting(true);
            }
            netAccoutModels.add(netAccoutModel);
        }
        // A new adapter replaces the previous one on every start.
        netAccoutSettingAdapter = new NetAccoutSettingAdapter(netAccoutModels, this);
        rcyv_accoutsetting.setAdapter(netAccoutSettingAdapter);
    }

}
