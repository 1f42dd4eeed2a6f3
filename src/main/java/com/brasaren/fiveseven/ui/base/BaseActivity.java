/*
 * Supplies shared behaviour for the app's activities: the action bar is hidden each time the
 * activity starts, and string values are kept in a private SharedPreferences file. The back key
 * raises an exit confirmation dialog. A single lazily created ProgressDialog is shown and
 * dismissed by subclasses around work. Other classes, such as the popup menu, cast their Context
 * to this type to reach the loading dialog and finish().
 */
package com.brasaren.fiveseven.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

public class BaseActivity extends AppCompatActivity{
     /**
      * Created on the first showLoadingDialog call and reused afterwards, so every later call
      * shows the same dialog object.
      */
     private ProgressDialog progressDialog;
     /**
      * Name of the preferences file that both saveData and getData open in MODE_PRIVATE, so values
      * stay visible only to this app.
      */
     private final String dataFileName="SevenStar";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, not only onCreate, so the bar stays hidden each time the activity
        // returns to the foreground.
        getSupportActionBar().hide();

    }

    /**
     * 通过 activity的类名 跳转到目的 activtiy
     * @param activity  目的activity 的类
     */
    public void startActivityByIntent(Class activity){
        Intent intent =new Intent(this,activity);
        startActivity(intent);
    }



    public void saveData(String key,String value){
        SharedPreferences sharedPreferences = getSharedPreferences(dataFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putString(key,value);
        // commit writes synchronously on the calling thread, so a getData call right after this
        // returns the new value.
        editor.commit();//提交修改
    }

    public String getData(String key,String defalutValue){
        SharedPreferences sharedPreferences = getSharedPreferences(dataFileName, Context.MODE_PRIVATE);
        // Returns defalutValue when the key was never saved.
        return  sharedPreferences.getString(key,defalutValue);
    }

    /**
     * 弹出是否退出程序的dialog
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A new dialog is built on each back press; the positive button finishes only this
            // activity and the negative one just dismisses the dialog.
            final AlertDialog isExit = new AlertDialog.Builder(this).create();
            isExit.setTitle("温馨提示");
            isExit.setMessage("确定要退出吗");
            isExit.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            isExit.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isExit.dismiss();
                        }
                    });
            isExit.show();
        }

        return false;
    }

    public void showLoadingDialog(){

        if (progressDialog ==null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("请稍后");
            progressDialog.setMessage("请求中...");
        }
        progressDialog.show();
    }

    public void showLoadingDialog(String title,String Content){

        // Title and Content only take effect when the dialog is first built; after an earlier
        // showLoadingDialog() call, this overload still shows the default title and message.
        if (progressDialog ==null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(title);
            progressDialog.setMessage(Content);
        }
        progressDialog.show();
    }
    public void dimssLoadingDialog(){
        // Does nothing if no loading dialog was ever created.
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }
}
