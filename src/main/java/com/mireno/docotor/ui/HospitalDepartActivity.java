/*
 * Shows a hospital's departments in an expandable list and the diseases of the selected department
 * in a second list, then opens a doctor list for a tapped disease. The hospital detail from the
 * intent supplies the category tree. HospitalCategoryAdapter holds the selected group and child
 * positions, which initData and both click handlers set and getKinds uses to pick the diseases
 * given to DiseaseKindAdapter. Separately, initData requests hospital levels and doctor titles;
 * the reply handler stores them for later disease taps rather than showing them.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.DiseaseKindAdapter;
import com.mireno.docotor.adapter.HospitalCategoryAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.DiseaseTypeBean;
import com.mireno.docotor.model.HospitalDetailBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院科室：左边分类和科室，右边所选科室的疾病。The hospital comes in the "hospital" extra; "pctid" and
 * "ctid" pick the group and child shown first, as in FindDocotorByDiseaseActivity. A disease opens
 * DocotorListActivity with the hospital levels and doctor titles of Api/GetData/getData for its filters.
 */
public class HospitalDepartActivity extends AbsActivity implements AdapterView.OnItemClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    private ExpandableListView expandableListView;
    private HospitalCategoryAdapter categoryAdapter;

    private ListView lvDisease;
    private DiseaseKindAdapter diseaseAdapter;

    /**
     * Both stay null until a levels_and_titles reply with CODE_OK arrives, and a failing reply
     * leaves them unchanged.
     */
    private List<DiseaseTypeBean.LevelOrTitle> hospitalLevels, docotorTitles;

    @Override
    public void beforeSetContentView() {
        // Runs before the content view is set, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_hospital_depart, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);

        expandableListView = (ExpandableListView) findViewById(R.id.elvCategory);
        // Removes the default expand indicator from group rows.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);

        lvDisease = (ListView) findViewById(R.id.lvDisease);
        lvDisease.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // bean is null when the extra is absent; the title then falls back to 科室 and the category
        // list stays empty.
        HospitalDetailBean bean = (HospitalDetailBean) getIntent().getSerializableExtra("hospital");

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(bean != null ? bean.data.info.hospital_name : "科室");

        categoryAdapter = new HospitalCategoryAdapter(HospitalDepartActivity.this);
        // The selection ctids are set before the adapter receives its data, and the positions are
        // read back from it afterwards.
        if (getIntent().hasExtra("pctid")) {
            categoryAdapter.setGroupSelectionCtid(getIntent().getStringExtra("pctid"));
        }
        if (getIntent().hasExtra("ctid")) {
            categoryAdapter.setChildSelectionCtid(getIntent().getStringExtra("ctid"));
        }
        expandableListView.setAdapter(categoryAdapter);

        diseaseAdapter = new DiseaseKindAdapter(HospitalDepartActivity.this);
        lvDisease.setAdapter(diseaseAdapter);

        if (bean != null) {
            categoryAdapter.updateData(bean.data.categoryList);
            // Expanding or reading a child of a hospital without categories would throw.
            if (categoryAdapter.getGroupCount() > 0) {
                // Expands the selected group, passes its positions through the same setters the
                // click handlers use, and loads that child's diseases, so the screen opens as if
                // the user had tapped that department.
                expandableListView.expandGroup(categoryAdapter.getGroupSelection());
                categoryAdapter.setGroupSelection(categoryAdapter.getGroupSelection());
                categoryAdapter.setChildSelection(categoryAdapter.getChildSelection());
                diseaseAdapter.updateData(getKinds(categoryAdapter.getGroupSelection(), categoryAdapter.getChildSelection()));
            }
        }

        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("type", "list");
        // Levels and titles are requested on every open, whether or not a hospital extra was
        // given.
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_FIND_DEPARTMENT, params, "levels_and_titles");
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "levels_and_titles":
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject response = (JSONObject) event.response;
                if (response != null) {
                    DiseaseTypeBean bean = new Gson().fromJson(response.toString(), DiseaseTypeBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        // The lists are only stored here; nothing on screen changes.
                        hospitalLevels = bean.data.hospital;
                        docotorTitles = bean.data.doctor;
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
        }
    }

    /**
     * Diseases of one department, or null when the group has no such child.
     */
    private List<HospitalDetailBean.Kind> getKinds(int groupPosition, int childPosition) {
        // For example, a group with three children returns null for childPosition 3, and the
        // disease list is then given null.
        if (childPosition < categoryAdapter.getChildrenCount(groupPosition)) {
            return categoryAdapter.getChild(groupPosition, childPosition).son;
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No handler messages are used here.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HospitalDetailBean.Kind kind = diseaseAdapter.getItem(position);

        Intent intent = new Intent(HospitalDepartActivity.this, DocotorListActivity.class);
        // The disease's ctid goes out under the disid key, and its name becomes the doctor list's
        // title.
        intent.putExtra("disid", kind.ctid);
        intent.putExtra("title", kind.cate_name);
        // The raw ArrayList casts let the stored lists go out as parcelable lists, and Gson builds
        // List fields as ArrayList. Both lists are null if no successful reply has arrived yet.
        intent.putParcelableArrayListExtra("hospital", (ArrayList) hospitalLevels);
        intent.putParcelableArrayListExtra("doctor", (ArrayList) docotorTitles);
        startActivity(intent);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        categoryAdapter.setGroupSelection(groupPosition);
        categoryAdapter.setChildSelection(childPosition);
        diseaseAdapter.updateData(getKinds(groupPosition, childPosition));
        // Returning false leaves the list's default child-click handling in place.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        categoryAdapter.setGroupSelection(groupPosition);
        // Picking a group always resets the child selection to the first child.
        categoryAdapter.setChildSelection(0);
        if (expandableListView.isGroupExpanded(groupPosition)) {
            expandableListView.collapseGroup(groupPosition);
            // Collapsing clears the disease list, so no diseases stay shown for a hidden
            // department.
            diseaseAdapter.updateData(null);
        } else {
            expandableListView.expandGroup(groupPosition);
            // Expanding shows the first child's diseases, or nothing when the group has no
            // children.
            diseaseAdapter.updateData(getKinds(groupPosition, 0));
        }
        // Returning true consumes the click, so the list does not toggle the group a second time
        // on top of the manual expand or collapse above.
        return true;
    }
}
