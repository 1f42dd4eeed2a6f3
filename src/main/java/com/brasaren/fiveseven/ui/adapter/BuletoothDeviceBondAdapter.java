/*
 * Feeds a ListView with one row per BondDeviceModel, showing the name, a selected or unselected
 * state, and a delete button. The list is held by reference, and each adapter makes its own
 * DBUtils. Deleting a row removes the device from the database by address, then from the list,
 * then redraws the list. getItem returns null and getItemId returns 0 for every position.
 */
package com.brasaren.fiveseven.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.db.DBUtils;
import com.brasaren.fiveseven.model.BondDeviceModel;

import java.util.ArrayList;

public class BuletoothDeviceBondAdapter extends BaseAdapter{

    private final Context mContext;
    private final LayoutInflater mLayoutInflater ;
    private ArrayList<BondDeviceModel> bondDeviceModels;

    private DBUtils dbUtils;

    public BuletoothDeviceBondAdapter(Context context, ArrayList<BondDeviceModel> bondDeviceModelList) {
        this.mContext = context;
        dbUtils = new DBUtils(mContext);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        BondDeviceViewHolder viewHolder;
        // New rows inflate the layout and cache their three views in the holder; recycled rows
        // reuse the holder stored in the tag.
        if(convertView==null){
            viewHolder = new BondDeviceViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.adapteritem_bonddevice,null);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_deviceName);
            viewHolder.tv_state = convertView.findViewById(R.id.tv_deviceState);
            viewHolder.btn_delete = convertView.findViewById(R.id.btn_deleteDevice);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (BondDeviceViewHolder)convertView.getTag();
        }
        // isSelect() equal to 1 shows red "已选中" (selected); any other value shows green "未选中".
        if(bondDeviceModels.get(position).isSelect()==1){
            viewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            viewHolder.tv_state.setText("已选中");
        }else {
            viewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
            viewHolder.tv_state.setText("未选中");
        }
        viewHolder.tv_name.setText(bondDeviceModels.get(position).getDeviceName());
        // The listener is set again on every bind, so a recycled row deletes the position it now
        // shows rather than the one it showed before.
        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDevice(position);
            }
        });
        return convertView;
    }

    public static class  BondDeviceViewHolder{
        private TextView tv_name;
        private TextView tv_state;
        private Button btn_delete;
    }

    /**
     * Order matters: the address is read before remove(index) drops the model.
     * notifyDataSetChanged then rebinds the rows so each delete button gets its new position. For
     * example, after deleting 0, the old row 1 is bound as position 0.
     */
    private void deleteDevice(int index){
        dbUtils.deleteDeviceByAddress(bondDeviceModels.get(index).getAddress());
        bondDeviceModels.remove(index);
        notifyDataSetChanged();
    }
}
