/*
 * Creates and upgrades the local SQLite database, which has two tables: one for company account
 * settings and one for remembered Bluetooth devices. It also hands out one shared helper per
 * process. A version change or a call to clearAll drops both tables and recreates them empty
 * through onCreate, so stored rows survive neither.
 */
package com.brasaren.fiveseven.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static String DBName = "sevenstar.db";
	private static final int VERSION = 2;//数据库版本号
	private SQLiteDatabase db;//数据库对象
	private final String COMPANYSETTING = "companySetting";
	private final String BLUETOOTHSETTING = "blueServiceList";
	/**
	 * Created by the first getDBHelper call; later calls return it and ignore their Context
	 * argument.
	 */
	private static DBHelper dbHelper;

	private DBHelper(Context context) {
		super(context, DBName, null, VERSION);
	}
	
	public static DBHelper getDBHelper(Context context) {
		if(dbHelper==null){
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {//数据库创建
		// companyId is a plain column, separate from the autoincrement id, and it is the column
		// DBUtils uses to find rows.
		String sql = "CREATE TABLE IF NOT EXISTS "+ COMPANYSETTING +" (id integer primary key autoincrement, companyId INTEGER, companyName varchar(100), companyNetAddress varchar(100), companyAccout varchar(100), companyPwd varchar(100), lotteryName varchar(100));";
		db.execSQL(sql);
		String sql1 = "CREATE TABLE IF NOT EXISTS "+ BLUETOOTHSETTING +" (id integer primary key autoincrement, deviceAddress varchar(100), deviceName varchar(100), deviceState INTEGER);";
		db.execSQL(sql1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {//更新
		// Any version change, for example from 1 to 2, discards all stored settings and devices
		// before the tables are recreated.
		db.execSQL("DROP TABLE IF EXISTS "+ COMPANYSETTING);
		db.execSQL("DROP TABLE IF EXISTS "+ BLUETOOTHSETTING);
		onCreate(db);
	}
	
	/**
	 * 删除数据表
	 */
	public void clearAll(){
		// getReadableDatabase normally returns the same writable handle as getWritableDatabase,
		// which the DROP statements need.
		db = this.getReadableDatabase();
		db.execSQL("DROP TABLE IF EXISTS "+ COMPANYSETTING);
		db.execSQL("DROP TABLE IF EXISTS "+ BLUETOOTHSETTING);
		onCreate(db);
	}

}
