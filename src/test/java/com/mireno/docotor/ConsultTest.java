/*
 * Tests the consultation screens and the patient list on a logged-in demo account against the
 * local backend. Order 3 starts unpaid in the backend's data, so follow-up and appraisal are first
 * refused. setPaid then changes that order in the backend's loaded data, and the same tap
 * succeeds. Where a child screen returns to a list, the parent's controller is paused before the
 * child starts and resumed afterwards, and the test waits for the list to show the change.
 * Expected dates go through day, which formats in the JVM's default time zone.
 */
package com.mireno.docotor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.mireno.docotor.ui.AddPatientActivity;
import com.mireno.docotor.ui.AppraiseActivity;
import com.mireno.docotor.ui.CommentActivity;
import com.mireno.docotor.ui.ConsultAskActivity;
import com.mireno.docotor.ui.ConsultDetailActivity;
import com.mireno.docotor.ui.EditActivity;
import com.mireno.docotor.ui.HomeActivity;
import com.mireno.docotor.ui.ImageConsultActivity;
import com.mireno.docotor.ui.PatientDetailActivity;
import com.mireno.docotor.ui.PatientManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Consultation detail and follow-up, the read-only view, appraising, patients. */
public class ConsultTest extends AppTestBase {

    /** Opens the demo account's consultation of order 3 (doctor 王芳), unpaid in the data file, once it has loaded. */
    private static ActivityController<ConsultDetailActivity> openConsultation() {
        // The controller is returned rather than the activity so a caller can pause and resume the
        // screen around a child screen.
        ActivityController<ConsultDetailActivity> screen = Robolectric.buildActivity(ConsultDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsultDetailActivity.class).putExtra("oiid", "3")).setup();
        // The price text is only filled in once the detail reply has been bound, so matching it
        // means the screen has loaded.
        waitUntil(() -> text(screen.get(), R.id.txtPrice).equals("30元/2次"));
        return screen;
    }

    @Test
    public void consultationDetailTakesAFollowUpOnceItsOrderIsPaid() throws Exception {
        logIn();
        ActivityController<ConsultDetailActivity> screen = openConsultation();
        ConsultDetailActivity detail = screen.get();
        ListView answers = detail.findViewById(R.id.lvAnwser);
        assertEquals("王小明", text(detail, R.id.txtPatientName));
        assertEquals("有过敏史 患病时间：" + day(1716480000), text(detail, R.id.txtPatientDesc));
        // Opens the follow-up screen; pausing the detail next lets the later resume stand for the
        // return to it.
        click(detail, R.id.txtConsult);
        screen.pause();
        ConsultAskActivity ask = start(ConsultAskActivity.class, nextStarted(detail));
        // An empty follow-up is refused before anything is sent.
        click(ask, R.id.txtSubmit);
        waitForToast("请输入追问内容");
        type(ask, R.id.edtConsult, "吃药后还是反酸，需要复查吗？");
        click(ask, R.id.txtSubmit);
        waitForToast("订单未支付");
        // Marks order 3 paid with status 1, after which the same submit is accepted.
        setPaid(3, 1);
        click(ask, R.id.txtSubmit);
        waitForToast("提交成功");
        screen.resume();
        // After resume the answer list holds the one follow-up just sent.
        waitUntil(() -> answers.getAdapter().getCount() == 1);
        assertEquals("患者追问", text(row(answers, 0), R.id.txtName));
        assertEquals("吃药后还是反酸，需要复查吗？", text(row(answers, 0), R.id.txtContent));
    }

    @Test
    public void homeOpensTheUsersOwnConsultationInDetailAndOthersReadOnlyWithTheirRealDate() {
        logIn();
        HomeActivity home = start(HomeActivity.class);
        LinearLayout consultations = home.findViewById(R.id.layoutConsult);
        // The home screen shows three consultations: the demo account's own and other patients'.
        waitUntil(() -> consultations.getChildCount() == 3);
        click(consultations.getChildAt(0)); // the demo account's newest
        Intent own = nextStarted(home);
        assertEquals(ConsultDetailActivity.class.getName(), started(own));
        // The account's own consultation opens the detail screen with the order id as a string
        // extra.
        assertEquals("3", own.getStringExtra("oiid"));
        click(consultations.getChildAt(2)); // another patient's
        ImageConsultActivity view = start(ImageConsultActivity.class, nextStarted(home));
        waitUntil(() -> text(view, R.id.txtAsk).equals("孩子反复咳嗽怎么办"));
        assertEquals(day(1715760100), text(view, R.id.txtAskTime));
        assertEquals("有过敏史 患病时间：" + day(1714500000), text(view, R.id.txtPatientDesc));
        // Another patient's question shows the name masked.
        assertEquals("患者李**的提问", text(view, R.id.txtPatientAsk));
    }

    @Test
    public void appraisingAFinishedConsultationListsItInMyAppraisals() throws Exception {
        logIn();
        ConsultDetailActivity detail = openConsultation().get();
        click(detail, R.id.txtComment);
        CommentActivity comment = start(CommentActivity.class, nextStarted(detail));
        ((RatingBar) comment.findViewById(R.id.rbScore)).setRating(4);
        type(comment, R.id.edtComment, "回复及时，建议很实用。");
        click(comment, R.id.txtSubmit);
        // The appraisal is refused while order 3 is unpaid; status 3 then marks it finished.
        waitForToast("评价失败");
        setPaid(3, 3);
        click(comment, R.id.txtSubmit);
        waitForToast("评价成功");
        AppraiseActivity mine = start(AppraiseActivity.class);
        ListView list = mine.findViewById(R.id.lvAppraise);
        // My appraisals lists the single appraisal under the doctor's name.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("王芳", text(row(list, 0), R.id.txtName));
        assertEquals("回复及时，建议很实用。", text(row(list, 0), R.id.txtEvaluate));
    }

    @Test
    public void patientsAreAddedEditedAndDeleted() {
        logIn();
        ActivityController<PatientManagerActivity> screen = Robolectric.buildActivity(PatientManagerActivity.class).setup();
        PatientManagerActivity manager = screen.get();
        ListView list = manager.findViewById(R.id.lvPatient);
        // The demo account starts with one patient.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        click(manager, R.id.txtAdd);
        screen.pause();
        AddPatientActivity add = start(AddPatientActivity.class, nextStarted(manager));
        click(add, R.id.txtSave);
        waitForToast("患者信息不能为空");
        click(add, R.id.layoutName);
        Intent askName = nextStarted(add);
        EditActivity edit = start(EditActivity.class, askName);
        click(edit, R.id.txtConfirm);
        waitForToast("输入不能为空");
        type(edit, R.id.edtName, "李四");
        click(edit, R.id.txtConfirm);
        // Passes EditActivity's result code and intent back to the add screen through
        // receiveResult, as returning to it would.
        shadowOf(add).receiveResult(askName, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Item 0 of the sex list is the value asserted below for the new row.
        pickFromList(add, R.id.layoutSex, 0);
        click(add, R.id.layoutBirthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the detail screen later shows
        // 2015-3-8.
        date.updateDate(2015, 2, 8);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(add, R.id.txtSave);
        waitForToast("添加成功");
        screen.resume();
        // The reload after resume is asynchronous, so both the count and the new row's name are
        // awaited.
        waitUntil(() -> list.getAdapter().getCount() == 2 && text(row(list, 1), R.id.txtName).equals("李四"));
        assertEquals("女", text(row(list, 1), R.id.txtSex));

        PatientDetailActivity detail = openPatient(screen, 1);
        assertEquals("2015-3-8", text(detail, R.id.txtBirthday));
        // Item 1 switches the sex; the list shows it once the manager resumes.
        pickFromList(detail, R.id.layoutSex, 1);
        click(detail, R.id.txtConfirm);
        waitForToast("修改成功");
        screen.resume();
        waitUntil(() -> text(row(list, 1), R.id.txtSex).equals("男"));

        // The delete is done from a freshly opened detail of the same row.
        click(openPatient(screen, 1), R.id.txtDelete);
        waitForToast("删除成功");
        screen.resume();
        waitUntil(() -> list.getAdapter().getCount() == 1);
    }

    /** The day of a time in seconds, as the consultation screens show it. */
    private static String day(long seconds) {
        // Seconds are scaled to milliseconds for Date and formatted as year-month-day.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
    }

    private static PatientDetailActivity openPatient(ActivityController<PatientManagerActivity> screen, int position) {
        ListView list = screen.get().findViewById(R.id.lvPatient);
        // The position also serves as the row id; the manager is paused so the caller's later
        // resume stands for the return from the detail screen.
        list.performItemClick(row(list, position), position, position);
        screen.pause();
        return start(PatientDetailActivity.class, nextStarted(screen.get()));
    }

}
