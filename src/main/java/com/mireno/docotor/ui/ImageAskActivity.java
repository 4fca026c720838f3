/*
 * Runs the consultation form for one doctor, which is either a picture-and-text or a phone
 * consultation, with the choice taken from the "type" extra (2 means phone). initData asks for the
 * doctor's profile, packages and patients, and onRecvNetworkResponse fills the adapters from the
 * reply. The user picks a package, a patient, an illness date, an allergy answer, up to nine
 * images, a title and content. On submit, any images are uploaded first, and the uploaded names
 * are chained into the add-consult request. A successful order opens PaymentActivity and closes
 * this screen; every request is routed back through its tag string.
 */
package com.mireno.docotor.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXImageCompressor;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.view.HorizontalListView;
import com.mireno.android.view.ListPickerDialog;
import com.mireno.docotor.Constants;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.NineImageAdapter;
import com.mireno.docotor.adapter.PatientDataAdapter;
import com.mireno.docotor.adapter.PriceAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.ConsultDataBean;
import com.mireno.docotor.util.ImagePickerUtil;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view in this class calls setOnClickListener(this), and the dialog buttons do too, so
 * onClick must handle each of those ids. The price list, patient strip and image grid share the
 * single onItemClick, which tells them apart by the parent's id.
 */
public class ImageAskActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView imgAvatar;
    private TextView txtName, txtPosition, txtHospital, txtPrice, txtIntro, txtSelectTime, txtYesOrNo, txtMoney;
    private ListView lvPrice;
    private HorizontalListView lvPatient;
    private GridView gvImage;
    private View layoutAdd, vLine;
    private EditText edtConsultTitle, edtConsultSummary, edtPhone;

    /**
     * Holds the chosen image files; its file count enforces the nine-image limit and drives both
     * the album request size and the upload loop.
     */
    private NineImageAdapter adapter;
    private PatientDataAdapter patientAdapter;
    private PriceAdapter priceAdapter;

    /**
     * Bottom sheet offering camera, album and cancel; showDialog creates it once and then reuses
     * it, and each of its buttons dismisses it in onClick.
     */
    private Dialog dialog;

    /**
     * Stays null if tempFile could not be created, and the camera button checks it before doing
     * anything.
     */
    private Uri tempUri;
    /**
     * Created once in initData, so every camera capture from this screen writes to the same file.
     */
    private File tempFile;

    /**
     * Shows the default doctor avatar while loading, for an empty URI and on failure, so imgAvatar
     * never shows a previous bitmap.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_docotor_avatar)
            .showImageOnFail(R.drawable.default_docotor_avatar).showImageOnLoading(R.drawable.default_docotor_avatar)
            .resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();

    /**
     * Builds the image-source sheet on first use only; later calls just show the same Dialog
     * again.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            // 填充对话框的布局
            View inflate = LayoutInflater.from(this).inflate(R.layout.bottom_image_select_dialog, null);
            inflate.findViewById(R.id.txtTakePhone).setOnClickListener(this);
            inflate.findViewById(R.id.txtAlbum).setOnClickListener(this);
            inflate.findViewById(R.id.txtCancel).setOnClickListener(this);
            // 将布局设置给Dialog
            dialog.setContentView(inflate);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            // Bottom gravity, zero y offset and MATCH_PARENT width make the sheet span the
            // screen's width at its bottom edge.
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
    }

    @Override
    public void beforeSetContentView() {
        // requestWindowFeature has to run before any content is set, which is why it lives in this
        // pre-content hook and not in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_image_ask, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtSubmit).setOnClickListener(this);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        vLine = findViewById(R.id.vLine);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        // Only type 2 shows the phone field and its divider; every other value, including the
        // default 0, gets the picture-and-text title with the phone field hidden.
        if (getIntent().getIntExtra("type", 0) == 2) {
            txtTitle.setText("电话问诊");
            vLine.setVisibility(View.VISIBLE);
            edtPhone.setVisibility(View.VISIBLE);
        } else {
            vLine.setVisibility(View.GONE);
            edtPhone.setVisibility(View.GONE);
            txtTitle.setText("图文问诊");
        }
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        txtName = (TextView) findViewById(R.id.txtName);
        txtPosition = (TextView) findViewById(R.id.txtPosition);
        txtHospital = (TextView) findViewById(R.id.txtHospital);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtIntro = (TextView) findViewById(R.id.txtIntro);
        lvPrice = (ListView) findViewById(R.id.lvPrice);
        lvPrice.setOnItemClickListener(this);
        lvPatient = (HorizontalListView) findViewById(R.id.lvPatient);
        lvPatient.setOnItemClickListener(this);
        gvImage = (GridView) findViewById(R.id.gvImage);
        gvImage.setOnItemClickListener(this);
        txtSelectTime = (TextView) findViewById(R.id.txtSelectTime);
        txtSelectTime.setOnClickListener(this);
        txtYesOrNo = (TextView) findViewById(R.id.txtYesOrNo);
        txtYesOrNo.setOnClickListener(this);
        edtConsultTitle = (EditText) findViewById(R.id.edtConsultTitle);
        edtConsultSummary = (EditText) findViewById(R.id.edtConsultSummary);
        txtMoney = (TextView) findViewById(R.id.txtMoney);
        // Placeholder add area; it is hidden for good once the first images arrive, and the grid
        // takes over.
        layoutAdd = findViewById(R.id.layoutAdd);
        findViewById(R.id.layoutAdd).setOnClickListener(this);
        findViewById(R.id.txtAddPatient).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // calendar is set up in its field initializer, before initData runs, so these start the
        // date picker on today's date.
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        adapter = new NineImageAdapter(this);
        gvImage.setAdapter(adapter);
        // The cache file is named after the current millisecond with a jpg extension; a null
        // result leaves tempUri null and turns off the camera option.
        tempFile = TXFileUtils.createFile(Constants.CACHE_DIR, String.valueOf(System.currentTimeMillis()), "jpg");
        if (tempFile != null) {
            Logger.o(new Exception(), "tempFile : " + tempFile);
            tempUri = Uri.fromFile(tempFile);
        }
        priceAdapter = new PriceAdapter(this);
        lvPrice.setAdapter(priceAdapter);
        patientAdapter = new PatientDataAdapter(this);
        lvPatient.setAdapter(patientAdapter);

        // Called after both list adapters exist, because the "image_consult" response writes
        // straight into them.
        requestConsult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Code 1 compresses the capture in tempFile, code
        // 2 takes gallery paths, and code 3 (return from AddPatientActivity) reloads everything.
        if (resultCode == RESULT_OK) {
            File temp;
            switch (requestCode) {
                case 1:
                    // The adapter receives the path the compressor returns, not tempFile itself.
                    String image = TXImageCompressor.getInstance(this).compressImage(tempFile.getPath(), 720, 1080, 300);
                    temp = new File(image);
                    layoutAdd.setVisibility(View.GONE);
                    gvImage.setVisibility(View.VISIBLE);
                    adapter.addFile(temp);
                    break;
                case 2:
                    if (data != null) {
                        // Picked paths come in the "select_result" string list; a missing or empty
                        // list leaves the layout and the adapter as they were.
                        ArrayList<String> list = data.getStringArrayListExtra("select_result");
                        if (list != null && list.size() > 0) {
                            List<File> tempList = new ArrayList<>();
                            for (String p : list) {
                                Logger.o(new Exception(), "image : " + p);
                                temp = new File(p);
                                tempList.add(temp);
                            }
                            layoutAdd.setVisibility(View.GONE);
                            gvImage.setVisibility(View.VISIBLE);
                            adapter.addFiles(tempList);
                        }
                    }
                    break;
                case 3:
                    // A full reload refreshes the patient list with the new patient, and it also
                    // reapplies the package data, which sets the package selection back to the
                    // first item.
                    requestConsult();
                    break;
            }
        }
    }

    /**
     * Each file is sent as an indexed multipart part pic[0], pic[1], and so on. A file that throws
     * FileNotFoundException is logged and skipped, and its index is simply missing: with three
     * files and the second gone, only pic[0] and pic[2] are sent.
     */
    private void uploadImages() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        for (int i = 0; i < adapter.getFiles().size(); i++) {
            try {
                params.put("pic[" + i + "]", adapter.getFiles().get(i));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The "upload_image" tag sends the reply to onRecvNetworkResponse, which goes on to
        // addConsult.
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_UPLOAD_IMAGE, params, "upload_image");

        showLoading();
    }

    /**
     * Does nothing unless this is a phone consultation. It runs each time a patient is picked, and
     * its reply only surfaces a server message when the code is not OK.
     */
    private void checkPhoneAsk() {
        if (getIntent().getIntExtra("type", 0) == 2) {
            RequestParams params = new RequestParams();
            params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
            params.put("did", getIntent().getStringExtra("did"));
            InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_CHECK_PHONE_ASK, params, "check_phone_ask");

            showLoading();
        }
    }

    /**
     * Fetches doctor info, intro, packages and patients for the doctor id and consultation type
     * taken from the launching intent.
     */
    private void requestConsult() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("did", getIntent().getStringExtra("did"));
        params.put("type", getIntent().getIntExtra("type", 0));
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_IMAGE_CONSULT, params, "image_consult");

        showLoading();
    }

    /**
     * Expects both the package and the patient adapters to have a selection other than -1, which
     * the submit checks make sure of. pic is either empty or the comma-joined uploaded names,
     * trailing comma included.
     */
    private void addConsult(String pic) {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("did", getIntent().getStringExtra("did"));
        params.put("type", getIntent().getIntExtra("type", 0));
        params.put("pic", pic);
        params.put("pid", patientAdapter.getItem(patientAdapter.getSelectionPosition()).pid);
        params.put("illness_time", txtSelectTime.getText().toString());
        // Sends "1" only when the text is exactly "有"; anything else, "无" included, sends "2".
        params.put("is_allergy", txtYesOrNo.getText().toString().equals("有") ? "1" : "2");
        params.put("title", edtConsultTitle.getText().toString());
        params.put("content", edtConsultSummary.getText().toString());
        // Type 1 always sends an empty phone, and any other type sends whatever is in the phone
        // field.
        if (getIntent().getIntExtra("type", 0) == 1) {
            params.put("phone", "");
        } else {
            params.put("phone", edtPhone.getText().toString());
        }
        params.put("coid", priceAdapter.getItem(priceAdapter.getSelectionPosition()).coid);
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_ADD_CONSULT, params, "add_consult");

        showLoading();
    }

    /**
     * Sends each response to the branch matching the tag its request was made with. Every branch
     * calls hideLoading first, so the indicator closes whatever the result code is.
     */
    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "image_consult":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                // A null response skips the branch silently, with no toast.
                JSONObject jsonObject = (JSONObject) event.response;
                if (jsonObject != null) {
                    // Gson fills the top level, then intro and package are rebuilt by hand from
                    // the raw JSON. Intro keys "1" and "2" become item1 and item2, and each
                    // package element becomes a ConsultPkg.
                    ConsultDataBean dataBean = new Gson().fromJson(jsonObject.toString(), ConsultDataBean.class);
                    if (dataBean.code == BaseBean.CODE_OK) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data.optJSONObject("intro") != null) {
                            dataBean.data.intro = new ConsultDataBean.ConsultIntro();
                            dataBean.data.intro.item1 = data.optJSONObject("intro").optString("1");
                            dataBean.data.intro.item2 = data.optJSONObject("intro").optString("2");
                        }
                        // An empty package array still replaces pkgs with an empty list, so the
                        // price list is cleared; an absent array keeps whatever Gson produced.
                        if (data.optJSONArray("package") != null) {
                            dataBean.data.pkgs = new ArrayList<>();
                            if (data.optJSONArray("package").length() > 0) {
                                for (int i = 0; i < data.optJSONArray("package").length(); i++) {
                                    ConsultDataBean.ConsultPkg consultPkg = new ConsultDataBean.ConsultPkg();
                                    consultPkg.coid = data.optJSONArray("package").optJSONObject(i).optString("coid");
                                    consultPkg.price = data.optJSONArray("package").optJSONObject(i).optString("price");
                                    consultPkg.num = data.optJSONArray("package").optJSONObject(i).optInt("num");
                                    consultPkg.type = data.optJSONArray("package").optJSONObject(i).optInt("type");
                                    consultPkg.priceStr = data.optJSONArray("package").optJSONObject(i).optString("priceStr");
                                    dataBean.data.pkgs.add(consultPkg);
                                }
                            }
                        }

                        ImageLoader.getInstance().displayImage(dataBean.data.info.head, imgAvatar, options);
                        txtName.setText(dataBean.data.info.doctor_name);
                        txtPosition.setText(dataBean.data.info.position);
                        txtHospital.setText(dataBean.data.info.hospital_info);
                        txtPrice.setText("好评率：" + dataBean.data.info.praise_rate);
                        // Shows the two intro points as numbered lines, "1.<item1>" and then
                        // "2.<item2>".
                        txtIntro.setText("1." + dataBean.data.intro.item1 + "\n" + "2." + dataBean.data.intro.item2);

                        priceAdapter.updateData(dataBean.data.pkgs);
                        // Preselecting the first package and showing its price means submit never
                        // reports a missing package while any package exists.
                        if (priceAdapter.getCount() > 0) {
                            priceAdapter.setSelectionPosition(0);
                            txtMoney.setText("￥" + priceAdapter.getItem(0).price);
                        }

                        patientAdapter.updateData(dataBean.data.list);
                    } else {
                        TXToastUtil.getInstatnce().showMessage(dataBean.msg);
                    }
                }
                break;
            case "upload_image":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                jsonObject = (JSONObject) event.response;
                if (jsonObject != null) {
                    BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
                    if (baseBean.code == BaseBean.CODE_OK) {
                        // The server's saved names are joined with trailing commas, so
                        // ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg,". If the data array is missing
                        // or empty, no consult is sent at all.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                builder.append((jsonArray.optJSONObject(i).optString("savename")));
                                builder.append(",");
                            }
                            addConsult(builder.toString());
                        }
                    } else {
                        TXToastUtil.getInstatnce().showMessage(baseBean.msg);
                    }
                }
                break;
            case "add_consult":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                jsonObject = (JSONObject) event.response;
                if (jsonObject != null) {
                    BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
                    if (baseBean.code == BaseBean.CODE_OK) {
                        // Passes the order id, the display name for the consultation type, and the
                        // selected package's price and priceStr on to payment. finish() removes
                        // the form, so going back from payment does not reopen it.
                        String orderId = jsonObject.optJSONObject("data").optString("orderid");
                        Intent intent = new Intent(this, PaymentActivity.class);
                        intent.putExtra("orderid", orderId);
                        intent.putExtra("orderName", getIntent().getIntExtra("type", 0) == 2 ? "电话问诊" : "图文问诊");
                        intent.putExtra("orderMoney", priceAdapter.getItem(priceAdapter.getSelectionPosition()).price);
                        intent.putExtra("orderPrice", priceAdapter.getItem(priceAdapter.getSelectionPosition()).priceStr);
                        intent.putExtra("docotorName", txtName.getText());
                        startActivity(intent);
                        finish();
                    } else {
                        TXToastUtil.getInstatnce().showMessage(baseBean.msg);
                    }
                }
                break;
            case "check_phone_ask":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                jsonObject = (JSONObject) event.response;
                if (jsonObject != null) {
                    BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
                    if (baseBean.code == BaseBean.CODE_OK) {
                    } else {
                        TXToastUtil.getInstatnce().showMessage(baseBean.msg);
                    }
                }
                break;
        }
    }

    /**
     * Holds the last chosen date; mYear, mMonth and mDay carry it so the picker opens on that date
     * next time.
     */
    private Calendar calendar = Calendar.getInstance();

    private int mYear;

    private int mMonth;

    private int mDay;

    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, just like Calendar's month, so it goes into calendar
            // unchanged. The "MM" pattern prints it one-based, so month index 0 shows as "01".
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            calendar.set(year, monthOfYear, dayOfMonth);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            txtSelectTime.setText(format.format(new Date(calendar.getTimeInMillis())));
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtYesOrNo:
                // Offers the two allergy answers. The chosen text is written into txtYesOrNo,
                // which addConsult maps to "1" or "2" and submit checks against the placeholder.
                final String[] yesorno = {"有", "无"};
                new ListPickerDialog().show(yesorno, getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txtYesOrNo.setText(yesorno[which]);
                    }
                });
                break;
            case R.id.layoutAdd:
                showDialog();
                break;
            case R.id.imgClose:
                // Reads the grid index from the clicked view's tag and removes that file from the
                // image adapter.
                int position = (int) v.getTag();
                adapter.removeFile(position);
                break;
            case R.id.txtTakePhone:
                dialog.dismiss();
                if (tempUri != null) {
                    // takePhone is handed the fixed tempFile, and its return value becomes the new
                    // tempUri.
                    tempUri = ImagePickerUtil.takePhone(this, tempFile);
                }
                break;
            case R.id.txtAlbum:
                dialog.dismiss();
                // Asks only for the slots still free: with four images already chosen, up to five
                // more can be picked.
                ImagePickerUtil.selectImage(this, false, 9 - adapter.getFiles().size());
                break;
            case R.id.txtCancel:
                dialog.dismiss();
                break;
            case R.id.txtSelectTime:
                new DatePickerDialog(this, mDateListener, mYear, mMonth, mDay).show();
                break;
            case R.id.txtAddPatient:
                startActivityForResult(new Intent(this, AddPatientActivity.class), 3);
                break;
            case R.id.txtSubmit:
                // Checks run in order: package, patient, date, allergy, phone (type 2 only),
                // title, content. The first failure shows a toast and stops. Date and allergy
                // count as unset while they still show the "请选择" placeholder.
                if (priceAdapter.getSelectionPosition() == -1) {
                    TXToastUtil.getInstatnce().showMessage("请选择套餐");
                    return;
                }
                if (patientAdapter.getSelectionPosition() == -1) {
                    TXToastUtil.getInstatnce().showMessage("请选择患者");
                    return;
                }
                if (txtSelectTime.getText().toString().equals("请选择")) {
                    TXToastUtil.getInstatnce().showMessage("请选择患病时间");
                    return;
                }
                if (txtYesOrNo.getText().toString().equals("请选择")) {
                    TXToastUtil.getInstatnce().showMessage("请选择是否存在过敏史");
                    return;
                }
                if (getIntent().getIntExtra("type", 0) == 2) {
                    if (TextUtils.isEmpty(edtPhone.getText().toString())) {
                        TXToastUtil.getInstatnce().showMessage("请输入接听人手机号");
                        return;
                    }
                }
                if (TextUtils.isEmpty(edtConsultTitle.getText().toString())) {
                    TXToastUtil.getInstatnce().showMessage("请输入问诊标题");
                    return;
                }
                if (TextUtils.isEmpty(edtConsultSummary.getText().toString())) {
                    TXToastUtil.getInstatnce().showMessage("请输入问诊内容");
                    return;
                }
                // When there are images, addConsult is not called here; the "upload_image" reply
                // triggers it with the saved names. Without images the consult goes out at once
                // with an empty pic.
                if (adapter.getFiles().size() > 0) {
                    uploadImages();
                } else {
                    addConsult("");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvPrice:
                priceAdapter.setSelectionPosition(position);
                // The total always shows the price of whichever package row is currently selected.
                txtMoney.setText("￥" + priceAdapter.getItem(position).price);
                break;
            case R.id.lvPatient:
                patientAdapter.setSelectionPosition(position);
                // Picking a patient in a phone consultation sends the phone-consult check for this
                // doctor.
                checkPhoneAsk();
                break;
            case R.id.gvImage:
                // A tap at the index equal to the file count, just past the last image, opens the
                // album for the remaining slots. Taps on existing images do nothing here, and with
                // nine files the grid ignores every tap.
                if (adapter.getFiles().size() < 9) {
                    if (position == adapter.getFiles().size()) {
                        ImagePickerUtil.selectImage(this, false, 9 - adapter.getFiles().size());
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
