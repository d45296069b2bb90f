/*
 * Checks the balance screen and the refund screen it opens, against the backend the tests start.
 * openRefunds goes from the balance screen to the refund screen and checks the refundable sum on
 * both. confirm clicks through the confirmation dialog, and the tests then read toasts, finishing
 * screens and the balance the backend holds. Amounts are in hundredths of a yuan on the backend,
 * so 2550 shows as 25.5.
 */
package net.calvato.htbus.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.calvato.htbus.BackendTest;
import net.calvato.htbus.R;
import net.calvato.htbus.activity.BalanceActivity;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.activity.RefundsActivity;
import net.calvato.htbus.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The balance screen and the refund from it: refundable sum, code, amount checks, confirmation. */
public class RefundTest extends BackendTest {

    /**
     * Kept so a test can take the balance screen through stop and restart after the refund screen
     * has closed.
     */
    private ActivityController<BalanceActivity> balanceScreen;

    /**
     * Works only for a customer holding 2550, the one balance its checks accept. It waits for the
     * first refund-amount request, so it can run once per test.
     */
    private RefundsActivity openRefunds() {
        balanceScreen = Robolectric.buildActivity(BalanceActivity.class).setup();
        BalanceActivity balance = balanceScreen.get();
        assertEquals("25.5元", ((TextView) balance.findViewById(R.id.tv_balance_balance)).getText().toString());
        balance.findViewById(R.id.tv_balance_refunds).performClick();
        Intent intent = nextStarted(balance);
        assertEquals(RefundsActivity.class.getName(), intent.getComponent().getClassName());
        RefundsActivity refunds = Robolectric.buildActivity(RefundsActivity.class, intent).setup().get();
        waitForRequest("/Customer/RefundAmount", 1);
        assertEquals("当前最大退款金额为25.5元,", ((TextView) refunds.findViewById(R.id.tv_all_amount)).getText().toString());
        return refunds;
    }

    private static EditText field(RefundsActivity refunds, int id) {
        return (EditText) refunds.findViewById(id);
    }

    /** Clicks 确定 and then the dialog's 确定. */
    private void confirm(RefundsActivity refunds) {
        // Waits for the first refund-order request, so it runs at most once per test; whether the
        // order went through is left to the caller's toast check.
        refunds.findViewById(R.id.tv_confirm).performClick();
        settle();
        assertEquals("确定要申请退款吗？\n取消\n确定\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_action_confirm).performClick();
        waitForRequest("/Customer/RefundOrder", 1);
    }

    @Test
    public void refundWithCodeLowersBalance() {
        BackendServer.Customer c = logIn("13800000021", 2550);
        RefundsActivity refunds = openRefunds();
        assertEquals("13800000021", ((TextView) refunds.findViewById(R.id.tv_phone)).getText().toString());

        refunds.findViewById(R.id.tv_send_verify_code).performClick();
        // Sending a code is a login-code request to the backend; the code is then read back from
        // the backend rather than typed.
        waitForRequest("/customer/sendlogincode", 1);
        assertEquals("已发送", latestToast());
        field(refunds, R.id.et_verify_code).setText(backend.customer.loginCode(c.phone));
        // typed key by key: the amount keeps two decimals
        for (char ch : "10.555".toCharArray()) {
            field(refunds, R.id.et_refunds_amount).getText().append(ch);
        }
        // The third decimal key is rejected, leaving 10.55.
        assertEquals("10.55", field(refunds, R.id.et_refunds_amount).getText().toString());

        confirm(refunds);
        assertEquals("操作成功", latestToast());
        assertTrue(refunds.isFinishing());
        // 2550 - 1055 = 1495.
        assertEquals(1495, c.balance);

        // back on the balance screen: the balance the backend now holds
        balanceScreen.pause().stop().restart().start().resume();
        waitForRequest("/Customer/GetCustomerInfo", 2);
        assertEquals("14.95元", ((TextView) balanceScreen.get().findViewById(R.id.tv_balance_balance)).getText().toString());
    }

    @Test
    public void expiredSessionOnTheBalanceScreenOpensLogin() {
        // Only the backend's session changes; the app still sends the one it stored, which the
        // backend refuses.
        logIn("13800000023", 2550).session = "stale";
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        waitForRequest("/Customer/GetCustomerInfo", 1);
        assertEquals(LoginActivity.class.getName(), nextStarted(balance).getComponent().getClassName());
        assertTrue(balance.isFinishing());
        assertEquals("", SPUtil.get(balance, "SESSION_KEY", ""));
    }

    @Test
    public void emptyCodeAmountOverRefundableAndWrongCodeAreRefused() {
        BackendServer.Customer c = logIn("13800000022", 2550);
        RefundsActivity refunds = openRefunds();
        // With an amount inside the limit and no code, the refusal is the empty-code toast.
        field(refunds, R.id.et_refunds_amount).setText("10");
        refunds.findViewById(R.id.tv_confirm).performClick();
        assertEquals("验证码不能为空", latestToast());

        field(refunds, R.id.et_verify_code).setText("123456");
        // 25.51 is one hundredth over 25.5; the phone refuses it and no dialog opens.
        field(refunds, R.id.et_refunds_amount).setText("25.51");
        refunds.findViewById(R.id.tv_confirm).performClick();
        assertEquals("输入金额超过最大可退金额", latestToast());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // 全部退款 fills in the refundable sum; no code was sent, so the backend refuses it
        refunds.findViewById(R.id.tv_refunds_all).performClick();
        assertEquals("25.5", field(refunds, R.id.et_refunds_amount).getText().toString());
        confirm(refunds);
        assertEquals("验证码错误", latestToast());
        // The backend's refusal leaves the screen open and the balance at 2550.
        assertFalse(refunds.isFinishing());
        assertEquals(2550, c.balance);
    }
}
