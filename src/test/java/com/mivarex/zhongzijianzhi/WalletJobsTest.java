/*
 * Robolectric tests of the wallet screens: the account balance and pending amounts, withdrawal
 * applications and their input checks, binding or replacing the payout account after a mobile code
 * check, the salary and withdrawal record tabs with paging, and the invite list. Tests log in as
 * seeded users and check the figures those users' data is expected to give. Robolectric only
 * records started activities, so each test hands a recorded intent or result on to the next screen
 * itself. Some tests set the server.url system property to port 1 on loopback, or to a local
 * HttpServer, so that requests fail or get a crafted reply.
 */
package com.mivarex.zhongzijianzhi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.activity.BindAlipayActivity;
import com.mivarex.zhongzijianzhi.activity.CashApplyActivity;
import com.mivarex.zhongzijianzhi.activity.CashDetailActivity;
import com.mivarex.zhongzijianzhi.activity.CheckMobileActivity;
import com.mivarex.zhongzijianzhi.activity.InviteDetailActivity;
import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.activity.MineAccountDetailActivity;
import com.mivarex.zhongzijianzhi.activity.MyAccountActivity;
import com.mivarex.zhongzijianzhi.activity.SalaryDetailActivity;
import com.mivarex.zhongzijianzhi.fragment.mine.MineEmployeeFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletJobsTest extends AppTestBase {

    /** The list's own rows, without the header and the load-more footer. */
    private static ListAdapter rows(ListView list) {
        // A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter whose
        // count includes them. Unwrapping it leaves only the data rows, so the 2 pending amounts
        // count as 2.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String rowText(ListView list, int position, int id) {
        // A fresh row view is built for the position with no convertView, so the text comes from
        // the adapter's binding even for rows that are not laid out on screen.
        return ((TextView) rows(list).getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The user's fling to the end of the list, which is what starts a load-more. */
    private static void scrollToEnd(ListView list) {
        // The private mOnScrollListener field is read so that the app's own listener can be called
        // directly instead of scrolling the view.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int count = list.getCount();
        // The first visible item is 0 and the visible count equals the total, so the last item
        // reads as shown. getCount() is the wrapped adapter's count, with headers and footers
        // included.
        listener.onScroll(list, 0, count, count);
        // The idle state is sent after onScroll, as at the end of a real fling, so a listener that
        // loads on idle already sees the end reached.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void withdrawalLowersBalanceAndAddsRecord() throws Exception {
        // This employee's seeded data gives the figures asserted below: 4100.00 total, 3215.00
        // balance and two pending amounts.
        login("13800000002", "123456");
        MyAccountActivity account = start(MyAccountActivity.class);
        // The account figures come from the server, so the test waits for the balance before
        // reading the other fields.
        waitFor(() -> text(account, R.id.balance).equals("3215.00"));
        assertEquals("4100.00", text(account, R.id.total));
        assertEquals("3215.00", text(account, R.id.balance));
        ListView pending = account.findViewById(R.id.listview);
        assertEquals(2, rows(pending).getCount());
        assertTrue(pending.getGlobalVisibleRect(new Rect())); // under the title bar, on the screen
        assertEquals("￥360(工资)", rowText(pending, 0, R.id.title));

        click(account, R.id.cash_btn);
        ShadowActivity.IntentForResult apply = shadowOf(account).getNextStartedActivityForResult();
        // The withdrawal screen is started for a result with request code 1003. The next test
        // checks the same code.
        assertEquals(1003, apply.requestCode);
        CashApplyActivity cash = start(CashApplyActivity.class, apply.intent);
        assertEquals("3215.00", text(cash, R.id.available));
        assertEquals("lixiaomei@example.com", text(cash, R.id.alipay));
        type(cash, R.id.money, "200");
        click(cash, R.id.submit);
        waitFor(cash::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cash).getResultCode());
        // Delivering RESULT_OK by hand plays the return to the account screen. The reload this
        // triggers shows 3215.00 - 200 = 3015.00.
        shadowOf(account).receiveResult(apply.intent, Activity.RESULT_OK, null);
        waitFor(() -> text(account, R.id.balance).equals("3015.00"));

        account.findViewById(R.id.tv_title_right).performClick();
        MineAccountDetailActivity records = next(account, MineAccountDetailActivity.class);
        ListView list = records.findViewById(R.id.listview);
        waitFor(() -> rows(list).getCount() == 10); // the salary tab first
        // tv_title2 is the withdrawal tab, which lists 3 records with the new withdrawal of 200
        // first.
        click(records, R.id.tv_title2);
        waitFor(() -> rows(list).getCount() == 3);
        assertEquals("提现到支付宝（处理中）", rowText(list, 0, R.id.desc));
        assertEquals("-200", rowText(list, 0, R.id.money));
    }

    @Test
    public void walletReplyWithNoWalletKeepsCashButtonWorking() throws Exception {
        login("13800000002", "123456");
        MyAccountActivity account = start(MyAccountActivity.class);
        waitFor(() -> account.findViewById(R.id.cash_btn).isEnabled());
        click(account, R.id.cash_btn);
        Intent apply = shadowOf(account).getNextStartedActivityForResult().intent;
        // A one-element array lets the handler lambda, which runs on the server's thread, count
        // the requests. A lambda can only capture effectively final locals.
        int[] asked = {0};
        // Port 0 lets the system pick a free loopback port, which is read back through
        // getAddress() below.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/api/", ex -> {
            // The reply carries success code 0 with a dataStr that is the text null, which is the
            // no-wallet reply this test is named for.
            byte[] body = "{\"bstatus\":{\"code\":0},\"dataStr\":\"null\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // The count goes up only after the body is written and the exchange is closed.
            // settle() below then lets the app finish handling the reply.
            asked[0]++;
        });
        other.start();
        System.setProperty("server.url", "http://127.0.0.1:" + other.getAddress().getPort() + "/api/");
        // The returned result makes the account screen ask for its wallet again, and this time it
        // gets the crafted reply.
        shadowOf(account).receiveResult(apply, Activity.RESULT_OK, null);
        waitFor(() -> asked[0] == 1);
        settle();
        other.stop(0);
        // Even after that reply, the cash button must still start the withdrawal screen with
        // request code 1003.
        click(account, R.id.cash_btn);
        assertEquals(1003, shadowOf(account).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void firstBindAndWithdrawalChecks() throws Exception {
        login("13800000000", "123456"); // the manager: no salary, no Alipay account
        MyAccountActivity account = start(MyAccountActivity.class);
        waitFor(() -> account.findViewById(R.id.empty).getVisibility() == View.VISIBLE); // no pending amounts
        assertEquals("0.00", text(account, R.id.balance));
        assertFalse(account.findViewById(R.id.cash_btn).isEnabled());

        // 150 is passed as a long extra under the key avaliable, so the screen's own checks use
        // 150 while the server's balance for this user stays 0.00.
        CashApplyActivity cash = start(CashApplyActivity.class, new Intent().putExtra("avaliable", 150L));
        type(cash, R.id.money, "150");
        click(cash, R.id.submit);
        // With no payout account bound, submit is refused on the screen before any amount is sent.
        assertEquals("请先绑定支付宝账号", ShadowToast.getTextOfLatestToast());
        click(cash, R.id.alipay_bind);
        BindAlipayActivity bind = next(cash, BindAlipayActivity.class);
        assertEquals("绑定账号", text(bind, R.id.tv_title));
        // An empty bind form is refused, and the account field's prompt comes first.
        click(bind, R.id.bind_btn);
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.alipay, "wang@example.com");
        type(bind, R.id.mobile, "13800000000");
        type(bind, R.id.realname, "王督导");
        click(bind, R.id.bind_btn);
        waitFor(bind::isFinishing);
        // The bound account shows on the withdrawal screen only after the bind screen has finished
        // and the looper has settled.
        settle();
        assertEquals("wang@example.com", text(cash, R.id.alipay));

        // Each case pairs an amount with the expected toast: empty, 99 below the 100 minimum, and
        // 151 above the 150 passed in. All three are refused on the screen, so the latest toast
        // can be read at once without waiting.
        String[][] cases = {{"", "请输入提现金额"}, {"99", "提现金额不能少于100元"}, {"151", "提现金额不能超过可提现金额"}};
        for (String[] c : cases) {
            type(cash, R.id.money, c[0]);
            click(cash, R.id.submit);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // 150 was only in the extra: the server holds 0 and refuses, and the screen stays
        type(cash, R.id.money, "150");
        click(cash, R.id.submit);
        // This refusal comes back from the server, so the toast has to be waited for.
        waitFor(() -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cash.isFinishing());
    }

    @Test
    public void replacedAlipayAccountReachesWithdrawalScreen() throws Exception {
        login("13800000002", "123456");
        CashApplyActivity cash = start(CashApplyActivity.class);
        waitFor(() -> text(cash, R.id.alipay).equals("lixiaomei@example.com"));
        click(cash, R.id.alipay_bind);
        // With an account already bound, the bind link first opens the mobile check instead of the
        // bind screen.
        CheckMobileActivity check = next(cash, CheckMobileActivity.class);
        click(check, R.id.send_verify_code);
        // server.lastCode reads the code the test server issued for the number, so the test can
        // type the correct code after first trying a wrong one.
        waitFor(() -> server.lastCode("13800000002") != null);
        type(check, R.id.identify_code, "x");
        click(check, R.id.next);
        waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.identify_code, server.lastCode("13800000002"));
        click(check, R.id.next);
        waitFor(check::isFinishing);

        BindAlipayActivity bind = next(check, BindAlipayActivity.class);
        assertEquals("更换账号", text(bind, R.id.tv_title));
        type(bind, R.id.alipay, "new@example.com");
        type(bind, R.id.mobile, "13800000002");
        type(bind, R.id.realname, "李小美");
        click(bind, R.id.bind_btn);
        waitFor(bind::isFinishing);
        settle();
        assertEquals("new@example.com", text(cash, R.id.alipay));
    }

    @Test
    public void recordLinksOpenTheirTabsAndDetails() throws Exception {
        login("13800000002", "123456");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_mine);
        // For this user the mine tab shows MineEmployeeFragment. The test waits until it is in the
        // container before clicking its links.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MineEmployeeFragment);
        settle();

        main.findViewById(R.id.cash_name).performClick();
        MineAccountDetailActivity cashes = next(main, MineAccountDetailActivity.class);
        // The withdrawal link opens the records screen with tv_title2 already selected. The salary
        // link below selects tv_title1.
        assertTrue(cashes.findViewById(R.id.tv_title2).isSelected());
        ListView list = cashes.findViewById(R.id.listview);
        waitFor(() -> rows(list).getCount() == 2);
        // Clicking position 0 with no view opens the first withdrawal's detail, whose last step is
        // a failure.
        list.performItemClick(null, 0, 0);
        CashDetailActivity failed = next(cashes, CashDetailActivity.class);
        ListView steps = failed.findViewById(R.id.listview);
        waitFor(() -> steps.getAdapter() != null);
        assertEquals(3, rows(steps).getCount());
        assertEquals("提现失败", rowText(steps, 2, R.id.title));
        TextView first = rows(steps).getView(0, null, steps).findViewById(R.id.title);
        assertEquals(failed.getResources().getColor(R.color.color_d52c2a), first.getCurrentTextColor());

        main.findViewById(R.id.history_money_name).performClick();
        MineAccountDetailActivity salaries = next(main, MineAccountDetailActivity.class);
        assertTrue(salaries.findViewById(R.id.tv_title1).isSelected());
        ListView wages = salaries.findViewById(R.id.listview);
        waitFor(() -> rows(wages).getCount() == 10);
        // The first page has 10 rows, and the scroll loads the remaining 2, giving 10 + 2 = 12.
        scrollToEnd(wages);
        waitFor(() -> rows(wages).getCount() == 12);
        assertEquals("+360", rowText(wages, 0, R.id.money));
        // Position 11 is past the first page of 10, so this detail opens from a row the second
        // page added.
        wages.performItemClick(null, 11, 0);
        SalaryDetailActivity salary = next(salaries, SalaryDetailActivity.class);
        waitFor(() -> text(salary, R.id.salary_title).equals("2月第4周工资"));
        assertEquals("345元", text(salary, R.id.money));
        assertEquals("300元", text(salary, R.id.base));
        assertEquals("2天", text(salary, R.id.workDay));
    }

    @Test
    public void recordTabsKeepTheirOwnRowsAndRetryAFailedPage() throws Exception {
        login("13800000002", "123456");
        MineAccountDetailActivity records = start(MineAccountDetailActivity.class);
        ListView list = records.findViewById(R.id.listview);
        waitFor(() -> rows(list).getCount() == 10);
        click(records, R.id.tv_title2);
        list.performItemClick(null, 0, 0); // the salary rows are still shown
        next(records, SalaryDetailActivity.class);
        // The click on tv_title2 loads the 2 withdrawal rows, which replace the 10 salary rows.
        waitFor(() -> rows(list).getCount() == 2);

        // a salary page arriving after the switch back to withdrawals stays out of their list
        click(records, R.id.tv_title1);
        // Only requests made after this point go to a refused port, so the withdrawal reload fails
        // with a toast.
        System.setProperty("server.url", "http://127.0.0.1:1/api/");
        click(records, R.id.tv_title2);
        // The toast count is taken before the wait, so the wait sees exactly the new failure
        // toast, whatever was shown earlier.
        int toasts = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        settle();
        // The list still holds the 2 withdrawal rows: neither the failed reload nor the late
        // salary page changed it.
        assertEquals(2, rows(list).getCount());

        // a failed second page is asked for again on the next scroll
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/api/");
        click(records, R.id.tv_title1);
        waitFor(() -> rows(list).getCount() == 10);
        // The request for the second page fails. The next scroll must ask for it again and add its
        // 2 rows, giving 12.
        System.setProperty("server.url", "http://127.0.0.1:1/api/");
        scrollToEnd(list);
        // The count is toasts + 1 because the first failure toast above is already counted.
        waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/api/");
        scrollToEnd(list);
        waitFor(() -> rows(list).getCount() == 12);
    }

    @Test
    public void inviteDetailShowsCodeAndInvitees() throws Exception {
        login("13800000000", "123456");
        InviteDetailActivity invite = start(InviteDetailActivity.class);
        ListView list = invite.findViewById(R.id.listview);
        // The manager has 3 invitees. The invite code sits outside the rows, so it is found on the
        // ListView itself.
        waitFor(() -> rows(list).getCount() == 3);
        assertEquals("ZZ0001", ((TextView) list.findViewById(R.id.invite_code)).getText().toString());
        assertEquals("138****0012", rowText(list, 0, R.id.name));
        assertEquals("注册成功，未完善资料", rowText(list, 0, R.id.desc));
        assertEquals("李小美", rowText(list, 2, R.id.name));
        assertEquals("注册成功，已完善资料", rowText(list, 2, R.id.desc));
    }

    @Test
    public void inviteListRetriesAFailedPageAndStopsAtAnEmptyOne() throws Exception {
        login("13800000000", "123456");
        // Every request fails from the start, so the first page never loads and only a failure
        // toast appears.
        System.setProperty("server.url", "http://127.0.0.1:1/api/");
        int toasts = ShadowToast.shownToastCount();
        InviteDetailActivity invite = start(InviteDetailActivity.class);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/api/");
        ListView list = invite.findViewById(R.id.listview);
        scrollToEnd(list);
        waitFor(() -> rows(list).getCount() == 3); // the failed first page, not the second

        login("13800000002", "123456"); // invited no one
        InviteDetailActivity none = start(InviteDetailActivity.class);
        // The invite code fills in even with no invitees, so waiting for it shows that the first
        // reply has been handled.
        waitFor(() -> text(none, R.id.invite_code).equals("ZZ0002"));
        scrollToEnd(none.findViewById(R.id.listview));
        assertEquals("暂无数据", text(none, R.id.load_more_text)); // no request for a second page
    }
}
