/*
 * Base activity that fixes the start-up and tear-down order for subclasses. onCreate sets up the
 * preference and toast singletons, a main-thread handler whose messages go to this activity's
 * handleMessage, and a worker thread with its own handler. It then calls beforeSetContentView,
 * installs the view from inflateContentView, registers with EventBus, and calls initView and
 * initData. Network and native events arrive on the main thread and are forwarded to overridable
 * hooks. onDestroy unregisters, empties both handler queues, stops the worker thread and dismisses
 * the loading dialog.
 */
package com.mireno.android.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有界面的基类：驱动 beforeSetContentView → setContentView(inflateContentView()) → initView → initData，
 * onResume 时 updateView；在界面存活期间通过 EventBus 接收网络与本地事件；提供主线程/工作线程 Handler 与加载框。
 */
public abstract class AbsActivity extends FragmentActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Bound to the main looper with this activity as callback, so subclasses must implement
     * handleMessage from Handler.Callback to receive its messages.
     */
    protected Handler mMainHandler;

    /**
     * Runs posted work on mWorkThread, off the UI thread. Unlike mMainHandler, it is created
     * without a callback.
     */
    protected Handler mWorkHandler;

    /**
     * Named after the concrete class plus "-work". It is quit in onDestroy, after which nothing
     * posted to mWorkHandler runs.
     */
    private HandlerThread mWorkThread;

    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先初始化单例：恢复的 Fragment 会在 super.onCreate 里执行 initData。
        TXShareFileUtil.getInstance().init(getApplicationContext());
        TXToastUtil.getInstatnce().init(getApplicationContext());
        super.onCreate(savedInstanceState);

        mMainHandler = new Handler(Looper.getMainLooper(), this);
        mWorkThread = new HandlerThread(getClass().getSimpleName() + "-work");
        mWorkThread.start();
        // getLooper waits for a started thread to prepare its looper, so start must come first.
        mWorkHandler = new Handler(mWorkThread.getLooper());

        beforeSetContentView();
        setContentView(inflateContentView());
        // Registering before initView and initData means a request started in initData already
        // finds this activity subscribed when its result is posted.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching the hooks while the activity is being
        // torn down.
        EventBus.getDefault().unregister(this);
        // Passing null removes every pending message and Runnable, so none runs against a
        // destroyed activity.
        mMainHandler.removeCallbacksAndMessages(null);
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkThread.quit();
        // Dismissing here keeps the dialog from outliving the activity's window.
        hideLoading();
        super.onDestroy();
    }

    public abstract void beforeSetContentView();

    protected abstract View inflateContentView();

    protected abstract void initView();

    protected abstract void initData();

    /** 每次回到前台时调用。 */
    protected void updateView() {
    }

    public void onRecvNetworkResponse(TXNetworkEvent event) {
    }

    public void onRecvNativeMessage(TXNativeEvent event) {
    }

    /**
     * MAIN mode delivers on the UI thread, so hooks can touch views. EventBus requires subscriber
     * methods to be public.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchNetworkEvent(TXNetworkEvent event) {
        onRecvNetworkResponse(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchNativeEvent(TXNativeEvent event) {
        onRecvNativeMessage(event);
    }

    /** 显示加载框（已显示时不重复显示，可按返回键取消）。 */
    public void showLoading() {
        // Once finishing, no dialog is created or shown, because showing one needs a live window.
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage("加载中...");
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // Calls made while the dialog is already visible do nothing, so several showLoading calls
        // need only one hideLoading.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /** 隐藏加载框（未显示时什么也不做）。 */
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
