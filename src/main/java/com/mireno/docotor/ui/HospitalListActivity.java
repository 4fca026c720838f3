/*
 * Shows a paged list of hospitals filtered by a city and a department, with two drop-down panels
 * for picking those filters. initData sends the first hospital query and the department request,
 * and both responses come back through onRecvNetworkResponse, told apart by request tag. Picking a
 * city or department, or pulling to refresh, resets lastid and pageflag to zero so the next
 * response replaces the list, while load-more keeps them so the response is appended. Opening one
 * drop-down panel closes the other, and the two flags record which panel is open.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.CityAdapter;
import com.mireno.docotor.adapter.DepartListAdapter;
import com.mireno.docotor.adapter.HospitalListAdapter;
import com.mireno.docotor.adapter.ProvinceAdapter;
import com.mireno.docotor.model.AreaBean;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.DiseaseTypeBean;
import com.mireno.docotor.model.HospitalBean;
import com.mireno.docotor.util.CityParser;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class HospitalListActivity extends AbsActivity implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener {
    private RefreshLayout refreshLayout;

    /**
     * Only one of these two flags is set true by a click handler at a time; opening one panel
     * clears the other flag.
     */
    private boolean isAreaExpand;
    private boolean isDepartExpand;

    private TextView txtArea;
    private TextView txtDepart;

    private View layoutArea;
    private View layoutDepart;
    private View emptyView;

    private ListView lvHospital;
    private ListView lvProvince;
    private ListView lvCity;
    private ListView lvDepart;

    private HospitalListAdapter hospitalAdapter;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private DepartListAdapter departAdapter;

    /**
     * Cursor taken from the last successful hospital response; together with pageflag at zero it
     * marks a first-page request whose result replaces the adapter contents.
     */
    private int lastid;
    /**
     * Becomes 1 after the first successful page, so later responses are appended rather than
     * replacing the list.
     */
    private int pageflag;
    /**
     * Empty strings are sent as-is, so the first query carries no city or department filter until
     * the user picks one.
     */
    private String cityid = "";
    private String ctid = "";

    @Override
    public void beforeSetContentView() {
        // The no-title feature has to be requested before content is set, which is why it sits in
        // the before-content hook.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(HospitalListActivity.this).inflate(R.layout.activity_hospital_list, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtSearch).setOnClickListener(this);
        txtArea = (TextView) findViewById(R.id.txtArea);
        txtDepart = (TextView) findViewById(R.id.txtDepart);
        txtArea.setOnClickListener(this);
        txtDepart.setOnClickListener(this);
        emptyView = findViewById(R.id.emptyView);
        lvHospital = (ListView) findViewById(R.id.lvHospital);
        layoutArea = findViewById(R.id.layoutArea);
        layoutDepart = findViewById(R.id.layoutDepart);
        lvProvince = (ListView) findViewById(R.id.lvProvince);
        lvCity = (ListView) findViewById(R.id.lvCity);
        lvDepart = (ListView) findViewById(R.id.lvDepart);

        // The empty view shows whenever the hospital adapter has no rows, for example when the
        // first page comes back empty.
        lvHospital.setEmptyView(emptyView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // All four lists share this activity as listener; onItemClick tells them apart by the
        // parent's view id.
        lvHospital.setOnItemClickListener(this);
        lvProvince.setOnItemClickListener(this);
        lvCity.setOnItemClickListener(this);
        lvDepart.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // The adapters must exist before the requests below, because their responses write into
        // hospitalAdapter and departAdapter.
        hospitalAdapter = new HospitalListAdapter(this);
        lvHospital.setAdapter(hospitalAdapter);
        provinceAdapter = new ProvinceAdapter(this);
        lvProvince.setAdapter(provinceAdapter);
        cityAdapter = new CityAdapter(this);
        lvCity.setAdapter(cityAdapter);
        departAdapter = new DepartListAdapter(this);
        lvDepart.setAdapter(departAdapter);

        // Runs with empty filters and both paging fields at their default zero, so the result
        // replaces the list and the loading indicator is shown.
        findHospital(cityid, ctid, false);

        // Sent without a loading indicator; its response may arrive before or after the hospital
        // one, since each is handled independently by tag.
        findDepartment();
    }

    // Paging is driven by the lastid / pageflag pair returned from the previous page
    private void findHospital(String cityid, String ctid, boolean hideLoading) {
        RequestParams requestParams = new RequestParams();
        // The stored token is sent, or an empty string when none is saved.
        requestParams.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        requestParams.put("cityid", cityid);
        requestParams.put("ctid", ctid);
        requestParams.put("pageflag", pageflag);
        requestParams.put("lastid", lastid);
        // The call does not return data; the result arrives later in onRecvNetworkResponse under
        // the tag "find_hospital".
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_FIND_HOSPITAL,
                requestParams, "find_hospital");
        // Refresh and load-more pass true here because the refresh layout already shows its own
        // indicator.
        if (!hideLoading)
            showLoading();
    }

    private void findDepartment() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        // Requests first-level categories only; the result fills the department panel.
        requestParams.put("type", "list");
        requestParams.put("level", 1);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_FIND_DEPARTMENT,
                requestParams, "find_department");
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "find_hospital":
                // Both finish calls run on every hospital response, success or not, so the pull
                // indicators stop even after an error or a null response.
                hideLoading();
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                Logger.o(new Exception(), "event : " + event.response);
                // A null response leaves the list and both paging fields untouched.
                JSONObject hospitalObject = (JSONObject) event.response;
                if (null != hospitalObject) {
                    HospitalBean hospitalBean = new Gson().fromJson(hospitalObject.toString(), HospitalBean.class);
                    if (hospitalBean.code == BaseBean.CODE_OK) {
                        // Example: after picking a city, lastid and pageflag are 0, so updateData
                        // replaces the rows; pageflag then becomes 1, so a load-more with the
                        // server's lastid appends.
                        if (lastid == 0 && pageflag == 0)
                            hospitalAdapter.updateData(hospitalBean.data);
                        else
                            hospitalAdapter.addData(hospitalBean.data);
                        // A hasnext of 0 stops further load-more; any other value keeps it
                        // enabled.
                        refreshLayout.setNoMoreData(hospitalBean.hasnext == 0);
                        lastid = hospitalBean.lastid;
                        // Set only on success, so a failed first page leaves pageflag at 0 and the
                        // next attempt still replaces the list.
                        pageflag = 1;
                    } else {
                        // On a non-OK code the server message is shown and the list and cursor
                        // stay as they were.
                        TXToastUtil.getInstatnce().showMessage(hospitalBean.msg);
                    }
                }
                break;

            case "find_department":
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject departmentObject = (JSONObject) event.response;
                if (null != departmentObject) {
                    DiseaseTypeBean diseaseTypeBean = new Gson().fromJson(departmentObject.toString(), DiseaseTypeBean.class);
                    if (diseaseTypeBean.code == BaseBean.CODE_OK) {
                        // Only the category list inside data is used.
                        departAdapter.updateData(diseaseTypeBean.data.category);
                    } else {
                        TXToastUtil.getInstatnce().showMessage(diseaseTypeBean.msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSearch:
                // Search needs a stored phone number; when none is saved the user is sent to login
                // instead.
                if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
                    startActivity(new Intent(HospitalListActivity.this, LoginActivity.class));
                    break;
                }
                startActivity(new Intent(HospitalListActivity.this, SearchActivity.class));
                break;
            case R.id.txtDepart:
                // Toggles the department panel; opening it also closes the area panel and resets
                // the area arrow and flag.
                isDepartExpand = !isDepartExpand;
                if (isDepartExpand) {
                    isAreaExpand = false;
                    layoutArea.setVisibility(View.GONE);
                    txtArea.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
                    layoutDepart.setVisibility(View.VISIBLE);
                    txtDepart.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_up), null);
                } else {
                    layoutDepart.setVisibility(View.GONE);
                    txtDepart.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
                }
                break;
            case R.id.txtArea:
                isAreaExpand = !isAreaExpand;
                Logger.o(new Exception(), "isAreaExpand : " + isAreaExpand);
                if (isAreaExpand) {
                    isDepartExpand = false;
                    layoutDepart.setVisibility(View.GONE);
                    txtDepart.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
                    layoutArea.setVisibility(View.VISIBLE);
                    txtArea.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_up), null);
                    // The province list is reloaded each time the panel opens, and the first
                    // province is selected with its cities shown.
                    provinceAdapter.updateData(CityParser.getInstance().getAreaBean().provinces);
                    provinceAdapter.setSelection(0);
                    cityAdapter.updateData(provinceAdapter.getItem(0).cities);
                } else {
                    layoutArea.setVisibility(View.GONE);
                    txtArea.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
                }
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvHospital:
                HospitalBean.Hospital hospital = hospitalAdapter.getItem(position);
                Intent intent = new Intent(HospitalListActivity.this, HospitalDetailActivity.class);
                intent.putExtra("hid", hospital.hid);
                startActivity(intent);
                break;
            case R.id.lvProvince:
                // Choosing a province only swaps the city list; no hospital query is sent until a
                // city is picked.
                provinceAdapter.setSelection(position);
                cityAdapter.updateData(provinceAdapter.getItem(position).cities);
                break;
            case R.id.lvCity:
                AreaBean.City city = cityAdapter.getItem(position);
                isAreaExpand = false;
                layoutArea.setVisibility(View.GONE);
                txtArea.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
                txtArea.setText(city.cityName);
                Logger.o(new Exception(), city.toString());
                // The department filter is kept and paging is reset, so the new results replace
                // the list rather than being appended.
                cityid = city.cityCode;
                lastid = 0;
                pageflag = 0;
                findHospital(cityid, ctid, false);
                break;
            case R.id.lvDepart:
                DiseaseTypeBean.Category category = departAdapter.getItem(position);
                isDepartExpand = false;
                layoutDepart.setVisibility(View.GONE);
                txtDepart.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
                txtDepart.setText(category.content);
                Logger.o(new Exception(), category.toString());
                // Mirrors the city pick: the city filter is kept and paging is reset before
                // querying.
                ctid = category.ctid;
                lastid = 0;
                pageflag = 0;
                findHospital(cityid, ctid, false);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No messages are handled here.
        return false;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        Logger.o("debug", "onLoadMore, lastid : " + lastid + ", pageflag : " + pageflag);
        // Uses the current filters and cursor unchanged; finishLoadMore(10000) is a fallback that
        // stops the indicator after ten seconds if no response has stopped it earlier.
        findHospital(cityid, ctid, true);
        refreshLayout.finishLoadMore(10000);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting the cursor makes the response replace the list; finishRefresh(10000, false)
        // ends the refresh as failed after ten seconds unless a response finishes it first.
        lastid = 0;
        pageflag = 0;
        Logger.o("debug", "onRefresh, lastid : " + lastid + ", pageflag : " + pageflag);
        findHospital(cityid, ctid, true);
        refreshLayout.finishRefresh(10000, false);
    }
}
