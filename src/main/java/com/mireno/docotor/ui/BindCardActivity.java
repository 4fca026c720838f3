/*
 * Hosts the bank-card binding flow by placing BindCardFragment into the frtContainer view. That
 * fragment later stacks its confirmation step into the same container.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.mireno.android.activity.AbsActivity;
import com.mireno.docotor.R;

public class BindCardActivity extends AbsActivity {

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_bind_card, null);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Added rather than replaced because the container starts empty; commit schedules the
        // transaction instead of running it at once.
        getSupportFragmentManager().beginTransaction().add(R.id.frtContainer, new BindCardFragment()).commit();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
