/*
 * Tests the doctor screens on the demo account against the local backend: a doctor's detail and
 * follow toggle, the lists it opens, my follows, the my-doctors tab, binding a patient by scanning
 * a QR code, and the login gate when logged out. Screens are reached either by starting them
 * directly with an intent built as the app would, or by taking the intent a tap queued with
 * nextStarted. List sizes are read through count, which gives -1 until a list has an adapter, so
 * waits on a size hold until the list has loaded.
 */
package com.mireno.docotor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mireno.docotor.ui.AttentionActivity;
import com.mireno.docotor.ui.ConsultListActivity;
import com.mireno.docotor.ui.DocotorAppraiseActivity;
import com.mireno.docotor.ui.DocotorDetailActivity;
import com.mireno.docotor.ui.FindDocotorActivity;
import com.mireno.docotor.ui.HomeActivity;
import com.mireno.docotor.ui.LoginActivity;
import com.mireno.docotor.ui.QrcodeScanActivity;
import com.mireno.docotor.ui.SelectPatientActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctor detail and follow, my follows, my doctors, QR binding, and the login gate. */
public class DoctorTest extends AppTestBase {

    @Test
    public void detailShowsTheDoctorFollowTogglesAndMoreOpensTheLists() {
        logIn();
        // Doctor 1 is followed by the demo account in the backend's data.
        DocotorDetailActivity detail = start(DocotorDetailActivity.class, doctor("1"));
        waitUntil(() -> text(detail, R.id.txtName).equals("张明"));
        assertEquals("好评率：98", text(detail, R.id.txtScore));
        assertEquals("普通图文：50元/3次； 电话咨询：80元/次； ", text(detail, R.id.txtPrice));
        assertEquals("张医生电话里讲解很细致。", text(row(detail.findViewById(R.id.lvAppraise), 0), R.id.txtEvaluate));
        // The detail shows two of the doctor's consultations.
        assertEquals(2, count(detail, R.id.lvConsult));
        assertEquals("取消关注", text(detail, R.id.txtAttention)); // the demo account follows him
        // Each tap flips the follow on the backend; the label is awaited because it changes only
        // after the reply.
        click(detail, R.id.txtAttention);
        waitUntil(() -> text(detail, R.id.txtAttention).equals("关注"));
        click(detail, R.id.txtAttention);
        waitUntil(() -> text(detail, R.id.txtAttention).equals("取消关注"));
        // The more links open the full appraisal and consultation lists for the same doctor, while
        // the detail stays open.
        click(detail, R.id.txtAppraiseMore);
        DocotorAppraiseActivity appraises = start(DocotorAppraiseActivity.class, nextStarted(detail));
        waitUntil(() -> count(appraises, R.id.lvAppraise) == 1);
        click(detail, R.id.txtConsultMore);
        ConsultListActivity consults = start(ConsultListActivity.class, nextStarted(detail));
        waitUntil(() -> count(consults, R.id.lvConsult) == 2);
        assertEquals("咳嗽一周，夜间加重", text(row(consults.findViewById(R.id.lvConsult), 0), R.id.txtTitle));

        // Registered before the screen starts so the detail reply for a doctor the backend no
        // longer serves can be awaited, since the screen shows nothing to wait on.
        Replies replies = new Replies();
        DocotorDetailActivity gone = start(DocotorDetailActivity.class, doctor("99")); // no longer served
        replies.await("docotor_detail");
        click(gone, R.id.txtAttention); // nothing to follow
        click(gone, R.id.txtConsultMore);
        // The consultation list still gets the requested id even though the detail loaded nothing.
        assertEquals("99", nextStarted(gone).getStringExtra("did"));
    }

    @Test
    public void myFollowsShowTheDoctorAndCancelReloadsTheList() {
        logIn();
        AttentionActivity follows = start(AttentionActivity.class);
        waitUntil(() -> count(follows, R.id.lvAttention) == 1);
        View row = row(follows.findViewById(R.id.lvAttention), 0);
        assertEquals("张明", text(row, R.id.txtName));
        // Cancelling on the row reloads the list, which empties and shows the empty view.
        click(row.findViewById(R.id.txtCancel));
        waitUntil(() -> count(follows, R.id.lvAttention) == 0);
        assertEquals(View.VISIBLE, follows.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void myDoctorsTabListsTheDoctorsConsulted() {
        logIn();
        HomeActivity home = start(HomeActivity.class);
        // What a tap on the tab does (Robolectric's TabHost keeps the tab views out of the TabWidget).
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The tab's list loads two doctors, the newest consulted first.
        waitUntil(() -> count(home, R.id.lvDocotor) == 2);
        View latest = row(home.findViewById(R.id.lvDocotor), 0);
        assertEquals("王芳", text(latest, R.id.txtName));
        assertEquals("患者：王小明", text(latest, R.id.txtPatient));
    }

    @Test
    public void scanningADoctorsCodeBindsThePickedPatient() throws Exception {
        logIn();
        // The scanner reads its camera frame from the PNG whose path is in this system property;
        // this first code carries id rather than code and is refused.
        System.setProperty("qrcode.camera.image", qrPng("https://clinic.example/doctor?id=2"));
        QrcodeScanActivity scan = start(QrcodeScanActivity.class);
        // Idling 500 ms of looper time lets one frame be decoded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // one camera frame
        assertEquals("请使用医言语格式二维码", ShadowToast.getTextOfLatestToast());
        System.setProperty("qrcode.camera.image", qrPng("https://clinic.example/doctor?code=2"));
        // Registered before the valid frames so the number of binding requests can be counted.
        Replies replies = new Replies();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // two frames of the same code
        // Once the scanner finishes it has queued the next screen; the property is cleared after
        // that.
        waitUntil(scan::isFinishing);
        System.clearProperty("qrcode.camera.image");
        Intent next = nextStarted(scan);
        // The doctor id is the value after code= in the scanned text, here 2.
        assertEquals("2", next.getStringExtra("docotorId"));
        SelectPatientActivity select = start(SelectPatientActivity.class, next);
        waitUntil(() -> count(select, R.id.lvPatient) == 1);
        assertEquals("李华", text(select, R.id.txtName));
        click(select, R.id.txtSave);
        // Saving with no patient picked is refused at once, so the toast is read without waiting.
        assertEquals("请先选择病人", ShadowToast.getTextOfLatestToast());
        tap(select.findViewById(R.id.lvPatient), 0);
        click(select, R.id.txtSave);
        waitForToast("添加成功");
        // A successful binding closes the picker.
        assertTrue(select.isFinishing());
        assertEquals(1, replies.count("select_patient")); // the code was sent once
    }

    @Test
    public void loggedOutTapsOnFollowAndSearchOpenLogin() {
        // There is no logIn here, and setUpHost cleared the preferences, so the account is logged
        // out.
        DocotorDetailActivity detail = start(DocotorDetailActivity.class, doctor("1"));
        waitUntil(() -> text(detail, R.id.txtName).equals("张明"));
        click(detail, R.id.txtAttention);
        // Following needs an account, so the tap opens the login screen instead.
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        FindDocotorActivity find = start(FindDocotorActivity.class);
        click(find, R.id.txtSearch);
        assertEquals(LoginActivity.class.getName(), nextStarted(find).getComponent().getClassName());
    }

    /** As DocotorListActivity opens a doctor. */
    private static Intent doctor(String did) {
        return new Intent(RuntimeEnvironment.getApplication(), DocotorDetailActivity.class).putExtra("did", did);
    }

    private static int count(Activity activity, int listId) {
        AdapterView<?> list = activity.findViewById(listId);
        // -1 marks a list without an adapter yet, so a wait for a count of 0 does not pass before
        // the list has loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** A picture of the QR code holding text, drawn as a doctor's printed code would be, saved as PNG. */
    private static String qrPng(String text) throws Exception {
        // Each module of the 240 by 240 matrix becomes one pixel, black when set and white
        // otherwise.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Written to a temp file removed when the JVM exits; PNG is lossless, so the quality
        // argument has no effect.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
