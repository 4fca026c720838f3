/*
 * Runs the settings screens of a logged-in user: logging out, feedback, sharing from About Us when
 * QQ and Weibo cannot complete, editing nickname, sex and avatar in the personal info, and setting
 * a pay password after the captcha and SMS checks. settings logs in and starts SettingActivity.
 * The tests chain screens by taking each started Intent, and where a screen answers with a result,
 * they pass it back through receiveResult.
 */
package com.mireno.docotor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.ui.AboutUsActivity;
import com.mireno.docotor.ui.EditActivity;
import com.mireno.docotor.ui.FeedbackActivity;
import com.mireno.docotor.ui.LoginActivity;
import com.mireno.docotor.ui.PayPwdActivity;
import com.mireno.docotor.ui.SettingActivity;
import com.mireno.docotor.ui.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /** Mine → imgSetting, as the logged-in user reaches it. */
    private SettingActivity settings() {
        logIn();
        return start(SettingActivity.class);
    }

    /** Waits for a toast shown after this call (the screens reuse texts such as 修改成功). */
    private static void waitForNewToast(String message) {
        ShadowToast.reset();
        waitForToast(message);
    }

    @Test
    public void logOutClearsTheAccountAndOpensLogin() {
        SettingActivity setting = settings();
        // The stored phone and token are read right after the click, with no wait, so clearing
        // them happens within the click itself.
        click(setting, R.id.txtLoginOut);
        assertEquals("", TXShareFileUtil.getInstance().getString("phone", ""));
        assertEquals("", TXShareFileUtil.getInstance().getString("token", ""));
        assertEquals(LoginActivity.class.getName(), started(nextStarted(setting)));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void feedbackNeedsTextThenIsSent() {
        SettingActivity setting = settings();
        click(setting, R.id.txtFeedback);
        FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted(setting));
        click(feedback, R.id.txtConfirm);
        waitForToast("反馈内容不能为空");
        type(feedback, R.id.edtFeedback, "希望增加夜间问诊");
        // The counter shows the typed length over 200; the eight characters of the text give
        // 8/200.
        assertEquals("8/200", text(feedback, R.id.txtFeedback));
        click(feedback, R.id.txtConfirm);
        waitForToast("反馈成功");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutUsSharesFailWithoutQQOrWeibo() {
        SettingActivity setting = settings();
        click(setting, R.id.txtAboutUs);
        // A controller is kept so the Weibo result can later be delivered as a new Intent to the
        // same activity.
        ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class, nextStarted(setting)).setup();
        AboutUsActivity about = controller.get();

        click(about, R.id.imgShare);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtQQ));
        waitForToast("分享失败");

        // Cleared so the second 分享失败 cannot be met by the first one.
        ShadowToast.reset();
        click(about, R.id.imgShare);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtWeibo));
        controller.newIntent(nextStarted(about)); // the Weibo result comes back into the sharing screen
        waitForToast("分享失败");
    }

    @Test
    public void personalInfoChangesAvatarNicknameAndSex() throws Exception {
        logIn();
        UserInfoActivity info = start(UserInfoActivity.class);
        assertEquals("男", text(info, R.id.txtSex));

        click(info, R.id.layoutNickname);
        Intent editing = nextStarted(info);
        EditActivity edit = start(EditActivity.class, editing);
        // An empty nickname is refused with a toast before anything is saved.
        type(edit, R.id.edtName, "");
        click(edit, R.id.txtConfirm);
        waitForToast("输入不能为空");
        type(edit, R.id.edtName, "小王");
        click(edit, R.id.txtConfirm);
        // The edit screen's result code and Intent are passed back to the info screen by hand, as
        // finishing it would.
        shadowOf(info).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil(() -> text(info, R.id.txtNickname).equals("小王"));
        assertEquals("小王", TXShareFileUtil.getInstance().getString("nickname", ""));

        // Position 0 of the sex list is the one that shows 女 and stores 1.
        pickFromList(info, R.id.layoutSex, 0);
        waitForNewToast("修改成功");
        assertEquals("女", text(info, R.id.txtSex));
        assertEquals(1, TXShareFileUtil.getInstance().getInt("sex", 0));

        takeAvatar(info, new byte[0]); // an empty crop: the stand-in refuses it
        waitForNewToast("修改失败");
        // The latest dialog must not be left showing after the failed upload.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        byte[] photo = jpeg();
        takeAvatar(info, photo);
        waitForNewToast("修改成功");
        String head = TXShareFileUtil.getInstance().getString("head", "");
        // The stored head is a URL; reading it back byte for byte shows that the exact JPEG was
        // uploaded and is served.
        try (InputStream served = new URL(head).openStream()) {
            assertArrayEquals(photo, ByteStreams.toByteArray(served));
        }
    }

    private static void takeAvatar(UserInfoActivity info, byte[] photo) throws Exception {
        click(info, R.id.layoutAvatar);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtTakePhone));
        // The photo must exist at avatar.jpg under CACHE_DIR before the camera result arrives. The
        // crop Intent started next is then answered as well.
        Intent camera = nextStarted(info);
        Files.write(new File(Constants.CACHE_DIR, "avatar.jpg").toPath(), photo); // what the camera app writes
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(info).receiveResult(nextStarted(info), Activity.RESULT_OK, null); // the crop app's answer
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40×40 bitmap compressed at quality 90 gives real JPEG bytes to compare after the
        // upload.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void payPasswordIsCheckedThenSet() {
        SettingActivity setting = settings();
        click(setting, R.id.txtPayPwd);
        Replies replies = new Replies();
        PayPwdActivity pay = start(PayPwdActivity.class, nextStarted(setting));
        // Replies is made before the screen starts, so its session_id answer can be awaited before
        // the captcha is typed.
        replies.await("session_id");
        type(pay, R.id.edtImgCode, backend.lastCaptcha());
        click(pay, R.id.txtVerCode);
        waitForToast("发送成功，请注意查收验证码");
        type(pay, R.id.edtVerCode, backend.smsCode(PHONE));
        click(pay, R.id.txtNext);

        // After the codes pass, the password steps live in the fragment in frtContainer, and its
        // view is searched for the field and the button.
        View confirm = pay.getSupportFragmentManager().findFragmentById(R.id.frtContainer).getView();
        enter(confirm, "12345");
        waitForToast("密码必须是6位数字");
        typeInto(confirm, "135790"); // six digits move on by themselves
        assertEquals("再次输入支付密码", text(confirm, R.id.txtTip));
        // A differing second entry is refused and the first prompt comes back, so the next six
        // digits count as a new first entry.
        enter(confirm, "135791");
        waitForToast("两次输入不一致，请重新输入");
        typeInto(confirm, "135790"); // asked afresh: the first entry
        typeInto(confirm, "135790"); // and the same again: the two match
        enter(confirm, "135791"); // changed after the two matched: refused, asked again
        assertEquals("输入支付密码", text(confirm, R.id.txtTip));
        // A fresh first entry, then the same six digits confirmed, is what finally sets the
        // password.
        typeInto(confirm, "135790");
        enter(confirm, "135790");
        waitForToast("设置成功");
        assertTrue(TXShareFileUtil.getInstance().getBoolean("is_pay_pwd_set", false));
        assertTrue(pay.isFinishing());
    }

    /**
     * Only sets the text and clicks nothing, so any step that follows comes from the field's own
     * handling.
     */
    private static void typeInto(View confirm, String digits) {
        ((TextView) confirm.findViewById(R.id.edtPassword)).setText(digits);
    }

    /** Types into the pay password field, then taps 下一步 / 确认. */
    private static void enter(View confirm, String digits) {
        typeInto(confirm, digits);
        click(confirm.findViewById(R.id.txtOk));
    }
}
