/*
 * Inflates the fragment_mine layout and adds no behaviour of its own: view setup, data loading and
 * click handling are empty, and handleMessage returns false, so no message counts as handled.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.mireno.android.fragment.AbsFragment;
import com.mireno.docotor.R;

public class DocotorFragment extends AbsFragment {

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
    }
}
