/*
 * Shows the details of one balance entry. It reads the Balance passed in the launching intent,
 * requests that entry's details by its prid with the stored token, and fills the text views when
 * the response with the matching tag arrives. The status wording depends on both the entry's type
 * and its status code. The back image closes the screen.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXTimeUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BalanceBean;
import com.mireno.docotor.model.BalanceDetailBean;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class WithdrawDetailActivity extends AbsActivity{

	private TextView txtStatus;
	
	private TextView txtMoney;
	
	private TextView txtPrice;
	
	private TextView txtBankNo;
	
	private TextView txtBalance;
	
	private TextView txtWithdrawNo;
	
	private TextView txtTime;
	
	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_withdraw_detail, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		
		((TextView)findViewById(R.id.txtTitle)).setText("详情");
		
		txtStatus = (TextView)findViewById(R.id.txtStatus);
		txtMoney = (TextView)findViewById(R.id.txtMoney);
		txtPrice = (TextView)findViewById(R.id.txtPrice);
		txtBankNo = (TextView)findViewById(R.id.txtBankNo);
		txtBalance = (TextView)findViewById(R.id.txtBalance);
		txtWithdrawNo = (TextView)findViewById(R.id.txtWithdrawNo);
		txtTime = (TextView)findViewById(R.id.txtTime);
	}
	
	@Override
	protected void initData() {
		requestBalanceDetail();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * 请求余额变动明细
	 */
	private void requestBalanceDetail() {
		// The launching intent must carry a BalanceBean.Balance under the "serializable" key; only
		// its prid is used.
		BalanceBean.Balance balance = (BalanceBean.Balance) getIntent().getSerializableExtra("serializable");
		RequestParams params = new RequestParams();
		// The token comes from shared storage and falls back to an empty string when none has been
		// saved.
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		params.put("prid", balance.prid);
		// The tag "balance_detail" is what onRecvNetworkResponse switches on, so the two strings
		// must stay identical.
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_BALANCE_DETAIL, params, "balance_detail");
		// The loading indicator stays up until the tagged response is handled.
		showLoading();
	}
	
	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		switch (event.requestTag) {
		case "balance_detail":
			// Loading is hidden before the null check, so a null response still clears the
			// indicator.
			hideLoading();
			Logger.o(new Exception(), "event : " + event.response);
			JSONObject jsonObject = (JSONObject) event.response;
			if (jsonObject == null) {
				return;
			}else{
				BalanceDetailBean detailBean = new Gson().fromJson(jsonObject.toString(), BalanceDetailBean.class);
				if (detailBean.code == BaseBean.CODE_OK) {
					// A type other than 0 or 1, or a status code not listed under its type, leaves
					// txtStatus as it was; the amount fields below are filled in every case.
					switch (detailBean.data.type) {
					case 0://提现
						switch (detailBean.data.status) {
						case -1:
							txtStatus.setText("提现驳回");
							break;
						case 1:
							txtStatus.setText("提现申请");
							break;
						case 2:
							txtStatus.setText("提现成功");
							break;
						}
						break;
					case 1://付费问诊
						switch (detailBean.data.status) {
						case -1:
							txtStatus.setText("已取消");
							break;
						case 0:
							txtStatus.setText("待付款");
							break;
						case 1:
							txtStatus.setText("已付款 ");
							break;
						case 2:
							txtStatus.setText("订单过期");
							break;
						case 3:
							txtStatus.setText("问诊完成");
							break;
						}
						break;

					default:
						break;
					}
					txtMoney.setText(detailBean.data.recharge_money);
					txtPrice.setText(detailBean.data.price);
					// The bank name and card number share one view, joined by a single space.
					txtBankNo.setText(detailBean.data.bank_name + " " + detailBean.data.number);
					txtBalance.setText(detailBean.data.surplus_money);
					txtWithdrawNo.setText(detailBean.data.serial_no);
					// createtime is multiplied by 1000 to turn seconds into milliseconds. The
					// 1000L literal makes the product long, so a value such as 1500000000 seconds
					// becomes 1500000000000 instead of overflowing int.
					txtTime.setText(TXTimeUtil.convert2String(detailBean.data.createtime * 1000L));
				}else{
					// When the code is not CODE_OK, the server's message is shown as a toast and
					// every view keeps its layout default.
					TXToastUtil.getInstatnce().showMessage(detailBean.msg);
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;

		default:
			break;
		}
	}
}
