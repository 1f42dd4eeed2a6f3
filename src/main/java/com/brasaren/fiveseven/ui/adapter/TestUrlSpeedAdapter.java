/*
 * Feeds a ListView with one row per tested line, labelled by its position and showing its measured
 * time. The list is held by reference, so getView reads each model's current delTime. getItem
 * returns null and getItemId returns 0 for every position.
 */
package com.brasaren.fiveseven.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.model.UrlSpeedModel;

import java.util.ArrayList;

public class TestUrlSpeedAdapter extends BaseAdapter {

    private final LayoutInflater mLayoutInflater ;
    private ArrayList<UrlSpeedModel> urlModels;

    public TestUrlSpeedAdapter(ArrayList<UrlSpeedModel> urlSpeedModels, Context context) {
        urlModels = urlSpeedModels;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return urlModels.size();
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
        UrlSpeedViewHolder viewHolder;
        // New rows inflate the layout and cache both text views; recycled rows reuse the holder
        // stored in the tag.
        if(convertView==null){
            viewHolder = new UrlSpeedViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.adapteritem_speedurl,null);
            viewHolder.tv_urlName = convertView.findViewById(R.id.tv_urlName);
            viewHolder.tv_urlSpeed = convertView.findViewById(R.id.tv_urlSpeed);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (UrlSpeedViewHolder)convertView.getTag();
        }
        // Labels are 1-based, e.g. position 0 shows "线路1".
        viewHolder.tv_urlName.setText("线路"+(position+1));
        // A delTime of 0 means there is no result yet and shows "连接中...". Any other value is shown
        // as its number, e.g. 120 as "120".
        viewHolder.tv_urlSpeed.setText(urlModels.get(position).getDelTime()==0?"连接中...":urlModels.get(position).getDelTime()+"");
        return convertView;
    }

    public static class  UrlSpeedViewHolder{
        private TextView tv_urlName;
        private TextView tv_urlSpeed;
    }
}
