/*
 * Feeds a ListView with one row per BondDeviceModel and shows only the device name. The list
 * passed to the constructor is held by reference, so getCount and getView read its current
 * contents. getItem returns null and getItemId returns 0 for every position.
 */
package com.brasaren.fiveseven.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.model.BondDeviceModel;

import java.util.ArrayList;

public class BluetoothDeviceUnBondAdapter extends BaseAdapter{

    private final Context mContext;
    private final LayoutInflater mLayoutInflater ;
    private ArrayList<BondDeviceModel> bondDeviceModels;

    public BluetoothDeviceUnBondAdapter(Context context, ArrayList<BondDeviceModel> bondDeviceModelList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        bondDeviceModels = bondDeviceModelList;
    }


    @Override
    public int getCount() {
        return bondDeviceModels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BondDeviceViewHolder viewHolder;
        // Only a new row inflates the layout and looks up the name view; a recycled row gets its
        // holder back from the view's tag.
        if(convertView==null){
            viewHolder = new BondDeviceViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.adapteritem_unbonddevice,null);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_devicename);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (BondDeviceViewHolder)convertView.getTag();
        }
        viewHolder.tv_name.setText(bondDeviceModels.get(position).getDeviceName());
        return convertView;
    }

    /**
     * Caches the row's name view so binding a recycled row needs no findViewById.
     */
    public static class  BondDeviceViewHolder{
        private TextView tv_name;
    }
}
