/*
 * Shows and edits the signed-in user's avatar, nickname and sex, reading initial values from
 * shared preferences and sending each change to the server as soon as the user makes it. Avatar
 * changes follow a chain: a bottom sheet offers the camera or the album, the picked image is
 * cropped into a cache file, and that file is uploaded. The upload response then triggers a second
 * profile-update request. Each request carries a string tag, and onRecvNetworkResponse uses that
 * tag to route the reply, update the view and write the new value back to preferences.
 */
package com.mireno.docotor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.view.ListPickerDialog;
import com.mireno.docotor.Constants;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.ImagePickerUtil;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class UserInfoActivity extends AbsActivity {
	/**
	 * Request code for the nickname editor, kept apart from codes 1 to 3 so that onActivityResult
	 * can tell an edited nickname from a photo, album or crop result.
	 */
	public static final int REQUEST_TAG_CHANGE_NICKNAME = 100;

	private ImageView imgAvatar;
	private TextView txtNickname;
	private TextView txtSex;
	/**
	 * File Uri of avatarFile, set in initData and replaced by the Uri that takePhone returns. It
	 * is the crop source after a photo and is shown in imgAvatar once an upload succeeds.
	 */
	private Uri avatarUri;
	/**
	 * The file the crop writes into and changeAvatar uploads. It is null if creation fails, and
	 * then the camera option only dismisses the sheet.
	 */
	private File avatarFile;
	/**
	 * Built on the first showDialog call and reused after that.
	 */
	private Dialog dialog;

	/**
	 * Uses the default avatar for an empty Uri, during loading and on failure. RGB_565 uses 2
	 * bytes per pixel instead of ARGB_8888's 4, EXACTLY scales to the view size, and EXIF
	 * orientation is applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.showImageOnLoading(R.drawable.default_avatar)
			.resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_user_info, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.txtConfirm).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("个人中心");
		TextView txtConfirm = (TextView) findViewById(R.id.txtConfirm);
		// The confirm button is hidden because each edit on this screen is sent to the server
		// immediately.
		txtConfirm.setVisibility(View.GONE);
		txtConfirm.setText("保存");

		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		txtNickname = (TextView) findViewById(R.id.txtNickname);
		txtSex = (TextView) findViewById(R.id.txtSex);
		findViewById(R.id.layoutAvatar).setOnClickListener(this);
		findViewById(R.id.layoutNickname).setOnClickListener(this);
		findViewById(R.id.layoutSex).setOnClickListener(this);
		imgAvatar.setOnClickListener(this);
		txtNickname.setOnClickListener(this);
		txtSex.setOnClickListener(this);

	}

	private void showDialog() {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
			View view = LayoutInflater.from(this).inflate(R.layout.bottom_image_select_dialog, null);
			view.findViewById(R.id.txtTakePhone).setOnClickListener(this);
			view.findViewById(R.id.txtAlbum).setOnClickListener(this);
			view.findViewById(R.id.txtCancel).setOnClickListener(this);
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			// With gravity set to BOTTOM, y = 0 and MATCH_PARENT width keep the sheet flush with
			// the bottom edge and full width.
			params.y = 0;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(params);

		}

		dialog.show();
	}

	@Override
	protected void initData() {
		avatarFile = TXFileUtils.createFile(Constants.CACHE_DIR, "avatar", "jpg");
		if (avatarFile != null) {
			Logger.o(new Exception(), "avatarFile : " + avatarFile);
			avatarUri = Uri.fromFile(avatarFile);
		}
		// With no saved "head", the Uri is empty and showImageForEmptyUri shows the default
		// avatar.
		String avatarUrl = TXShareFileUtil.getInstance().getString("head", "");
		Logger.o(new Exception(), "avatarUrl : " + avatarUrl);
		ImageLoader.getInstance().displayImage(avatarUrl, imgAvatar, options);

		// Sex codes: 0 unknown, 1 female, 2 male. Picker index plus one gives these codes in
		// onClick.
		switch (TXShareFileUtil.getInstance().getInt("sex", 0)) {
		case 0:// 未知
			txtSex.setText("请选择");
			break;
		case 1:// 女
			txtSex.setText("女");
			break;
		case 2:// 男
			txtSex.setText("男");
			break;

		default:
			break;
		}

		// The hint text is the default, so an unset nickname shows it and later passes it to the
		// editor as the current value.
		txtNickname.setText(TXShareFileUtil.getInstance().getString("nickname", "请输入"));
	}

	/**
	 * Uploads avatarFile under the "upload_avatar" tag. The loading view stays up through this
	 * request and the updateUserHead request that follows it.
	 */
	private void changeAvatar() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		try {
			// If the file is missing, the stack trace is printed and the request is still sent
			// without "head".
			requestParams.put("head", avatarFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_UPLOAD_AVATAR, requestParams, "upload_avatar");
		showLoading();
	}

	/**
	 * Second step of the avatar chain. It does not call showLoading because the loading view from
	 * changeAvatar is still showing.
	 */
	private void updateUserHead(String head) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		requestParams.put("head", head);
		InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_UPDATE_USERINFO, requestParams, "update_userinfo");
	}

	private void updateNickname(String nickName) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		requestParams.put("nickname", nickName);
		InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_UPDATE_USERINFO, requestParams, "upload_nickname");
		showLoading();
	}

	private void updateSex(int sex) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		requestParams.put("sex", sex);
		InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_UPDATE_USERINFO, requestParams, "update_sex");
		showLoading();
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent evt) {
		Logger.o(new Exception(), "evt.response : " + evt.response);
		if ("upload_avatar".equals(evt.requestTag)) {
			JSONObject json = (JSONObject) evt.response;
			if (json != null && json.optInt("code") == BaseBean.CODE_OK) {
				// Shows the local cropped file rather than downloading the uploaded copy.
				imgAvatar.setImageURI(avatarUri);
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					// Saves the returned "headPath" locally but sends the separate "head" value to
					// the profile update. The "update_userinfo" reply later overwrites this
					// preference with its own "head".
					TXShareFileUtil.getInstance().putString("head", data.optString("headPath"));
					updateUserHead(data.optString("head"));
				} else {
					// Without data the chain stops, so the loading view is closed here.
					hideLoading();
				}
			} else {
				hideLoading();
				TXToastUtil.getInstatnce().showMessage("修改失败");
			}

		} else if ("upload_nickname".equals(evt.requestTag)) {
			hideLoading();
			JSONObject json = (JSONObject) evt.response;
			if (json != null && json.optInt("code") == BaseBean.CODE_OK) {
				TXToastUtil.getInstatnce().showMessage("修改成功");
				JSONObject jsonData = json.optJSONObject("data");
				if (jsonData != null) {
					TXShareFileUtil.getInstance().putString("nickname", jsonData.optString("nickname"));
					txtNickname.setText(jsonData.optString("nickname"));
				}
			} else {
				TXToastUtil.getInstatnce().showMessage("修改失败");
			}

		} else if ("update_sex".equals(evt.requestTag)) {
			hideLoading();
			JSONObject json = (JSONObject) evt.response;
			if (json != null && json.optInt("code") == BaseBean.CODE_OK) {
				TXToastUtil.getInstatnce().showMessage("修改成功");
				JSONObject jsonData = json.optJSONObject("data");
				if (jsonData != null) {
					TXShareFileUtil.getInstance().putInt("sex", jsonData.optInt("sex"));
					// Any code other than 1 is shown as male, e.g. a reply of 2 shows the male
					// label.
					txtSex.setText(jsonData.optInt("sex") == 1 ? "女" : "男");
				}
			} else {
				TXToastUtil.getInstatnce().showMessage("修改失败");
			}

		} else if ("update_userinfo".equals(evt.requestTag)) {
			// Closes the loading view opened by changeAvatar two requests earlier.
			hideLoading();
			JSONObject json = (JSONObject) evt.response;
			if (json != null && json.optInt("code") == BaseBean.CODE_OK) {
				TXToastUtil.getInstatnce().showMessage("修改成功");
				JSONObject jsonData = json.optJSONObject("data");
				if (jsonData != null) {
					TXShareFileUtil.getInstance().putString("head", jsonData.optString("head"));
				}
			} else {
				TXToastUtil.getInstatnce().showMessage("修改失败");
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled camera, album, crop or editor leaves
		// everything unchanged.
		if (resultCode == RESULT_OK) {
			Uri uri;
			switch (requestCode) {
			case 2:// 相册选图
				// The album returns the chosen image's Uri, and the crop writes its output into
				// avatarFile.
				uri = data.getData();
				Logger.o(new Exception(), "selectUri : " + uri + ", avatarUri : " + avatarUri);
				ImagePickerUtil.startCrop(this, uri, avatarFile);
				break;
			case 3:// 裁剪完成
				Logger.o(new Exception(), "avatarUri : " + avatarUri);
				// Reaching crop-finished means avatarFile now holds the cropped image ready to
				// upload.
				changeAvatar();
				break;
			case 1:// 拍照
				Logger.o(new Exception(), "avatarUri : " + avatarUri);
				// The camera wrote to avatarUri, so that Uri is cropped into avatarFile.
				ImagePickerUtil.startCrop(this, avatarUri, avatarFile);
				break;
			case REQUEST_TAG_CHANGE_NICKNAME:
				// EditActivity returns the edited text in the "value" extra.
				String nickname = data.getStringExtra("value");
				updateNickname(nickname);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.imgAvatar:
		case R.id.layoutAvatar:
			showDialog();
			break;
		case R.id.txtAlbum:
			ImagePickerUtil.selectImage(this);
			// The dialog is non-null here because these three ids exist only in the sheet built by
			// showDialog.
			dialog.dismiss();
			break;
		case R.id.txtTakePhone:
			if (avatarFile != null) {
				// Replaces avatarUri with the Uri takePhone returns, so the crop in
				// onActivityResult reads from where the camera wrote.
				avatarUri = ImagePickerUtil.takePhone(this, avatarFile);
			}
			dialog.dismiss();
			break;
		case R.id.txtCancel:
			dialog.dismiss();
			break;
		case R.id.layoutNickname:
		case R.id.txtNickname:
			Intent intent = new Intent(this, EditActivity.class);
			intent.putExtra("type", "nickname");
			intent.putExtra("hint", "请输入");
			intent.putExtra("value", txtNickname.getText().toString());
			startActivityForResult(intent, REQUEST_TAG_CHANGE_NICKNAME);
			break;
		case R.id.layoutSex:
		case R.id.txtSex:
			String[] sexItems = new String[] { "女", "男" };
			ListPickerDialog listPicker = new ListPickerDialog();
			listPicker.show(sexItems, getSupportFragmentManager(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 is female, giving code 1, and index 1 is male, giving code 2.
					updateSex(which + 1);
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
