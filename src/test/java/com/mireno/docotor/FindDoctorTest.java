/*
 * Drives the find-doctor screens under Robolectric along the three paths a user takes: from the
 * home screen's find-doctor entry to the overview, from a department group through its diseases to
 * a filtered doctor list, and from hospitals picked by city through one hospital's departments to
 * its doctors. Each test starts one activity and waits with waitUntil for its asynchronous load.
 * It then takes the Intent that activity started next and starts the target itself, so the screens
 * are chained by hand and the extras passed between them can be checked on the way.
 */
package com.mireno.docotor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.mireno.docotor.ui.DocotorListActivity;
import com.mireno.docotor.ui.FindDocotorActivity;
import com.mireno.docotor.ui.FindDocotorByDiseaseActivity;
import com.mireno.docotor.ui.HomeActivity;
import com.mireno.docotor.ui.HospitalDepartActivity;
import com.mireno.docotor.ui.HospitalDetailActivity;
import com.mireno.docotor.ui.HospitalListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Find-doctor overview, departments → diseases → doctors, hospitals by city and their departments. */
public class FindDoctorTest extends AppTestBase {

    @Test
    public void overviewShowsCountsAndADepartmentCellOpensIt() {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.txtFindDocotor);
        // The overview is started from the Intent the home screen fired. Waiting on the disease
        // count keeps the hospital count and department rows from being read before the load has
        // landed.
        FindDocotorActivity find = start(FindDocotorActivity.class, nextStarted(home));
        waitUntil(() -> text(find, R.id.txtDiseaseNum).equals("15"));
        assertEquals("3", text(find, R.id.txtHospitalNum));
        ListView rows = find.findViewById(R.id.lvDepart);
        assertEquals(3, rows.getAdapter().getCount());
        View surgery = row(rows, 1);
        assertEquals("外科", text(surgery, R.id.txtDepartName));
        assertEquals("1", text(surgery, R.id.txtDocotorNum));
        // The tap goes to the grid inside the row, not to the outer list, so position 1 counts
        // within that group's own departments.
        tap(surgery.findViewById(R.id.gvDepartList), 1);
        Intent next = nextStarted(find);
        assertEquals(FindDocotorByDiseaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("pctid"));
        assertEquals("22", next.getStringExtra("ctid"));
    }

    @Test
    public void aDepartmentOfALaterGroupShowsItsDiseasesAndTheirDoctorsFilter() {
        FindDocotorByDiseaseActivity find = start(FindDocotorByDiseaseActivity.class);
        ListView diseases = find.findViewById(R.id.lvDisease);
        waitUntil(() -> diseases.getAdapter().getCount() == 3); // 内科 › 呼吸内科, opened first
        // The expandable list numbers group headers and the children of open groups in one flat
        // sequence. With the first group open on its three departments, positions 0 to 3 are used,
        // 4 is the second group's header and 5 the third's. Once that group opens, its children
        // follow at 6 and 7.
        AdapterView<?> groups = find.findViewById(R.id.elvCategory);
        tap(groups, 5); // 儿科 (内科 is open with its 3 departments)
        tap(groups, 7); // 儿科 › 新生儿科
        assertEquals("新生儿黄疸", text(row(diseases, 0), R.id.txtDisease));
        tap(diseases, 0);
        // The doctor list is started by hand from the Intent the disease screen fired, so its
        // title can only come from what that Intent carried.
        DocotorListActivity list = start(DocotorListActivity.class, nextStarted(find));
        assertEquals("新生儿黄疸", text(list, R.id.txtTitle));
        ListView doctors = list.findViewById(R.id.lvDocotor);
        waitUntil(() -> doctors.getAdapter().getCount() == 1);
        assertEquals("刘洋", text(row(doctors, 0), R.id.txtName));
        // Choosing a level refetches asynchronously, so the emptied list is waited for before the
        // empty view's visibility is checked.
        click(list, R.id.txtHospitalLevel);
        tap(list.findViewById(R.id.lvLevel), 1); // 三级乙等: his hospital is 三级甲等
        waitUntil(() -> doctors.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void hospitalsByCityAndAHospitalsDepartmentLeadToItsDoctors() {
        HospitalListActivity hospitals = start(HospitalListActivity.class);
        ListView list = hospitals.findViewById(R.id.lvHospital);
        // Before any area is chosen, all three hospitals are listed; picking a city narrows the
        // list to that city's two.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        click(hospitals, R.id.txtArea);
        ListView provinces = hospitals.findViewById(R.id.lvProvince), cities = hospitals.findViewById(R.id.lvCity);
        assertEquals("北京", text(row(provinces, 0), R.id.txtName));
        // Tapping a province refills the city list, which is why the first city can be read before
        // the city tap.
        tap(provinces, 2);
        assertEquals("广州", text(row(cities, 0), R.id.txtName));
        tap(cities, 0);
        assertEquals("广州", text(hospitals, R.id.txtArea));
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("省中医院", text(row(list, 1), R.id.txtName));
        tap(list, 1);
        HospitalDetailActivity detail = start(HospitalDetailActivity.class, nextStarted(hospitals));
        ListView departs = detail.findViewById(R.id.lvDepart);
        // The hospital detail loads its departments asynchronously, so the wait comes before the
        // address and department rows are read.
        waitUntil(() -> departs.getAdapter().getCount() == 2);
        assertEquals("地址：广州市天河区天河路88号", text(detail, R.id.txtAddress));
        tap(row(departs, 0).findViewById(R.id.gvDepartList), 1); // 内科 › 消化内科
        // Replies is made before the department screen starts so that its levels_and_titles answer
        // is caught. That answer is awaited before the disease tap, ahead of the level and title
        // counts checked on the doctor list.
        Replies replies = new Replies();
        HospitalDepartActivity depart = start(HospitalDepartActivity.class, nextStarted(detail));
        ListView kinds = depart.findViewById(R.id.lvDisease);
        assertEquals("胃炎", text(row(kinds, 0), R.id.txtDisease));
        replies.await("levels_and_titles");
        tap(kinds, 0);
        DocotorListActivity doctorList = start(DocotorListActivity.class, nextStarted(depart));
        assertEquals("胃炎", text(doctorList, R.id.txtTitle));
        ListView doctors = doctorList.findViewById(R.id.lvDocotor);
        waitUntil(() -> doctors.getAdapter().getCount() == 1);
        assertEquals("王芳", text(row(doctors, 0), R.id.txtName));
        assertEquals(3, ((ListView) doctorList.findViewById(R.id.lvLevel)).getAdapter().getCount()); // 医院等级
        assertEquals(3, ((ListView) doctorList.findViewById(R.id.lvTitle)).getAdapter().getCount()); // 医生职称
    }

}
