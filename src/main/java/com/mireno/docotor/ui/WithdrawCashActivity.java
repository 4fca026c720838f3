/*
 * Withdraws balance to a bank card. initData shows the saved "surplus_money" balance and fetches
 * the card list, and the first card in the reply becomes the default. Tapping the card row starts
 * CardActivity for a result, and the card it returns replaces the default. On confirm the inputs
 * are checked, the password is encrypted and Base64-encoded, and a POST is sent; a success reply
 * stores the new balance, when one is given, and closes the screen. card is the state shared by
 * the list reply, the picker result and the submit.
 */
package com.mireno.docotor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.utils.TXXXTEA;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BankBean;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

/**
 * 提现：金额、到账银行卡和 6 位支付密码。The first bound card is chosen; tapping it opens
 * CardActivity in its pick mode to choose another.
 */
public class WithdrawCashActivity extends AbsActivity {

    /**
     * Request code for the card picker; onActivityResult takes a card only under this code.
     */
    private static final int REQUEST_SELECT_CARD = 1;

    private TextView txtBalance, txtCard;
    private EditText edtMoney, edtPassword;

    /**
     * Null until the list reply or the picker supplies a card; withdrawCash refuses to send while
     * it is null.
     */
    private BankBean.CardBean card;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_withdraw_cash, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("提现");
        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtCard = (TextView) findViewById(R.id.txtCard);
        txtCard.setOnClickListener(this);
        edtMoney = (EditText) findViewById(R.id.edtMoney);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        findViewById(R.id.txtOk).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        txtBalance.setText("￥" + TXShareFileUtil.getInstance().getString("surplus_money", ""));
        requestCardList();
    }

    private void requestCardList() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_CARD_LIST, params, "card_list");
        showLoading();
    }

    private void withdrawCash() {
        if (card == null) {
            TXToastUtil.getInstatnce().showMessage("请选择提现银行卡");
            return;
        }
        // Only emptiness is checked: the amount is sent as typed, and this side does not compare
        // it with the balance.
        if (TextUtils.isEmpty(edtMoney.getText().toString())) {
            TXToastUtil.getInstatnce().showMessage("提现金额不能为空");
            return;
        }
        // Only the length is checked, and it must be exactly six characters, so "12345" and
        // "1234567" are both refused.
        if (edtPassword.getText().toString().length() != 6) {
            TXToastUtil.getInstatnce().showMessage("密码必须是6位数字");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("bcid", card.bcid);
        params.put("money", edtMoney.getText().toString());
        // The password bytes, in the platform default charset, are encrypted by TXXXTEA.encrypt
        // with InterfaceManager.XXTEA_KEY. The result is Base64-encoded with NO_WRAP, so the value
        // is one line with no newline characters.
        params.put("pay_password", Base64.encodeToString(TXXXTEA.encrypt(edtPassword.getText().toString().getBytes(), InterfaceManager.XXTEA_KEY.getBytes()), Base64.NO_WRAP));
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_WITHDRAW_CASH, params, "withdraw_cash");
        showLoading();
    }

    private void showCard() {
        // Shows the bank name and the last four characters of the number. For example, "123456789"
        // gives "6789"; a number of four or fewer characters is shown whole, and a null number
        // shows as empty.
        String cardnum = card.cardnum != null ? card.cardnum : "";
        String tail = cardnum.length() > 4 ? cardnum.substring(cardnum.length() - 4) : cardnum;
        txtCard.setText(card.bank_name + " 尾号" + tail);
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "card_list":
                // CardActivity sends the same tag while it is open above this screen, so only the
                // first reply picks a card; a card chosen there is not replaced.
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject cardListJson = (JSONObject) event.response;
                if (cardListJson != null) {
                    BankBean bankBean = new Gson().fromJson(cardListJson.toString(), BankBean.class);
                    if (bankBean.code == BaseBean.CODE_OK) {
                        // Only the first item is taken, and only when no card is set yet. An empty
                        // or null list leaves card null, so a submit is refused until a card is
                        // picked.
                        if (card == null && bankBean.data != null && bankBean.data.size() > 0) {
                            card = bankBean.data.get(0);
                            showCard();
                        }
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bankBean.msg);
                    }
                }
                break;
            case "withdraw_cash":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject response = (JSONObject) event.response;
                if (response != null) {
                    BaseBean bean = new Gson().fromJson(response.toString(), BaseBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        TXToastUtil.getInstatnce().showMessage("提现成功");
                        JSONObject data = response.optJSONObject("data");
                        // The new balance is saved only when the reply carries "surplus_money";
                        // otherwise the stored value stays as it was.
                        if (data != null && data.has("surplus_money")) {
                            TXShareFileUtil.getInstance().putString("surplus_money", data.optString("surplus_money"));
                        }
                        finish();
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, keeps the current card; a picked card
        // arrives as a Serializable under the "serializable" extra.
        if (requestCode == REQUEST_SELECT_CARD && resultCode == Activity.RESULT_OK && data != null) {
            card = (BankBean.CardBean) data.getSerializableExtra("serializable");
            showCard();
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
            case R.id.txtCard:
                Intent intent = new Intent(this, CardActivity.class);
                intent.putExtra("startActivityForResult", true);
                startActivityForResult(intent, REQUEST_SELECT_CARD);
                break;
            case R.id.txtOk:
                withdrawCash();
                break;
        }
    }
}
