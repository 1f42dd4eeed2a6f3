/*
 * Lets the user set or change a stored login password, which is read and written through
 * BaseActivity's getData and saveData under the key "loginPwd". onCreate inflates the layout and
 * wires the cancel and confirm buttons. It then shows the old-password row only when a password is
 * already stored. Confirm runs savePwd, which saves the new entry and closes the screen only after
 * checkPwd passes.
 */
package com.brasaren.fiveseven.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.ui.base.BaseActivity;
import com.brasaren.fiveseven.utils.log.SGToast;

public class SettingPassWordActivity extends BaseActivity{

    private EditText et_oldpwd;
    private EditText et_newPwd;
    private EditText et_confirmpwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingpwd);
        findAllViews();
        initViews();
    }

    private void findAllViews(){
        et_oldpwd = findViewById(R.id.et_oldpwd);
        et_newPwd = findViewById(R.id.et_newpwd);
        et_confirmpwd = findViewById(R.id.et_confirmnewpwd);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePwd();
            }
        });
    }

    private void initViews(){
        // An empty stored value means no password is set yet, so the old-password row is hidden.
        // The old field then stays empty, and it still matches "" in the old-password test in
        // checkPwd.
        if(getData("loginPwd","").equals("")){
            findViewById(R.id.layout_oldpwd).setVisibility(View.GONE);
        }else {
            findViewById(R.id.layout_oldpwd).setVisibility(View.VISIBLE);
        }
    }

    private void savePwd(){
        // The check short-circuits: if the first check fails and shows a toast, the second call is
        // skipped.
        if(checkPwd(et_newPwd.getText().toString())&&checkPwd(et_confirmpwd.getText().toString())){
            SGToast.show("保存成功!",this);
            saveData("loginPwd",et_newPwd.getText().toString());
            finish();
        }
    }

    /**
     * Tests run in order: length, then that both new fields match, then the old password. The
     * first failure shows its toast and returns false. Only the length test uses pwd, e.g. "abc"
     * fails because 3 < 4.
     */
    private boolean checkPwd(String pwd){
        boolean isAllow = false;
        if(pwd.length()<4){
            SGToast.show("新密码至少4位!",this);
        }else if(!et_newPwd.getText().toString().equals(et_confirmpwd.getText().toString())){
            SGToast.show("新密码两次输入不一致!",this);
        }else if(!getData("loginPwd","").equals(et_oldpwd.getText().toString())){
            SGToast.show("原密码输入错误!",this);
        }else {
            isAllow = true;
        }
        return isAllow;
    }
}
