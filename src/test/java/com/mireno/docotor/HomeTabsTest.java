/*
 * Exercises the pages of the home screen: the home tab's banners, categories and consultations,
 * the knowledge web page and its back key, the Mine tab's balance, profile and unread badge, the
 * push-token upload and the search screen reached from the home tab. The helpers fragment and page
 * look a tab up by its class among the support fragment manager's fragments, so no tab has to be
 * selected first. Tests that need an account call logIn before HomeActivity starts, so its pages
 * load with a session.
 */
package com.mireno.docotor;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.ui.ConsultDetailActivity;
import com.mireno.docotor.ui.FindDocotorByDiseaseActivity;
import com.mireno.docotor.ui.HomeActivity;
import com.mireno.docotor.ui.HomeFragment;
import com.mireno.docotor.ui.KnowleageFragment;
import com.mireno.docotor.ui.MessageActivity;
import com.mireno.docotor.ui.MineFragment;
import com.mireno.docotor.ui.SearchActivity;
import com.mireno.docotor.util.InterfaceManager;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabsTest extends AppTestBase {

    /** The home tab page of that type (all four pages are kept alive). */
    private static Fragment fragment(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // A missing page fails here by its class name rather than as a null view further on.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The root view of that home tab page. */
    private static View page(HomeActivity home, Class<? extends Fragment> type) {
        return fragment(home, type).getView();
    }

    @Test
    public void homeTabShowsBannersCategoriesAndConsultationsAndACategoryOpensItsDoctors() {
        HomeActivity home = start(HomeActivity.class);
        View page = page(home, HomeFragment.class);
        ViewPager banners = page.findViewById(R.id.vpBanner);
        GridView categories = page.findViewById(R.id.gvCategory);
        LinearLayout consults = page.findViewById(R.id.layoutConsult);
        // All three conditions are awaited together because the page fills them asynchronously.
        // The consultations sit in a plain LinearLayout, so a child count, rather than an adapter
        // count, shows that they have arrived.
        waitUntil(() -> banners.getAdapter().getCount() == 3 && categories.getCount() == 4 && consults.getChildCount() > 0);
        // The first cell is built straight from the adapter, which works whether or not the grid
        // has laid it out yet.
        assertEquals("内科", text(categories.getAdapter().getView(0, null, categories), R.id.txtTitle));
        assertEquals("图文问诊", text(consults.getChildAt(0), R.id.txtType));

        tap(categories, 0);
        Intent next = nextStarted(home);
        assertEquals(FindDocotorByDiseaseActivity.class.getName(), started(next));
        // The first category passes its id, 1, as pctid to the by-disease finder.
        assertEquals("1", next.getStringExtra("pctid"));
    }

    @Test
    public void knowledgeTabLoadsTheKnowUrlOfTheHomeData() {
        HomeActivity home = start(HomeActivity.class);
        WebView web = page(home, KnowleageFragment.class).findViewById(R.id.webview);
        // The expected URL is the interface address with the k-list route appended. The wait ends
        // only once the web view has loaded exactly that URL.
        String url = InterfaceManager.INTERFACE_ADDRESS + "wechat/#/k-list";
        waitUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        ShadowWebView pages = shadowOf(web);
        for (String page : new String[] {url, InterfaceManager.KNOWLEDGE_DETAIL_URL + "1", InterfaceManager.KNOWLEDGE_DETAIL_URL + "2"}) {
            pages.pushEntryToHistory(page); // the list, then two articles opened one from another
        }
        View.OnKeyListener keys = (View.OnKeyListener) fragment(home, KnowleageFragment.class); // what the web view hands its keys to
        // Both the down and the up event of one back press are sent, so a handler that reacts to
        // only one of them still sees the press. A single goBack against the three-entry history
        // shows that the press moved back by one page.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertEquals(1, pages.getGoBackInvocations()); // one press, one page back
    }

    @Test
    public void mineTabShowsTheServedProfileAndStoresThePayPasswordFlag() {
        logIn();
        // what a session from an earlier start would show until Api/User/info answers
        TXShareFileUtil.getInstance().putLong("createtime", 0);
        TXShareFileUtil.getInstance().putString("surplus_money", "0.00");
        View mine = page(start(HomeActivity.class), MineFragment.class);
        // SimpleDateFormat works in the default time zone, so the expected text is built at run
        // time the same way instead of being written out.
        String date = "注册时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1704067200000L));
        // Because createtime 0 and a balance of 0.00 were seeded first, these texts can only match
        // once the profile answer has replaced them.
        waitUntil(() -> text(mine, R.id.txtSurplus).equals("￥900.00") && text(mine, R.id.txtDate).equals(date));
        assertEquals("演示用户", text(mine, R.id.txtRemark));
        // The flag is awaited on its own because it lands in storage rather than on screen.
        waitUntil(() -> TXShareFileUtil.getInstance().getBoolean("is_pay_pwd_set", false));
    }

    /**
     * SplashActivity registers the push service; HomeActivity then hands the issued token to the stand-in. Neither the
     * app nor the stand-in shows a stored push id, so the stand-in's acceptance (a signed request with a live token) is asserted.
     */
    @Test
    public void homeUploadsThePushTokenOnceLoggedIn() {
        XGPushManager.registerPush(RuntimeEnvironment.getApplication(), null);
        logIn();
        // Replies is made before HomeActivity starts so the push_id answer is caught. A code of 1
        // is the acceptance this test checks.
        Replies replies = new Replies();
        start(HomeActivity.class);
        assertEquals(1, replies.await("push_id").optInt("code"));
    }

    @Test
    public void unreadBadgeOpensMessagesAndReadingOneClearsIt() {
        logIn();
        // The activity is built through a controller instead of start so that it can later be
        // paused and resumed.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView badge = page(controller.get(), MineFragment.class).findViewById(R.id.txtCount);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        click(badge);
        MessageActivity messages = start(MessageActivity.class, nextStarted(controller.get()));
        ListView list = messages.findViewById(R.id.lvMessage);
        waitUntil(() -> list.getCount() == 3); // 系统消息, then the newest first
        Replies replies = new Replies();
        // Position 1 is the first message under the 系统消息 row. It opens the consultation detail
        // with its oiid, and message_detail is awaited before the home screen resumes, so the
        // count it reloads comes after the message was opened.
        tap(list, 1);
        Intent detail = nextStarted(messages);
        assertEquals(ConsultDetailActivity.class.getName(), started(detail));
        assertEquals("3", detail.getStringExtra("oiid"));
        replies.await("message_detail");

        controller.pause().resume(); // back on the home screen, whose home data carries messageNum
        waitUntil(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void searchNeedsAKeywordThenFillsTheThreeTabsAndOpensAnArticle() {
        logIn();
        HomeActivity home = start(HomeActivity.class);
        click(page(home, HomeFragment.class).findViewById(R.id.txtSearch));
        SearchActivity search = start(SearchActivity.class, nextStarted(home));
        EditText keyword = search.findViewById(R.id.edtSearch);
        // With the box empty the search action only toasts. The same editor action, once text is
        // set, runs the search.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请先输入关键字");
        keyword.setText("儿");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView doctors = search.findViewById(R.id.lvDocotor);
        ListView hospitals = search.findViewById(R.id.lvHospital);
        ListView knowledge = search.findViewById(R.id.lvKnowledge);
        waitUntil(() -> doctors.getCount() == 2 && hospitals.getCount() == 1 && knowledge.getCount() == 1);
        assertEquals("北京儿童医院", text(hospitals.getAdapter().getView(0, null, hospitals), R.id.txtName));
        View doctor = doctors.getAdapter().getView(0, null, doctors); // 陈静: both buttons show their whole price
        // The row is measured at the list's width and laid out by hand because a TextView that was
        // never laid out reports 0 lines. After layout, one line per button shows that neither
        // price wraps.
        doctor.measure(View.MeasureSpec.makeMeasureSpec(doctors.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        doctor.layout(0, 0, doctor.getMeasuredWidth(), doctor.getMeasuredHeight());
        assertEquals("图文问诊(35.00元)", text(doctor, R.id.txtImageAsk));
        assertEquals(1, ((TextView) doctor.findViewById(R.id.txtImageAsk)).getLineCount());
        assertEquals(1, ((TextView) doctor.findViewById(R.id.txtPhoneAsk)).getLineCount());

        tap(knowledge, 0);
        // The single knowledge hit opens the detail URL with its id, 3, appended, handed over as
        // webview_url.
        assertEquals(InterfaceManager.KNOWLEDGE_DETAIL_URL + "3", nextStarted(search).getStringExtra("webview_url"));
    }
}
