/*
 * Lists the user's bank cards in one of two modes, chosen by the boolean "startActivityForResult"
 * extra. In picker mode the unbind button is hidden, and tapping a card returns it to the caller
 * as the result. In management mode txtConfirm toggles the adapter's delete state, and clicking a
 * delete icon removes that card on the server. Requests are tagged "card_list" or "del_bank_card"
 * and handled in onRecvNetworkResponse, and a successful delete reloads the list.
 */
package com.mireno.docotor.ui;

import android.app.Activity;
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
import com.mireno.docotor.adapter.CardAdapter;
import com.mireno.docotor.model.BankBean;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class CardActivity extends AbsActivity implements AdapterView.OnItemClickListener {

    private View emptyView;
    private ListView cardList;
    /**
     * Unbind/confirm toggle, hidden in picker mode.
     */
    private TextView txtConfirm;

    private CardAdapter adapter;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_card, null);
    }

    @Override
    protected void initView() {
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtConfirm = findViewById(R.id.txtConfirm);
        // A missing extra defaults to management mode.
        if (getIntent().getBooleanExtra("startActivityForResult", false)) {
            txtTitle.setText("选择提款银行");
            txtConfirm.setVisibility(View.GONE);
        } else {
            txtTitle.setText("银行卡管理");
            txtConfirm.setVisibility(View.VISIBLE);
            txtConfirm.setText("解绑");
            // The listener is attached only in management mode, so picker mode never reaches the
            // txtConfirm case.
            txtConfirm.setOnClickListener(this);
        }

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtAdd).setOnClickListener(this);

        emptyView = findViewById(R.id.emptyView);
        cardList = findViewById(R.id.cardList);
        cardList.setEmptyView(emptyView);
        cardList.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        adapter = new CardAdapter(this);
        cardList.setAdapter(adapter);
    }

    @Override
    protected void updateView() {
        // Requests the list each time updateView runs. There is no paging; the whole list replaces
        // the adapter data.
        requestCardList();
    }

    private void requestCardList() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_CARD_LIST, params, "card_list");
        showLoading();
    }

    /**
     * bcid identifies the card on the server and is taken from the adapter row at delete time.
     */
    private void deleteBankCard(String bcid) {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("bcid", bcid);
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_DEL_BANK_CARD, params, "del_bank_card");
        showLoading();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "card_list":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject cardListJson = (JSONObject) event.response;
                if (cardListJson != null) {
                    BankBean bankBean = new Gson().fromJson(cardListJson.toString(), BankBean.class);
                    // On a null response or a non-OK code the list keeps its current contents.
                    if (bankBean.code == BaseBean.CODE_OK) {
                        adapter.updateData(bankBean.data);
                    }
                }
                break;

            case "del_bank_card":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject delBankCardJson = (JSONObject) event.response;
                if (delBankCardJson != null) {
                    BaseBean baseBean = new Gson().fromJson(delBankCardJson.toString(), BaseBean.class);
                    // Only success is reported. The removed card disappears through the reload,
                    // not through a local removal.
                    if (baseBean.code == BaseBean.CODE_OK) {
                        TXToastUtil.getInstatnce().showMessage("解绑成功");
                        requestCardList();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;

            case R.id.txtConfirm:
                // Flips the adapter between normal and delete state, and the label then names the
                // next action. For example, a press in normal state turns delete on and shows the
                // confirm label.
                adapter.setDeletable(!adapter.isDeletable());
                if (adapter.isDeletable()) {
                    txtConfirm.setText("确认");
                } else {
                    txtConfirm.setText("解绑");
                }
                break;

            case R.id.txtAdd:
                // Binding a card needs a payment password. With the flag set, the user verifies it
                // first with type "bind_card"; without it, the user is sent to set one.
                if (TXShareFileUtil.getInstance().getBoolean("is_pay_pwd_set", false)) {
                    Intent intent = new Intent(CardActivity.this, VerifyPayPwdActivity.class);
                    intent.putExtra("title", "绑定银行卡");
                    intent.putExtra("type", "bind_card");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CardActivity.this, PayPwdActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.imgDelete:
                // The view's tag must hold the row position as an Integer; the unboxing cast
                // throws if the tag is null or of another type.
                int position = (int) v.getTag();
                BankBean.CardBean cardBean = adapter.getItem(position);
                deleteBankCard(cardBean.bcid);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing in management mode.
        if (getIntent().getBooleanExtra("startActivityForResult", false)) {
            BankBean.CardBean cardBean = adapter.getItem(position);

            Intent intent = new Intent();
            // The chosen card goes back under the "serializable" key, and finish delivers it with
            // RESULT_OK to the caller that started this screen for a result.
            intent.putExtra("serializable", cardBean);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
