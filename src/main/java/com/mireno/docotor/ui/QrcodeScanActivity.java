/*
 * Scans a QR code with the camera view and, when the text contains "code=", sends the part after
 * the last "=" as the code of a select-patient GET request tagged "select_patient". The camera
 * runs between onStart and onStop, and recognition is restarted with startSpot whenever a scan or
 * the request fails, so the user can try again. A successful response opens SelectPatientActivity
 * with the scanned id in the "docotorId" extra and closes this screen. The id is kept in a field
 * between the request and its response.
 */
package com.mireno.docotor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.DocotorPatientBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class QrcodeScanActivity extends AbsActivity implements QRCodeView.Delegate {

    private QRCodeView mQRCodeView;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_qrcode_scan, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("扫一扫");
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Camera start, scan frame and recognition run in this order each time the activity
        // becomes visible, and onStop releases the camera again.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Lets the scanner view free its own resources before the activity is torn down.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Logger.o(new Exception(), "result : " + result);
        vibrate();
        // Text without "code=" is rejected and recognition resumes. For "x?code=42" the substring
        // after the last "=" is "42". If nothing follows the last "=", the empty id sends no
        // request and recognition is not restarted.
        if (!TextUtils.isEmpty(result) && result.contains("code=")) {
            addPatientToDocotor(result.substring(result.lastIndexOf("=") + 1));
        } else {
            TXToastUtil.getInstatnce().showMessage("请使用医言语格式二维码");
            mQRCodeView.startSpot();
        }
    }

    /**
     * Set just before the request is sent and read when its response arrives, so the next screen
     * gets the id that was scanned.
     */
    private String docotorId;

    private void addPatientToDocotor(String docotorId) {
        if (!TextUtils.isEmpty(docotorId)) {
            this.docotorId = docotorId;
            Logger.o(new Exception(), "docotorId : " + this.docotorId);
            RequestParams params = new RequestParams();
            // The stored login token goes with the code, or an empty string if none is saved.
            params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
            params.put("code", docotorId);
            InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_SELECT_PATIENT, params, "select_patient");
        }
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        // Only the response to this screen's own request is handled, and other tags are ignored.
        if ("select_patient".equals(event.requestTag)) {
            Logger.o(new Exception(), "event : " + event.toString());
            JSONObject response = (JSONObject) event.response;
            if (response != null) {
                DocotorPatientBean bean = new Gson().fromJson(response.toString(), DocotorPatientBean.class);
                // A server code other than CODE_OK shows the server message and resumes scanning.
                // A null response resumes scanning without any message.
                if (bean.code == BaseBean.CODE_OK) {
                    Intent intent = new Intent(this, SelectPatientActivity.class);
                    intent.putExtra("docotorId", docotorId);
                    startActivity(intent);
                    finish();
                } else {
                    TXToastUtil.getInstatnce().showMessage(bean.msg);
                    mQRCodeView.startSpot();
                }
            } else {
                mQRCodeView.startSpot();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only a toast is shown here, and scanning is not retried.
        TXToastUtil.getInstatnce().showMessage("打开相机出错");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
