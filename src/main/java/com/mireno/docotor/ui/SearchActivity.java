/*
 * Runs one keyword search across three result types from the soft keyboard's search action, with
 * results shown in tabs of a ViewPager driven by SearchPagerAdapter. Each search sends three GET
 * requests with the stored token, tagged "search_doctor", "search_hospital" and
 * "search_knowledge". It then hides the keyboard and posts a "search_reset" event on the default
 * EventBus. The typed text can be read back through getKeyword, and back and cancel both just
 * close the screen.
 */
package com.mireno.docotor.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.view.TXPagerSlidingTabStrip;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.SearchPagerAdapter;
import com.mireno.docotor.util.InterfaceManager;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends AbsActivity implements TextView.OnEditorActionListener {

    private ViewPager pager;
    private TXPagerSlidingTabStrip tabStrip;
    private SearchPagerAdapter adapter;
    private EditText edtSearch;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_search, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtCancel).setOnClickListener(this);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(this);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new SearchPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so switching tabs doesn't
        // recreate them.
        pager.setOffscreenPageLimit(2);

        final DisplayMetrics dm = getResources().getDisplayMetrics();

        tabStrip = (TXPagerSlidingTabStrip) findViewById(R.id.tab_strip);
        // The same blue is used for the tab text and the indicator.
        tabStrip.setTextColor(Color.parseColor("#ff52a7ff"));
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(pager);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setIndicatorColor(Color.parseColor("#ff52a7ff"));
        // applyDimension turns dp into pixels for the screen density, and the result is cast down
        // to int. A height of 0 dp hides the underline, and 2 dp becomes 6 px at density 3.0.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtCancel:
                finish();
                break;
        }
    }

    private void search(String keyword, String type) {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("search", keyword);
        params.put("search_type", type);
        // The request tag carries the type, so the responses to the three searches can be told
        // apart.
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_SEARCH_ANY, params, "search_" + type);
    }

    /**
     * Returns the field's current text, which may differ from the last searched keyword if it was
     * edited since.
     */
    public String getKeyword() {
        return edtSearch.getText().toString();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return false and get the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // An empty keyword shows a toast and returns false, so no request is sent.
            if (TextUtils.isEmpty(v.getText().toString())) {
                TXToastUtil.getInstatnce().showMessage("请先输入关键字");
                return false;
            }
            search(v.getText().toString(), "doctor");
            search(v.getText().toString(), "hospital");
            search(v.getText().toString(), "knowledge");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // The reset event is built like a network reply, with tag "search_reset", code 200 and
            // "success". It goes out right after the three requests are sent.
            EventBus.getDefault().post(new TXNetworkEvent("search_reset", 200, "success"));
            // Returning true consumes the search action.
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
