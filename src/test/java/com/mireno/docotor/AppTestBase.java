package com.mireno.docotor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mireno.android.utils.TXHttpUtil;
import com.mireno.android.utils.TXImageUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.ui.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does before a screen runs: the backend stand-in on 127.0.0.1 (reached through the
 * interface.address setting, see pom.xml), the permissions a user grants, and the start-up work of
 * SplashActivity.run. Each test starts from the stand-in's data file and empty preferences.
 */
@RunWith(RobolectricTestRunner.class)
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
        TXImageUtil.getInstance().init(app, Constants.CACHE_DIR);
        TXHttpUtil.getInstance().setHttpClientHeadInfo(app);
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

    /** The screen the activity opened last, by class. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs the demo account in through LoginActivity, as a user does. */
    protected void logIn() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtPhone, PHONE);
        type(login, R.id.edtPassword, PASSWORD);
        click(login, R.id.txtLogin);
        waitUntil(() -> !TXShareFileUtil.getInstance().getString("token", "").isEmpty());
    }
}
