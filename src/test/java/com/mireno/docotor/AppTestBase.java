package com.mireno.docotor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXHttpUtil;
import com.mireno.android.utils.TXImageUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.ui.LoginActivity;
import com.mireno.docotor.util.CityParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does before a screen runs: the backend stand-in on 127.0.0.1 (reached through the
 * interface.address setting, see pom.xml), the permissions a user grants, and the start-up work of
 * SplashActivity.run. Pictures are decoded as on a device (native graphics). Each test starts from the stand-in's data file and empty preferences.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";

    protected BackendServer backend;

    @Before
    public void setUpHost() throws Exception {
        backend = BackendServer.start();
        backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // One bus per test that rethrows a handler's error, so a crashing screen fails its test.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, EventBus.builder().throwSubscriberException(true).logNoSubscriberMessages(false).build());
        TXShareFileUtil.getInstance().init(app);
        TXShareFileUtil.getInstance().clear();
        // Constants keeps the first test's storage folder; every test gets that one back.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.APP_DIR).getParentFile().toPath());
        TXImageUtil.getInstance().init(app, Constants.CACHE_DIR);
        TXHttpUtil.getInstance().setHttpClientHeadInfo(app);
        CityParser.getInstance().init(app);
        CityParser.getInstance().startParse();
    }

    /**
     * Sets an order of the data file paid from the balance (status 1 paid, 3 finished) in the stand-in's loaded
     * data, as a payment would: no payment completes here, and no route of the stand-in does this.
     */
    protected void setPaid(int orderid, int status) throws ReflectiveOperationException {
        Field db = BackendServer.class.getDeclaredField("db");
        db.setAccessible(true);
        JsonObject order = ((JsonObject) db.get(backend)).getAsJsonArray("orders").get(orderid - 1).getAsJsonObject();
        order.addProperty("status", status);
        order.addProperty("payfrom", "balance");
        order.addProperty("paytime", order.get("createtime").getAsLong() + 60);
    }

    /** The stand-in's replies as the app's bus delivers them, for replies a screen keeps to itself (a captcha session, a push id). */
    protected static final class Replies {
        private final List<TXNetworkEvent> events = new ArrayList<>();

        Replies() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(TXNetworkEvent event) {
            events.add(event);
        }

        int count(String tag) {
            return (int) events.stream().filter(e -> tag.equals(e.requestTag)).count();
        }

        JSONObject await(String tag) {
            waitUntil(() -> events.stream().anyMatch(e -> tag.equals(e.requestTag)));
            return (JSONObject) events.stream().filter(e -> tag.equals(e.requestTag)).reduce((a, b) -> b).get().response;
        }
    }

    /** Runs the main looper until the condition holds, as the replies come in from the stand-in. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls the list to its end and drags a finger up over its refresh layout, as a user loads more. */
    protected static void pullUpAtEnd(ListView list, View view) {
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y - 300, 0));
        ShadowLooper.idleMainLooper();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void waitForToast(String message) {
        waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen the activity opened last. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the screen the activity opens once the stand-in has answered. */
    protected static Intent awaitStarted(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted(activity);
    }

    protected static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row as a user does: the list's item click with that row. */
    protected static void tap(View list, int position) {
        AdapterView<?> view = (AdapterView<?>) list;
        view.performItemClick(row(view, position), position, view.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the control that opens a ListPickerDialog, then the item. */
    protected static void pickFromList(Activity activity, int id, int item) {
        click(activity, id);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    /** Logs the demo account in through LoginActivity, as a user does. */
    protected void logIn() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtPhone, PHONE);
        type(login, R.id.edtPassword, PASSWORD);
        click(login, R.id.txtLogin);
        waitUntil(() -> !TXShareFileUtil.getInstance().getString("token", "").isEmpty());
        nextStarted(login);
    }
}
