/*
 * Covers the image consultation order from form to payment, and the My Orders list. The test walks
 * the ask form's checks in the order the form makes them, attaches a picture through the album
 * result, pays where WeChat pay cannot complete, and uses the all, unpaid and paid order tabs with
 * a detail and a cancel. openAskForm opens the form with a doctor id and waits for the patient
 * list. placeOrder fills that form completely without pictures, and orderList switches tabs and
 * finds the page's list. The default time zone is captured per test instance and restored after
 * each test, because one test sets UTC.
 */
package com.mireno.docotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mireno.android.view.HorizontalListView;
import com.mireno.docotor.ui.HomeActivity;
import com.mireno.docotor.ui.ImageAskActivity;
import com.mireno.docotor.ui.MineFragment;
import com.mireno.docotor.ui.MyOrderActivity;
import com.mireno.docotor.ui.OrderDetailActivity;
import com.mireno.docotor.ui.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing a consultation order, paying it without WeChat and my orders. */
public class OrderTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test, so this holds the zone from before that test
     * changed anything.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void askingWithAPicturePlacesTheOrderAndOpensPayment() throws Exception {
        logIn();
        ImageAskActivity ask = openAskForm();
        assertEquals("张明", text(ask, R.id.txtName));
        assertEquals("￥50.00", text(ask, R.id.txtMoney));
        // Each submit toasts the first missing field, so the fields are filled one by one in the
        // order the form checks them: patient, onset date, allergy answer, title, content.
        submit(ask, "请选择患者");
        tap(ask.findViewById(R.id.lvPatient), 0);
        submit(ask, "请选择患病时间");
        pickDate(ask, R.id.txtSelectTime);
        submit(ask, "请选择是否存在过敏史");
        pickFromList(ask, R.id.txtYesOrNo, 1);
        submit(ask, "请输入问诊标题");
        type(ask, R.id.edtConsultTitle, "头痛三天");
        submit(ask, "请输入问诊内容");
        type(ask, R.id.edtConsultSummary, "太阳穴胀痛，睡眠差。");
        // Choosing the album starts an image picker. Its result is delivered by hand with a real
        // 40×30 JPEG, written to the cache directory and listed under select_result.
        click(ask, R.id.layoutAdd);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtAlbum));
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "case.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(ask).receiveResult(nextStarted(ask), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(jpeg.getPath()))));
        // Waiting for a count of 2 ensures the picture is in the grid before the form is
        // submitted.
        waitUntil(() -> ((AdapterView<?>) ask.findViewById(R.id.gvImage)).getAdapter().getCount() == 2);
        click(ask, R.id.txtSubmit);
        // awaitStarted is used rather than nextStarted because the payment screen opens only after
        // the order answer arrives.
        Intent pay = awaitStarted(ask);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("4", pay.getStringExtra("orderid"));
        assertEquals("图文问诊", pay.getStringExtra("orderName"));
        assertEquals("50.00", pay.getStringExtra("orderMoney"));
        assertEquals("50元/3次", pay.getStringExtra("orderPrice"));
        // docotorName is stored as a CharSequence extra, so toString is needed before comparing.
        assertEquals("张明", pay.getCharSequenceExtra("docotorName").toString());
    }

    @Test
    public void payingWithoutWeChatLeavesTheOrderUnpaid() {
        logIn();
        Intent pay = placeOrder();
        PaymentActivity payment = start(PaymentActivity.class, pay);
        assertEquals("￥50.00", text(payment, R.id.txtOrderMoney));
        click(payment, R.id.txtPay);
        waitUntil(() -> text(payment, R.id.txtStatus).equals("支付未完成"));
        // The detail is started directly with the same orderid to show that the order itself
        // stayed unpaid, not just the payment screen's status.
        OrderDetailActivity detail = start(OrderDetailActivity.class,
                new Intent(payment, OrderDetailActivity.class).putExtra("orderid", pay.getStringExtra("orderid")));
        waitUntil(() -> text(detail, R.id.txtStatus).equals("待付款"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtGoPay).getVisibility());
    }

    @Test
    public void myOrdersShowTheDetailInTwentyFourHoursAndCancelAnUnpaidOne() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // order 3 was placed at 20:00 UTC
        logIn();
        // setPaid(3, 1) runs before the orders load, so the two orders split, one to the paid tab
        // and one to the unpaid tab.
        setPaid(3, 1);
        HomeActivity home = start(HomeActivity.class);
        Fragment mine = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        click(mine.getView().findViewById(R.id.txtOrder));
        MyOrderActivity orders = start(MyOrderActivity.class, nextStarted(home));
        // Tab 0 lists all orders, 1 the unpaid ones and 2 the paid ones. Each page fills only
        // after its tab is clicked, so each list is awaited on its own.
        ListView all = orderList(orders, 0);
        waitUntil(() -> all.getAdapter().getCount() == 2);
        ListView paidList = orderList(orders, 2);
        waitUntil(() -> paidList.getAdapter().getCount() == 1);
        tap(paidList, 0);
        OrderDetailActivity paid = start(OrderDetailActivity.class, nextStarted(orders));
        waitUntil(() -> text(paid, R.id.txtStatus).equals("已支付"));
        assertEquals("王芳", text(paid, R.id.txtName));
        assertEquals("YD202406220900003", text(paid, R.id.txtOrderNo));
        assertEquals("余额", text(paid, R.id.txtPayType));
        // This text only matches because the default zone was set to UTC at the start.
        assertEquals("2024-06-21 20:00:00", text(paid, R.id.txtCreateTime));
        ListView unpaid = orderList(orders, 1);
        waitUntil(() -> unpaid.getAdapter().getCount() == 1);
        tap(unpaid, 0);
        OrderDetailActivity detail = start(OrderDetailActivity.class, nextStarted(orders));
        waitUntil(() -> text(detail, R.id.txtStatus).equals("待付款"));
        assertEquals("张明", text(detail, R.id.txtName));
        click(detail, R.id.txtCancelOrder);
        waitForToast("取消成功");
        assertTrue(detail.isFinishing());
    }

    /** Fills the form as a user does, without pictures, and returns the payment screen's Intent. */
    private Intent placeOrder() {
        ImageAskActivity ask = openAskForm();
        tap(ask.findViewById(R.id.lvPatient), 0);
        pickDate(ask, R.id.txtSelectTime);
        // Position 0 of the allergy answers here, 1 in the first test; either passes the form's
        // check.
        pickFromList(ask, R.id.txtYesOrNo, 0);
        type(ask, R.id.edtConsultTitle, "咳嗽");
        type(ask, R.id.edtConsultSummary, "干咳两天");
        click(ask, R.id.txtSubmit);
        return awaitStarted(ask);
    }

    /** As DocotorDetailActivity's 图文问诊 starts it. */
    private ImageAskActivity openAskForm() {
        // The patients load asynchronously, and the wait keeps callers from tapping an empty list.
        ImageAskActivity ask = start(ImageAskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageAskActivity.class).putExtra("did", "1").putExtra("type", 1));
        HorizontalListView patients = ask.findViewById(R.id.lvPatient);
        waitUntil(() -> patients.getAdapter().getCount() > 0);
        return ask;
    }

    /**
     * Clicks submit and waits for the validation toast that names the missing field.
     */
    private static void submit(Activity form, String message) {
        click(form, R.id.txtSubmit);
        waitForToast(message);
    }

    private static void pickDate(Activity activity, int id) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from 0, so 4 is the fifth month. The positive button hands the
        // date to the form.
        dialog.updateDate(2024, 4, 1);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the tab in the strip and returns that page's order list. */
    private static ListView orderList(MyOrderActivity orders, int tab) {
        // The strip's first child holds the tab views, so its child at the given index is the tab
        // to click.
        click(((ViewGroup) ((ViewGroup) orders.findViewById(R.id.tab_strip)).getChildAt(0)).getChildAt(tab));
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, which finds
        // the page's fragment without going through the adapter.
        Fragment page = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        return page.getView().findViewById(R.id.lvOrder);
    }
}
