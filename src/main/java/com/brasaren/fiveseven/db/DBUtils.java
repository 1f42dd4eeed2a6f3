/*
 * Reads and writes the company setting and Bluetooth device tables through the shared DBHelper.
 * Each save first looks up an existing row by its key (company id or device address), then updates
 * that row when found and inserts a new one otherwise. Lookups return an empty model instead of
 * null when no row matches, and the saves tell the cases apart by an empty account or address. The
 * database handle is opened in the constructor and reopened by each method if it is null.
 */
package com.brasaren.fiveseven.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brasaren.fiveseven.model.BondDeviceModel;
import com.brasaren.fiveseven.model.NetAccoutModel;
import com.brasaren.fiveseven.utils.SGLog;

import java.util.ArrayList;

public class DBUtils {
	private DBHelper openHelper;
	/**
	 * Opened once in the constructor; each method reopens it only when it is null.
	 */
	private SQLiteDatabase db;
	
	public DBUtils(Context context){
		openHelper=DBHelper.getDBHelper(context);
		db=openHelper.getReadableDatabase();
	}
	/**
	 * 通过公司ID查找公司设置
	 */
	public NetAccoutModel selectCompanySettingById(int companyId){
		if(db == null) db=openHelper.getReadableDatabase();
		// companyId is an int, so the concatenated text can only hold digits and a minus sign.
		String sqlStr = "select * from companySetting where companyId="+companyId;
		Cursor cursor = db.rawQuery(sqlStr, null);
		NetAccoutModel netAccoutModel = new NetAccoutModel();
		// If several rows share the companyId, the last one read wins; if none match, every field
		// keeps the default of a new model.
		while(cursor.moveToNext()){
			netAccoutModel.setCompanyId(cursor.getInt(cursor.getColumnIndex("companyId")));
			netAccoutModel.setCompanyName(cursor.getString(cursor.getColumnIndex("companyName")));
			netAccoutModel.setCompanyAdress(cursor.getString(cursor.getColumnIndex("companyNetAddress")));
			netAccoutModel.setAccout(cursor.getString(cursor.getColumnIndex("companyAccout")));
			netAccoutModel.setPwd(cursor.getString(cursor.getColumnIndex("companyPwd")));
			netAccoutModel.setLotteryName(cursor.getString(cursor.getColumnIndex("lotteryName")));
		}
		cursor.close();
		return netAccoutModel;
	}
	
	public void saveCompanySetting(NetAccoutModel netAccoutModel){
		if(db == null) db=openHelper.getReadableDatabase();
		NetAccoutModel netAccoutModel2 = selectCompanySettingById(netAccoutModel.getCompanyId());
		// The update branch is taken only when the stored row has a non-empty account, so a row
		// saved earlier with account "" leads to another insert for the same companyId.
		if(!TextUtils.isEmpty(netAccoutModel2.getAccout())){
			// companyId is last in the argument array to match the placeholder in the where
			// clause.
			db.execSQL("update companySetting set  companyName=?, companyNetAddress=?, companyAccout=?, companyPwd=?, lotteryName=? where companyId=?", new Object[] {netAccoutModel.getCompanyName()
					,netAccoutModel.getCompanyAdress(),netAccoutModel.getAccout(),netAccoutModel.getPwd(),
					netAccoutModel.getLotteryName(), netAccoutModel.getCompanyId()});
		}else{
			db.execSQL("insert into companySetting (companyId, companyName, companyNetAddress, companyAccout, companyPwd, lotteryName) values (?,?,?,?,?,?)",
					new Object[] {netAccoutModel.getCompanyId(), netAccoutModel.getCompanyName()
					,netAccoutModel.getCompanyAdress(),netAccoutModel.getAccout(),netAccoutModel.getPwd(),
					netAccoutModel.getLotteryName()});
		}
	}
	
	public void deleteCompanySetting(int companyId){
		if(db == null) db=openHelper.getReadableDatabase();
		// The id is quoted as text, and the INTEGER affinity of companyId converts it back to a
		// number for the comparison, so '5' matches 5.
		db.execSQL("delete from companySetting where companyId='"+companyId+"'");
	}
	
	public void saveBlueDevice(BondDeviceModel bondDevice){
		if(db == null) db=openHelper.getReadableDatabase();
		BondDeviceModel bondDevice2=selectDeviceByAddress(bondDevice.getAddress());
		// Rows are matched on the address, so the update writes the same address back and in
		// effect only changes the name and state.
		if(!TextUtils.isEmpty(bondDevice2.getAddress())){
			db.execSQL("update blueServiceList set  deviceAddress=?, deviceName=?, deviceState=? where deviceAddress=?", new Object[] {bondDevice.getAddress()
					,bondDevice.getDeviceName(),bondDevice.isSelect(),bondDevice.getAddress()});
		}else{
			db.execSQL("insert into blueServiceList (deviceAddress, deviceName, deviceState) values (?,?,?)", new Object[] {bondDevice.getAddress()
					,bondDevice.getDeviceName(),bondDevice.isSelect()});
		}
	}
	
	/**
	 * 通过地址查找设备
	 * @param address
	 * @return
	 */
	private BondDeviceModel selectDeviceByAddress(String address){
		if(db == null) db=openHelper.getReadableDatabase();
		String sqlStr = "select * from blueServiceList where deviceAddress=?";
		// String.valueOf turns a null address into the text "null", so a null lookup only matches
		// a row stored with that text.
		Cursor cursor = db.rawQuery(sqlStr, new String[] {String.valueOf(address)});
		BondDeviceModel bondDevice = new BondDeviceModel();
		// With no match the model keeps its defaults, and saveBlueDevice reads this as a device
		// not yet stored.
		while(cursor.moveToNext()){
			bondDevice.setAddress(cursor.getString(cursor.getColumnIndex("deviceAddress")));
			bondDevice.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
			bondDevice.setSelect(cursor.getInt(cursor.getColumnIndex("deviceState")));
		}
		cursor.close();
		return bondDevice;
	}
	
	/**
	 * 通过地址删除设备
	 * @param address
	 */
	public void deleteDeviceByAddress(String address){
		// String.valueOf turns a null address into the text "null", so only a stored "null" row would
		// be deleted.
		if(db == null) db=openHelper.getReadableDatabase();
		db.execSQL("delete from blueServiceList where deviceAddress=?", new Object[] {String.valueOf(address)});
	}
	
	/**
	 * 查找所有的设备列表
	 * @return
	 */
	public ArrayList<BondDeviceModel> findAllDevices(){
		if(db == null) db=openHelper.getReadableDatabase();
		String sqlStr = "select * from blueServiceList";
		// Logged through SGLog, which SSApplication sets up from Constant.DEBUG.
		SGLog.d(sqlStr);
		Cursor cursor = db.rawQuery(sqlStr, null);
		ArrayList<BondDeviceModel> devices = new ArrayList<>();
		// Each row becomes a new model in the order SQLite returns the rows; an empty table gives
		// an empty list, not null.
		while(cursor.moveToNext()){
			BondDeviceModel bondDevice = new BondDeviceModel();
			bondDevice.setAddress(cursor.getString(cursor.getColumnIndex("deviceAddress")));
			bondDevice.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
			bondDevice.setSelect(cursor.getInt(cursor.getColumnIndex("deviceState")));
			devices.add(bondDevice);
		}
		cursor.close();
		return devices;
	}
	
	
}
