/*
 * Boots the app outside the test suite to look at its home screen: it starts the backend, grants
 * the permissions and runs SplashActivity from a launcher intent until it opens the next screen.
 * It then builds HomeActivity from that intent. After letting the home screen's requests settle,
 * it moves the tab indicators into the TabWidget, prints every visible text depth-first through
 * printTexts and draws the decor view into a PNG.
 */
package com.mireno.docotor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mireno.docotor.ui.HomeActivity;
import com.mireno.docotor.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (README: mvn -B test -Dtest=AppLauncher): the backend stand-in,
 * the permissions a user grants at SplashActivity's prompt, the launcher activity and its 1.5 s,
 * then the HomeActivity it opens. Prints that screen's visible texts and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer.start();
        // Granted before the splash starts so its permission prompt does not hold up the launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // Each pass runs 100 ms of main-looper time and sleeps 20 ms of real time so replies on
        // other threads can land; the loop ends once the splash has started the next activity.
        while (next == null) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // 200 passes of 10 ms looper time plus 10 ms of sleep give about 2 s for the home screen's
        // replies to arrive and bind.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Robolectric's TabHost shadow adds the tab indicators to the TabHost itself; Android puts
        // them in its TabWidget, as done here so the picture shows the tab bar.
        TabHost tabHost = (TabHost) home.findViewById(android.R.id.tabhost);
        // Child 0 stays in the TabHost; each further child is an indicator and moves into the
        // TabWidget with width 0 and weight 1, so the tabs share the bar equally.
        while (tabHost.getChildCount() > 1) {
            View tab = tabHost.getChildAt(1);
            tabHost.removeView(tab);
            tabHost.getTabWidget().addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        tabHost.getTabWidget().setStripEnabled(false);
        // Reselecting the current tab marks its moved indicator as selected.
        tabHost.getTabWidget().setCurrentTab(tabHost.getCurrentTab());
        // Lets the moved views lay out before the decor view's size is read for the bitmap.
        ShadowLooper.idleMainLooper();
        View root = home.getWindow().getDecorView();
        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no part on screen, is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Any TextView subclass with text, buttons included, is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
