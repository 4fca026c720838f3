/*
 * Follows the money screens reached from the Mine tab: the balance with its paged records,
 * withdrawals and a record's detail, and unbinding and binding a bank card through the
 * pay-password check and the captcha and SMS codes. openFromMine logs in, waits until the
 * pay-password flag is stored, opens the requested Mine entry and returns a controller for it.
 * That lets a test pause the screen while a child activity runs and resume it to see the screen
 * reload. withdraw and openCash wrap the form steps the balance test repeats.
 */
package com.mireno.docotor;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.View;

import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.ui.BalanceActivity;
import com.mireno.docotor.ui.BindCardActivity;
import com.mireno.docotor.ui.CardActivity;
import com.mireno.docotor.ui.HomeActivity;
import com.mireno.docotor.ui.MineFragment;
import com.mireno.docotor.ui.VerifyPayPwdActivity;
import com.mireno.docotor.ui.WithdrawCashActivity;
import com.mireno.docotor.ui.WithdrawDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Balance and withdrawal, bank cards, with the pay-password rules they rest on. */
public class MoneyTest extends AppTestBase {

    @Test
    public void balanceRecordsComeInPagesAndAWithdrawalLowersIt() {
        ActivityController<BalanceActivity> screen = openFromMine(R.id.txtReview, BalanceActivity.class);
        BalanceActivity balance = screen.get();
        ListView records = balance.findViewById(R.id.balanceList);
        waitUntil(() -> records.getAdapter().getCount() == 2);
        assertEquals("900.00", text(balance, R.id.txtBalance));
        WithdrawCashActivity cash = openCash(screen);
        // The withdrawals meet the checks one at a time: an amount above the 900.00 balance, then
        // a wrong pay password, then a valid one, each known by its toast. Only the last lowers
        // the balance, and 900 minus 20 gives 880.00.
        withdraw(cash, "1000", "666666", "余额不足");
        withdraw(cash, "20", "123456", "支付密码错误");
        withdraw(cash, "20", "666666", "提现成功");
        // Resuming the paused balance screen reloads it, which is when the new record and balance
        // appear.
        screen.resume();
        waitUntil(() -> text(balance, R.id.txtBalance).equals("880.00") && records.getAdapter().getCount() == 3);
        assertEquals("-20.00", text(row(records, 0), R.id.txtPrice)); // the first page again, newest first

        WithdrawCashActivity again = openCash(screen); // a fourth record, so that there is a second page
        withdraw(again, "30", "666666", "提现成功");
        // Waiting for the cash screen to finish makes sure the second withdrawal is done before
        // the balance resumes; 880 minus 30 gives 850.00.
        waitUntil(again::isFinishing);
        screen.resume();
        waitUntil(() -> text(balance, R.id.txtBalance).equals("850.00") && text(row(records, 0), R.id.txtPrice).equals("-30.00"));
        // Replies starts only now, so the final balance_list count covers the two pulls and not
        // the earlier loads.
        Replies replies = new Replies();
        View refresh = balance.findViewById(R.id.refreshLayout);
        pullUpAtEnd(records, refresh); // the page after lastid is appended
        waitUntil(() -> records.getAdapter().getCount() == 4);
        // Row 3 is the first record of the appended page, a top-up rather than a withdrawal.
        assertEquals("账户充值", text(row(records, 3), R.id.txtStatus));
        pullUpAtEnd(records, refresh); // hasnext was 0: nothing more is asked for
        // The row view, position and id are all given as 2, the third record, whose detail then
        // loads asynchronously.
        records.performItemClick(row(records, 2), 2, 2);
        WithdrawDetailActivity record = start(WithdrawDetailActivity.class, nextStarted(balance));
        waitUntil(() -> text(record, R.id.txtWithdrawNo).equals("TX202406250001"));
        assertEquals("100.00", text(record, R.id.txtPrice));
        assertEquals("提现成功", text(record, R.id.txtStatus));
        assertEquals("中国工商银行 6222021234567890123", text(record, R.id.txtBankNo));
        assertEquals(1, replies.count("balance_list"));
    }

    /** Balance → 提现, once the bank card is shown. */
    private static WithdrawCashActivity openCash(ActivityController<BalanceActivity> screen) {
        click(screen.get(), R.id.txtCash);
        // The balance screen is paused before the cash screen starts, as leaving it would be, so a
        // later resume makes it reload.
        screen.pause();
        WithdrawCashActivity cash = start(WithdrawCashActivity.class, nextStarted(screen.get()));
        // The form is handed back only once the bound card has loaded, so withdraw never types
        // into a screen that is still loading.
        waitUntil(() -> text(cash, R.id.txtCard).equals("中国工商银行 尾号0123"));
        return cash;
    }

    @Test
    public void bankCardIsUnboundAndANewOneBound() {
        ActivityController<CardActivity> screen = openFromMine(R.id.txtBank, CardActivity.class);
        CardActivity cards = screen.get();
        ListView list = cards.findViewById(R.id.cardList);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("6222021234567890123", text(row(list, 0), R.id.txtCardNo));
        assertEquals("储蓄卡", text(row(list, 0), R.id.txtCardType));
        click(cards, R.id.txtConfirm);
        click(row(list, 0).findViewById(R.id.imgDelete));
        waitForToast("解绑成功");
        waitUntil(() -> list.getAdapter().getCount() == 0);
        click(cards, R.id.txtAdd);
        // Paused as leaving it would be, so the card list reloads when it is resumed at the end.
        screen.pause();
        VerifyPayPwdActivity verify = start(VerifyPayPwdActivity.class, nextStarted(cards));
        // Five digits are refused on the device with a toast; six go on to verification.
        type(verify, R.id.edtPassword, "66666");
        click(verify, R.id.txtOk);
        waitForToast("密码必须是6位数字");
        type(verify, R.id.edtPassword, "666666");
        click(verify, R.id.txtOk);
        waitForToast("验证成功");
        BindCardActivity bind = start(BindCardActivity.class, nextStarted(verify));
        // The bind form checks in stages: empty card fields first, then the image captcha must
        // load before an SMS code can be sent, then both codes must be filled before binding.
        click(bind, R.id.txtNext);
        waitForToast("银行卡信息不能为空");
        type(bind, R.id.edtCardOwner, "演示用户");
        type(bind, R.id.edtCardNo, "6217001234567890");
        type(bind, R.id.edtCardBank, "中国建设银行");
        click(bind, R.id.txtNext);
        ImageView captcha = bind.findViewById(R.id.imgCode);
        waitUntil(() -> captcha.getDrawable() != null);
        // The captcha text and the SMS code are taken from backend, the latter for PHONE, so the
        // form is filled with the values that were issued.
        type(bind, R.id.edtImgCode, backend.lastCaptcha());
        click(bind, R.id.txtVerCode);
        waitForToast("发送成功，请注意查收验证码");
        click(bind, R.id.txtOk);
        waitForToast("图片和短信验证码不能为空");
        type(bind, R.id.edtVerCode, backend.smsCode(PHONE));
        click(bind, R.id.txtOk);
        waitForToast("绑定成功");
        screen.resume();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("6217001234567890", text(row(list, 0), R.id.txtCardNo));
    }

    private static void withdraw(Activity cash, String money, String password, String message) {
        type(cash, R.id.edtMoney, money);
        type(cash, R.id.edtPassword, password);
        click(cash, R.id.txtOk);
        waitForToast(message);
    }

    /** Logs in, lets the Mine tab learn that a pay password is set, and opens one of its entries. */
    private <T extends Activity> ActivityController<T> openFromMine(int id, Class<T> type) {
        logIn();
        HomeActivity home = start(HomeActivity.class);
        waitUntil(() -> TXShareFileUtil.getInstance().getBoolean("is_pay_pwd_set", false));
        // The Mine fragment is found by type among the home screen's fragments, without selecting
        // its tab.
        MineFragment mine = (MineFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        click(mine.getView().findViewById(id));
        // The entry's Intent is built into a controller and set up, so the caller gets the running
        // activity and can pause and resume it.
        return Robolectric.buildActivity(type, nextStarted(home)).setup();
    }

}
