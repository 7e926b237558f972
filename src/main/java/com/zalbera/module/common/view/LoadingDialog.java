/*
 * Dialog that shows the loading layout and stays open when the user touches outside it; both are
 * applied in onCreate, when the dialog is first created or shown.
 */
package com.zalbera.module.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zalbera.R;

/**
 * 模态的"加载中"对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
