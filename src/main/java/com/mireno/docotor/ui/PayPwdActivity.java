/*
 * Shows the pay-password screen without a title bar, with all of its interaction delegated to an
 * UpdatePayPwdFragment placed in frtContainer.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.mireno.android.activity.AbsActivity;
import com.mireno.docotor.R;

public class PayPwdActivity extends AbsActivity {
    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_pay_pwd, null);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // The fragment is added without a back-stack entry, so pressing back finishes the activity
        // rather than removing the fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.frtContainer, new UpdatePayPwdFragment()).commit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
