package com.mireno.docotor;

import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.ui.HomeActivity;
import com.mireno.docotor.ui.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountTest extends AppTestBase {

    @Test
    public void logInStoresTheAccountAndOpensHome() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtPhone, PHONE);
        type(login, R.id.edtPassword, PASSWORD);
        click(login, R.id.txtLogin);
        waitForToast("登录成功");
        assertEquals(PHONE, TXShareFileUtil.getInstance().getString("phone", ""));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
