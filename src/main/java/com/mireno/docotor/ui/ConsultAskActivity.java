/*
 * Lets the user send a follow-up question with text and up to nine images taken with the camera or
 * picked from the album. Chosen images reach the grid adapter through onActivityResult. Submitting
 * with images uploads them first, and the saved names from the upload response are joined and
 * passed to the follow-up request, so the two requests run in that order. Without images, the text
 * alone is sent. Both responses arrive tagged in onRecvNetworkResponse, and a successful follow-up
 * closes the activity.
 */
package com.mireno.docotor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXImageCompressor;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.Constants;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.NineImageAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.ImagePickerUtil;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultAskActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView imgAdd;
    private View layoutAdd;
    private GridView gvImage;
    private EditText edtConsult;
    private TextView txtSubmit;

    /**
     * Holds the chosen image files. Its list size drives the nine-image limit, the upload
     * parameters and whether submit uploads first.
     */
    private NineImageAdapter adapter;

    /**
     * Bottom sheet for choosing camera or album; it is created on first use and reused afterwards.
     */
    private Dialog dialog;

    /**
     * Camera output file and its URI. Both are created once in initData, so each photo is written
     * to the same path before compression.
     */
    private File tempFile;
    private Uri tempUri;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_consult_ask, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgAdd).setOnClickListener(this);
        findViewById(R.id.layoutAdd).setOnClickListener(this);
        findViewById(R.id.txtSubmit).setOnClickListener(this);

        layoutAdd = findViewById(R.id.layoutAdd);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("追问");
        edtConsult = (EditText) findViewById(R.id.edtConsult);
        gvImage = (GridView) findViewById(R.id.gvImage);
        gvImage.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        adapter = new NineImageAdapter(this);
        gvImage.setAdapter(adapter);

        // The file is named after the current time in milliseconds with a jpg extension. If
        // creation fails, tempUri stays null and taking a photo is skipped.
        tempFile = TXFileUtils.createFile(Constants.CACHE_DIR, String.valueOf(System.currentTimeMillis()), "jpg");
        if (tempFile != null) {
            Logger.o(new Exception(), "tempFile : " + tempFile);
            tempUri = Uri.fromFile(tempFile);
        }
    }

    private void showDialog() {
        if (dialog == null) {
            // Its three buttons route to this activity's onClick, which dismisses the dialog
            // before acting.
            dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            View v = LayoutInflater.from(this).inflate(R.layout.bottom_image_select_dialog, null);
            v.findViewById(R.id.txtTakePhone).setOnClickListener(this);
            v.findViewById(R.id.txtAlbum).setOnClickListener(this);
            v.findViewById(R.id.txtCancel).setOnClickListener(this);
            dialog.setContentView(v);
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
            // The dialog is pinned to the bottom edge at full width so it appears as an action
            // sheet.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera writes into tempFile, and the compressed copy rather than the raw
                // photo is what gets added and later uploaded. The values 720, 1080 and 300 are
                // passed to the compressor as they are.
                case 1: // 拍照
                    String compressFilePath = TXImageCompressor.getInstance(this).compressImage(tempFile.getPath(), 720, 1080, 300);
                    File compressFile = new File(compressFilePath);
                    // The empty-state add area is swapped for the grid as soon as any image
                    // exists.
                    layoutAdd.setVisibility(View.GONE);
                    gvImage.setVisibility(View.VISIBLE);
                    adapter.addFile(compressFile);
                    break;
                case 2: // 相册
                    ArrayList<String> paths;
                    // Album results arrive as path strings in the select_result extra. A missing
                    // or empty list leaves the grid unchanged.
                    if (data != null && (paths = data.getStringArrayListExtra("select_result")) != null && paths.size() > 0) {
                        List<File> files = new ArrayList<>();
                        for (String path : paths) {
                            Logger.o(new Exception(), "image : " + path);
                            files.add(new File(path));
                        }
                        layoutAdd.setVisibility(View.GONE);
                        gvImage.setVisibility(View.VISIBLE);
                        adapter.addFiles(files);
                    }
                    break;
            }
        }
    }

    private void uploadImages() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        // Each file is sent as pic[0], pic[1] and so on. A file that cannot be opened is skipped
        // along with its index, and the request still goes out with the rest.
        for (int i = 0; i < adapter.getFiles().size(); i++) {
            try {
                params.put("pic[" + i + "]", adapter.getFiles().get(i));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_UPLOAD_IMAGE, params, "upload_image");
        showLoading();
    }

    private void addConsult(String pics) {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        // The follow-up is attached to the record whose id comes in the oiid intent extra, so the
        // activity must be started with it.
        params.put("oiid", getIntent().getStringExtra("oiid"));
        params.put("content", edtConsult.getText().toString());
        params.put("pic", pics);
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_CONTINUE_ASK, params, "continue_ask");
        showLoading();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "upload_image":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject json = (JSONObject) event.response;
                if (json != null) {
                    BaseBean response = new Gson().fromJson(json.toString(), BaseBean.class);
                    if (response.code == BaseBean.CODE_OK) {
                        // 上传图片成功，把所有图片的保存名用逗号拼接后提交追问
                        JSONArray files = json.optJSONArray("data");
                        // Example: saved names a.jpg and b.jpg give "a.jpg,b.jpg,", with a comma
                        // after the last name too. If the data array is missing or empty, nothing
                        // more is sent.
                        if (files != null && files.length() > 0) {
                            StringBuilder sb = new StringBuilder();

                            for (int i = 0; i < files.length(); i++) {
                                sb.append(files.optJSONObject(i).optString("savename"));
                                sb.append(",");
                            }
                            addConsult(sb.toString());
                        }
                    } else {
                        TXToastUtil.getInstatnce().showMessage(response.msg);
                    }
                }
                break;
            case "continue_ask":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject consultJson = (JSONObject) event.response;
                if (consultJson != null) {
                    BaseBean response = new Gson().fromJson(consultJson.toString(), BaseBean.class);
                    if (response.code == BaseBean.CODE_OK) {
                        TXToastUtil.getInstatnce().showMessage("提交成功");

                        finish();
                    } else {
                        TXToastUtil.getInstatnce().showMessage(response.msg);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the cell right after the last image opens the picker, and only while fewer than
        // nine images exist. With 3 images, tapping position 3 allows 6 more picks.
        if (adapter.getFiles().size() < 9 && position == adapter.getFiles().size()) {
            ImagePickerUtil.selectImage(this, false, 9 - adapter.getFiles().size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAdd:
            case R.id.layoutAdd:
                showDialog();
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgClose:
                // The close button's tag carries the index of the image to remove and is unboxed
                // to int.
                int position = (int) v.getTag();
                adapter.removeFile(position);
                break;
            case R.id.txtTakePhone:
                dialog.dismiss();
                // Taking a photo needs the temp file; the URI returned by takePhone replaces the
                // stored one.
                if (tempUri != null) {
                    tempUri = ImagePickerUtil.takePhone(this, tempFile);
                }
                break;
            case R.id.txtAlbum:
                dialog.dismiss();
                // The album picker is limited to the free slots; for example, 4 chosen images
                // leave 5.
                ImagePickerUtil.selectImage(this, false, 9 - adapter.getFiles().size());
                break;
            case R.id.txtCancel:
                dialog.dismiss();
                break;
            case R.id.txtSubmit:
                // With images, the upload comes first and the text is sent from its response, so
                // empty text is allowed. Without images, text is required.
                if (adapter.getFiles().size() > 0) {
                    uploadImages();
                } else {
                    if (!TextUtils.isEmpty(edtConsult.getText().toString())) {
                        addConsult("");
                    } else {
                        TXToastUtil.getInstatnce().showMessage("请输入追问内容");
                    }
                }
                break;
        }
    }
}
