/*
 * Edit box that adds nothing to AppCompatEditText; its only constructor is the one used when it is
 * inflated from XML.
 */
package com.brasaren.fiveseven.ui.customeview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 修改密码对话框的输入框
 */
public class FloatingEditText extends AppCompatEditText {
    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
