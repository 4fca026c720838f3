/*
 * Shows an about screen with two actions: a share button that opens a bottom action-sheet dialog,
 * and a contact entry that opens the phone dialer. The dialog offers Weixin (twice, with the
 * helper's flag false or true), Weibo and QQ shares of one fixed web page. Its item clicks route
 * back into the same onClick switch as the activity's own views. initData must run before any
 * share, because it creates the Weibo handler and the Tencent instance that the share paths and
 * result callbacks use. Weibo results arrive through onNewIntent and QQ results through
 * onActivityResult, and each ends in a toast.
 */
package com.mireno.docotor.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;
import com.mireno.docotor.util.ShareUtil;

public class AboutUsActivity extends AbsActivity
		implements WbShareCallback, IUiListener{
	
	/**
	 * Built on the first showDialog call and reused afterwards; the share-item cases dismiss it,
	 * and those items exist only inside this dialog.
	 */
	private Dialog dialog;
	private Tencent tencent;
	private WbShareHandler shareHandler;

	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_about_us, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		((TextView)findViewById(R.id.txtTitle)).setText("关于我们");
		findViewById(R.id.imgShare).setOnClickListener(this);
		findViewById(R.id.txtContact).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Kept because onNewIntent hands the returning Weibo intent to this same handler, which
		// then calls the onWbShare* callbacks below.
		shareHandler = new WbShareHandler(this);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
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
		case R.id.imgShare:
			showDialog();
			break;
		// Each share case starts the share with the same page URL, the app name as title and a
		// fixed description, then closes the sheet.
		case R.id.txtWeixin:
			ShareUtil.shareWebpageByWeixin(AboutUsActivity.this, 
					InterfaceManager.INTERFACE_ADDRESS + "Api/Share/index", getString(R.string.app_name), "您身边的专业医生", false);
			dialog.dismiss();
			break;
		case R.id.txtWeibo:
			ShareUtil.shareWebpageByWeibo(this, 
					InterfaceManager.INTERFACE_ADDRESS + "Api/Share/index", getString(R.string.app_name), "您身边的专业医生", shareHandler);
			dialog.dismiss();
			break;
		case R.id.txtQQ:
			ShareUtil.shareWebpageByQQ(this, 
					InterfaceManager.INTERFACE_ADDRESS + "Api/Share/index", getString(R.string.app_name), "您身边的专业医生", this);
			dialog.dismiss();
			break;
		case R.id.txtFriend:
			// Same Weixin helper as txtWeixin, differing only in the final flag, which is true
			// here.
			ShareUtil.shareWebpageByWeixin(AboutUsActivity.this, 
					InterfaceManager.INTERFACE_ADDRESS + "Api/Share/index", getString(R.string.app_name), "您身边的专业医生", true);
			dialog.dismiss();
			break;
		case R.id.txtCancel:
			dialog.dismiss();
			break;
		case R.id.txtContact:
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call, so no call permission is needed.
			Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000000"));
			phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phone);
			break;
		default:
			break;
		}
	}
	
	private void showDialog() {
		// The sheet is built once; later taps only show the cached dialog again.
		if(dialog == null) {
			dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
			View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
			inflate.findViewById(R.id.txtWeixin).setOnClickListener(this);
			inflate.findViewById(R.id.txtWeibo).setOnClickListener(this);
			inflate.findViewById(R.id.txtQQ).setOnClickListener(this);
			inflate.findViewById(R.id.txtFriend).setOnClickListener(this);
			inflate.findViewById(R.id.txtCancel).setOnClickListener(this);
			dialog.setContentView(inflate);
			Window dialogWindow = dialog.getWindow();
			// Bottom gravity, y = 0 and MATCH_PARENT width together make the dialog a full-width
			// sheet flush with the bottom edge.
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
		// hand the QQ SDK's result back to it
		if(requestCode == 10103){
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// doResultIntent reads the share outcome from the new intent and reports it through this
		// activity's WbShareCallback methods.
		shareHandler.doResultIntent(intent, this);
	}
	
	//weibo
	@Override
	public void onWbShareSuccess() {
		TXToastUtil.getInstatnce().showMessage("分享成功");
	}

	@Override
	public void onWbShareCancel() {
		TXToastUtil.getInstatnce().showMessage("取消分享");
	}

	@Override
	public void onWbShareFail() {
		TXToastUtil.getInstatnce().showMessage("分享失败");
	}

	@Override
	public void onComplete(Object o) {
		// QQ success callback: logs the SDK's response object, then shows the same success toast
		// as Weibo.
		Logger.o(new Exception(),o.toString());
		TXToastUtil.getInstatnce().showMessage("分享成功");
	}

	@Override
	public void onError(UiError uiError) {
		// The QQ error code and message are logged only; the user sees a generic failure toast.
		Logger.o(new Exception(), "code : "+uiError.errorCode+", msg : "+uiError.errorMessage);
		TXToastUtil.getInstatnce().showMessage("分享失败");
	}

	@Override
	public void onCancel() {
		Logger.o(new Exception());
		TXToastUtil.getInstatnce().showMessage("取消分享");
	}
}
