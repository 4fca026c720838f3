/*
 * Shows a doctor's profile and that doctor's patient list, lets the user pick one patient, and
 * posts that choice to the server to bind the patient to the doctor. The doctor id arrives as the
 * "docotorId" intent extra. updateView uses it to send a GET tagged "select_pat", and the reply
 * fills the header views and the adapter. Tapping a row only records the selection in the adapter;
 * the save button reads that selection and sends a POST tagged "bind_patient". Both replies return
 * through onRecvNetworkResponse, which tells them apart by tag and closes the screen once the
 * binding succeeds.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.PatientSelectAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.DocotorPatientBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

/**
 * 选择病人
 */
public class SelectPatientActivity extends AbsActivity implements OnItemClickListener {

    private TextView txtEmpty;
    private ListView lvPatient;
    private String docotorId;

    private ImageView imgAvatar;
    private TextView txtName,txtPosition,txtHospital,txtScore,txtConfirm;

    private PatientSelectAdapter adapter;
    /**
     * Used for the avatar: the default avatar is shown while loading, on failure and for an empty
     * URL, and resetViewBeforeLoading clears any earlier image first. RGB_565 stores two bytes per
     * pixel instead of four, so the bitmap needs half the memory of ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_docotor_avatar)
            .showImageOnFail(R.drawable.default_docotor_avatar)
            .showImageOnLoading(R.drawable.default_docotor_avatar)
            .resetViewBeforeLoading(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_select_patient, null);
    }

    @Override
    protected void initView() {
        // Both listeners are this activity, so the matching cases live in onClick; the title bar's
        // save button is what triggers binding.
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtSave).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("选择患者");

        // txtConfirm is made visible and labelled as an add-patient action that opens
        // AddPatientActivity, rather than confirming anything.
        txtConfirm = (TextView) findViewById(R.id.txtConfirm);
        txtConfirm.setVisibility(View.VISIBLE);
        txtConfirm.setText("添加患者");
        txtConfirm.setOnClickListener(this);

        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        txtName = (TextView) findViewById(R.id.txtName);
        txtPosition = (TextView) findViewById(R.id.txtPosition);
        txtHospital = (TextView) findViewById(R.id.txtHospital);
        txtScore = (TextView) findViewById(R.id.txtScore);

        txtEmpty = (TextView) findViewById(R.id.stub_tip);
        lvPatient = (ListView) findViewById(R.id.lvPatient);
        // The empty view shows whenever the adapter has no rows: before the list reply arrives, or
        // when the reply contains no patients.
        lvPatient.setEmptyView(txtEmpty);
        lvPatient.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // This is null when the extra is absent; both request methods then skip the network call,
        // and the list stays empty.
        docotorId = getIntent().getStringExtra("docotorId");
        adapter = new PatientSelectAdapter(this);
        // lvPatient is assigned in initView, so initView must have run before this point.
        lvPatient.setAdapter(adapter);
    }

    @Override
    protected void updateView() {
        // This call fetches the doctor's info and patient list. It adds nothing, despite its name.
        addPatientToDocotor(docotorId);
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * 获取医生信息及患者列表
     * @param doctorId
     */
    private void addPatientToDocotor(String doctorId) {
        // When the id is null or empty, no request is sent and no loading indicator is shown, so
        // there is no reply left to wait for.
        if (!TextUtils.isEmpty(doctorId)) {
            //开始网络请求
            RequestParams params = new RequestParams();
            // The saved login token, or an empty string if none was stored, is sent with the
            // doctor id under the key "code".
            params.put("token", TXShareFileUtil.getInstance().getString("token",""));
            params.put("code", doctorId);
            // onRecvNetworkResponse uses the tag "select_pat" to route the reply back here.
            InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_SELECT_PATIENT, params, "select_pat");
            showLoading();
        }
    }

    /**
     * 绑定/添加病人请求
     * @param doctorId
     */
    private void bindPatientToDocotor(String doctorId, String patientId) {
        if (!TextUtils.isEmpty(doctorId)) {
            //开始网络请求
            RequestParams params = new RequestParams();
            params.put("token", TXShareFileUtil.getInstance().getString("token",""));
            params.put("code", doctorId);
            // patientId is the pid of the adapter row chosen in onClick; the reply comes back
            // under the tag "bind_patient".
            params.put("pid", patientId);
            InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_BIND_PATIENT, params, "bind_patient");
            showLoading();
        }
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {

        // Replies are told apart only by tag; any other tag passes through this method untouched.
        if ("select_pat".equals(event.requestTag)) {
            // Loading is hidden before the null check, so a reply with no JSON body still clears
            // the spinner but shows no message.
            hideLoading();
            Logger.o(new Exception(), "event : " + event.toString());
            JSONObject jso = (JSONObject) event.response;
            if (jso != null) {
                // The JSONObject is turned back into a string so Gson can map it. When code equals
                // CODE_OK, data.info and data.patinet are read directly.
                DocotorPatientBean bean = new Gson().fromJson(jso.toString(), DocotorPatientBean.class);
                if (bean.code == BaseBean.CODE_OK) { //成功
                    ImageLoader.getInstance().displayImage(bean.data.info.head, imgAvatar, options);
                    txtName.setText(bean.data.info.doctor_name);
                    txtPosition.setText(bean.data.info.position);
                    txtHospital.setText(bean.data.info.hospital_info);
                    // String concatenation, e.g. a praise_rate of "98%" is shown as 好评率：98%.
                    txtScore.setText("好评率："+bean.data.info.praise_rate);

                    // Hands the server's patient list to the adapter, whose rows the ListView then
                    // displays.
                    adapter.updateData(bean.data.patinet);
                } else {
                    TXToastUtil.getInstatnce().showMessage(bean.msg);
                }
            }
        }else if ("bind_patient".equals(event.requestTag)) {//绑定医生请求
            hideLoading();
            Logger.o(new Exception(), "event : " + event.toString());
            JSONObject jso = (JSONObject) event.response;
            if (jso != null) {
                BaseBean bean = new Gson().fromJson(jso.toString(), BaseBean.class);
                if (bean.code == BaseBean.CODE_OK) { //成功
                    TXToastUtil.getInstatnce().showMessage("添加成功");
                    // The screen closes only after the server reports success; on failure it stays
                    // open so the user can pick again.
                    finish();
                } else {
                    TXToastUtil.getInstatnce().showMessage(bean.msg);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtConfirm: //添加患者
                startActivity(new Intent(this, AddPatientActivity.class));
                break;
            case R.id.txtSave:
                // Two checks run in order. An empty list points the user to the add-patient
                // action, and a list with no chosen row (-1) asks for a selection first. Example:
                // with three rows and the second one tapped, the selection is 1, so item 1's pid
                // is sent.
                if (adapter.getCount()>0){
                    if (adapter.getSelectionPosition() != -1) {
                        bindPatientToDocotor(docotorId,adapter.getItem(adapter.getSelectionPosition()).pid);
                    }else TXToastUtil.getInstatnce().showMessage("请先选择病人");
                }else TXToastUtil.getInstatnce().showMessage("请点击右上角先添加患者");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is stored; nothing is sent until save is pressed, and tapping another
        // row passes that row's position instead.
        adapter.setSelectionPosition(position);
    }
}
