/*
 * Lists the patients tied to the stored token. updateView sends a GET request tagged
 * "patient_list", and showLoading marks it pending. The reply comes back through
 * onRecvNetworkResponse. There it is parsed with Gson into a PatientBean, whose data goes to the
 * adapter or whose msg is shown as a toast. Tapping a row opens PatientDetailActivity with that
 * row's patient as an extra, and the header buttons either close the screen or open
 * AddPatientActivity.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.PatientAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.PatientBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class PatientManagerActivity extends AbsActivity implements
        AdapterView.OnItemClickListener {

    private ListView listView;

    private PatientAdapter adapter;

    private View emptyView;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_patient_manager, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtAdd).setOnClickListener(this);
        emptyView = findViewById(R.id.emptyView);
        listView = (ListView) findViewById(R.id.lvPatient);
        // The list shows emptyView whenever the adapter has no rows, including before the first
        // response arrives.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("患者管理");
    }

    @Override
    protected void initData() {
        adapter = new PatientAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void updateView() {
        // The whole list is fetched again on every call, and this is the only place the request is
        // started.
        patientList();
    }

    private void patientList() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        // The tag passed here must match the case label in onRecvNetworkResponse, or the reply is
        // ignored and the loading indicator stays up.
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_PATIENT_LIST, params, "patient_list");
        showLoading();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "patient_list":
                // Loading is hidden before the null check, so a null response still clears it
                // while the list keeps its previous rows.
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject jsonObject = (JSONObject) event.response;
                if (jsonObject != null) {
                    PatientBean bean = new Gson().fromJson(jsonObject.toString(), PatientBean.class);
                    // On a code other than CODE_OK, the server's msg is shown and the adapter is
                    // left unchanged.
                    if (bean.code == BaseBean.CODE_OK) {
                        adapter.updateData(bean.data);
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtAdd:
                startActivity(new Intent(this, AddPatientActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an adapter index, which holds because no header views
        // are added to this list.
        PatientBean.Patient patient = adapter.getItem(position);
        Intent intent = new Intent(this, PatientDetailActivity.class);
        // putExtra with this object only compiles because Patient is Serializable or Parcelable,
        // and PatientDetailActivity must read it back under the key "patient".
        intent.putExtra("patient", patient);
        startActivity(intent);
    }
}
