/*
 * Base fragment with the same lifecycle wiring as the base activity. onCreate creates a
 * main-thread handler whose messages go to handleMessage, registers with EventBus, and calls
 * initData, so loading starts once per instance before any view exists. onCreateView calls
 * createView and passes its result to initView, and onResume calls updateView. Events arrive on
 * the main thread and reach the two receive hooks until onDestroy unregisters and clears the
 * handler.
 */
package com.mireno.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有 Fragment 的基类：onCreate 时注册 EventBus 并执行 initData，onCreateView 时 createView → initView，
 * onResume 时 updateView；onDestroy 时注销。
 */
public abstract class AbsFragment extends Fragment implements View.OnClickListener, Handler.Callback {

    protected Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(Looper.getMainLooper(), this);
        EventBus.getDefault().register(this);
        // initData runs before onCreateView, so it must not touch views, and responses it triggers
        // may arrive before initView.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);
        // initView gets the new root view before it is returned to the framework.
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Pending messages are cleared so none reaches handleMessage after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void initView(View rootView);

    public abstract void initData();

    /** 每次回到前台时调用。 */
    protected void updateView() {
    }

    public void onRecvNetworkResponse(TXNetworkEvent event) {
    }

    public void onRecvNativeMessage(TXNativeEvent event) {
    }

    /**
     * Registration lasts from onCreate to onDestroy, so these can fire while the fragment has no
     * view, for example after onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchNetworkEvent(TXNetworkEvent event) {
        onRecvNetworkResponse(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchNativeEvent(TXNativeEvent event) {
        onRecvNativeMessage(event);
    }
}
