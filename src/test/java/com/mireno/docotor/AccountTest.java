/*
 * Drives the account screens against the local BackendServer: registration, the register form's
 * checks, login and password reset, each ending with a login or a stored-preference check. Every
 * test types into the real views and taps through click, which idles the main looper. It then
 * waits on toasts, reading the captcha and SMS code the backend issued so those checks pass.
 * Screens are chained by taking the intent an activity queued with nextStarted and building it
 * with start.
 */
package com.mireno.docotor;

import android.widget.RadioButton;

import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.ui.ForgetPwdActivity;
import com.mireno.docotor.ui.HomeActivity;
import com.mireno.docotor.ui.LoginActivity;
import com.mireno.docotor.ui.RegisterActivity;
import com.mireno.docotor.ui.UserInfoActivity;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    private static final String NEW_PHONE = "13700137000";

    /**
     * Fills both fields and taps login; the caller waits on the toast, since the reply arrives
     * asynchronously.
     */
    private static void logInWith(LoginActivity login, String phone, String password) {
        type(login, R.id.edtPhone, phone);
        type(login, R.id.edtPassword, password);
        click(login, R.id.txtLogin);
    }

    @Test
    public void registerThenPersonalInfoOpensAndTheSamePasswordLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txtRegister);
        // Registered before the register screen starts so its captcha reply, which the screen
        // keeps to itself, is caught; await then blocks until that session reply has come.
        Replies replies = new Replies();
        RegisterActivity register = start(RegisterActivity.class, nextStarted(login));
        replies.await("session_id");
        type(register, R.id.edtPhone, NEW_PHONE);
        // lastCaptcha is the code the backend issued for that session, so the image check passes
        // and the SMS send is accepted.
        type(register, R.id.edtImgCode, backend.lastCaptcha());
        click(register, R.id.txtVerCode);
        waitForToast("发送成功，请注意查收验证码");
        type(register, R.id.edtVerCode, backend.smsCode(NEW_PHONE));
        type(register, R.id.edtPassword, "pw7788");
        click(register, R.id.rbRegister); // agreeing; the tap also shows the terms page
        click(register, R.id.txtOk);
        waitForToast("注册成功");
        // A successful registration closes the register screen and stores createtime in seconds,
        // which the next assertion compares with now within 60 seconds.
        assertTrue(register.isFinishing());
        // the Mine tab's 注册时间
        assertEquals(System.currentTimeMillis() / 1000, TXShareFileUtil.getInstance().getLong("createtime", 0), 60);

        UserInfoActivity info = start(UserInfoActivity.class); // Mine → imgAvatar, now that the phone is stored
        // The expected nickname ends in 7000, the last four digits of NEW_PHONE; the sex field
        // still shows its unset prompt.
        assertEquals("用户7000", text(info, R.id.txtNickname));
        assertEquals("请选择", text(info, R.id.txtSex));

        // The login screen from the start of the test is still alive, so the new password is tried
        // on it.
        logInWith(login, NEW_PHONE, "pw7788");
        waitForToast("登录成功");
    }

    @Test
    public void registerFormChecksThenTheStandInsRefusals() {
        Replies replies = new Replies();
        RegisterActivity register = start(RegisterActivity.class);
        replies.await("session_id");
        // With the terms box unchecked, the submit is refused before any field is checked.
        click(register, R.id.txtOk);
        waitForToast("请先阅读注册条款");
        ((RadioButton) register.findViewById(R.id.rbRegister)).setChecked(true);
        click(register, R.id.txtOk);
        waitForToast("图片、短信验证码和密码不能为空");

        type(register, R.id.edtPhone, NEW_PHONE);
        // Appending a digit makes the image code wrong; the following retype uses the right one.
        type(register, R.id.edtImgCode, backend.lastCaptcha() + "9");
        click(register, R.id.txtVerCode);
        waitForToast("图形验证码错误");
        type(register, R.id.edtImgCode, backend.lastCaptcha());
        click(register, R.id.txtVerCode);
        waitForToast("发送成功，请注意查收验证码");
        // Only the SMS code is wrong here, so the refusal shown is the SMS-code one.
        type(register, R.id.edtVerCode, backend.smsCode(NEW_PHONE) + "9");
        type(register, R.id.edtPassword, "pw7788");
        click(register, R.id.txtOk);
        waitForToast("短信验证码错误");
    }

    @Test
    public void logInChecksTheFormShowsTheRefusalThenStoresTheAccountAndOpensHome() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txtLogin);
        waitForToast("手机和密码不能为空");
        // A wrong password for the demo account is refused before the right one logs in.
        logInWith(login, PHONE, "654321");
        waitForToast("手机号或密码错误");
        logInWith(login, PHONE, PASSWORD);
        waitForToast("登录成功");
        // After login the phone is kept in preferences, which setUpHost clears before each test.
        assertEquals(PHONE, TXShareFileUtil.getInstance().getString("phone", ""));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void resetPasswordThenTheNewOneLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txtForget);
        Replies replies = new Replies();
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, nextStarted(login));
        assertEquals("忘记密码", text(forget, R.id.txtTitle));
        replies.await("session_id");
        type(forget, R.id.edtPhone, PHONE);
        type(forget, R.id.edtImgCode, backend.lastCaptcha());
        click(forget, R.id.txtVerCode);
        waitForToast("发送成功，请注意查收验证码");
        // Submitting with the SMS code and password still blank is refused with the empty-fields
        // toast.
        click(forget, R.id.txtOk);
        waitForToast("图片、短信验证码和密码不能为空");
        type(forget, R.id.edtPassword, "new789");
        type(forget, R.id.edtVerCode, backend.smsCode(PHONE) + "9");
        click(forget, R.id.txtOk);
        waitForToast("短信验证码错误");
        type(forget, R.id.edtVerCode, backend.smsCode(PHONE));
        click(forget, R.id.txtOk);
        waitForToast("修改成功");
        // A reset closes the screen; the login screen kept from the start then checks the new
        // password.
        assertTrue(forget.isFinishing());

        logInWith(login, PHONE, "new789");
        waitForToast("登录成功");
    }
}
