/*
 * Runs the app's account flows end to end against AppTestBase's per-test server: registration with
 * an SMS code, login and logout through the main screen's mine tab, password recovery, profile
 * edits in three screens, and forms the app turns away. Each step acts on views by id and then
 * polls with waitFor, because replies are posted from the network thread. SMS codes come from
 * server.lastCode, and the stored profile is read back with a direct userinfo request rather than
 * only from the screens.
 */
package com.mivarex.zhongzijianzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.activity.EditInfoActivity;
import com.mivarex.zhongzijianzhi.activity.FindPwdActivity;
import com.mivarex.zhongzijianzhi.activity.ForgetPwdActivity;
import com.mivarex.zhongzijianzhi.activity.LoginActivity;
import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.activity.ProtocolActivity;
import com.mivarex.zhongzijianzhi.activity.RegistActivity;
import com.mivarex.zhongzijianzhi.activity.RegistSuccessActivity;
import com.mivarex.zhongzijianzhi.activity.SetPwdActivity;
import com.mivarex.zhongzijianzhi.activity.UserCenterActivity;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.Account;
import com.mivarex.zhongzijianzhi.util.DateUtils;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.widget.spinnerwheel.AbstractWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestBase {

    /**
     * A phone the seeded server already knows; the tests log it in with 123456.
     */
    private static final String EMPLOYEE = "13800000002";

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        RegistActivity regist = start(RegistActivity.class);
        click(regist, R.id.protocol);
        // Robolectric only records the started intent, so the test starts ProtocolActivity itself
        // with it.
        Intent next = shadowOf(regist).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
        ProtocolActivity protocol = start(ProtocolActivity.class, next);
        TextView text = (TextView) protocol.findViewById(R.id.protocol);
        // The agreement text arrives later, so the wait is on its opening words.
        waitFor(() -> text.getText().toString().startsWith("种子兼职用户协议"));

        String phone = "13912345678";
        type(regist, R.id.phone, phone);
        click(regist, R.id.send_verify_code);
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The send button is disabled at once after a successful send.
        assertFalse(regist.findViewById(R.id.send_verify_code).isEnabled());
        // Reads the code the server generated for this phone, as a user would read the SMS.
        type(regist, R.id.identify_code, server.lastCode(phone));
        type(regist, R.id.pwd, "abc123");
        type(regist, R.id.again_pwd, "abc123");
        click(regist, R.id.regist);
        waitFor(regist::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves that the server stored the account.
        login(phone, "abc123");
        assertTrue(loggedIn());
    }

    @Test
    public void logInRefreshesTabsAndLogOutEndsSession() throws Exception {
        // Keeping the controller lets the test pause and resume MainActivity, as happens when a
        // user leaves the screen and comes back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.tab_mine);
        settle();
        View mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.no_login).getVisibility());

        // The pause comes before the login so that the resume below makes the mine tab reload with
        // the new account.
        controller.pause();
        login(EMPLOYEE, "123456");
        Account account = LoginManager.getInstance().getAccount(RuntimeEnvironment.getApplication());
        assertTrue(account.isLogin);
        assertEquals(EMPLOYEE, account.phone);
        controller.resume();
        waitFor(() -> "李小美".equals(((TextView) mine.findViewById(R.id.user_name)).getText().toString()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.already_login).getVisibility());

        UserCenterActivity center = start(UserCenterActivity.class);
        click(center, R.id.logout);
        waitFor(center::isFinishing);
        assertFalse(loggedIn());
        // The old session key is no longer accepted.
        LoginManager.getInstance().saveAccount(RuntimeEnvironment.getApplication(), account);
        // -2 marks an unexpected success and 0 means no reply yet. A one-slot array is used
        // because the callback cannot assign a local variable.
        int[] code = {0};
        NetClient.getInstance().sendRequest(center, "userinfo", null, new NetClient.NetCallback() {
            public void onSuccess(int c, String data) {
                code[0] = -2;
            }

            public void onFailure(int c, String msg) {
                code[0] = c;
            }
        });
        // Passes only on failure code 1001; a success leaves -2 and the wait times out.
        waitFor(() -> code[0] == 1001);
    }

    @Test
    public void recoverPasswordThroughSmsCode() throws Exception {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.phone, EMPLOYEE);
        click(forget, R.id.next);
        Intent[] next = new Intent[1];
        // The next screen opens only after the server replies, so the intent is polled and kept in
        // the array.
        waitFor(() -> (next[0] = shadowOf(forget).getNextStartedActivity()) != null);
        FindPwdActivity find = start(FindPwdActivity.class, next[0]);
        // Moves the paused main looper's clock forward 60 seconds, which runs at once every
        // delayed task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        click(find, R.id.send_verify_code); // the code again, once the countdown is over
        // The button turning disabled again shows that the new send was accepted.
        waitFor(() -> !find.findViewById(R.id.send_verify_code).isEnabled());
        type(find, R.id.verify_code, server.lastCode(EMPLOYEE));
        click(find, R.id.submit);
        waitFor(() -> (next[0] = shadowOf(find).getNextStartedActivity()) != null);
        assertEquals(SetPwdActivity.class.getName(), next[0].getComponent().getClassName());
        SetPwdActivity set = start(SetPwdActivity.class, next[0]);
        type(set, R.id.pwd, "newpw789");
        type(set, R.id.pwd_again, "newpw789");
        click(set, R.id.next);
        waitFor(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // Robolectric does not pass results back by itself, so the test hands RESULT_OK to
        // FindPwdActivity, which then finishes.
        shadowOf(find).receiveResult(next[0], Activity.RESULT_OK, null);
        assertTrue(find.isFinishing());

        // The new password works, so the change reached the server.
        login(EMPLOYEE, "newpw789");
        assertTrue(loggedIn());
    }

    @Test
    public void editProfileFromUserCenterAndEditInfo() throws Exception {
        // Logging in first means MainActivity starts with the user's data.
        login(EMPLOYEE, "123456");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_mine);
        settle();
        View mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        waitFor(() -> "李小美".equals(((TextView) mine.findViewById(R.id.user_name)).getText().toString()));
        assertTrue(mine.findViewById(R.id.user_info).performClick());
        // The click on user_info only recorded an intent; the test starts UserCenterActivity from
        // it.
        UserCenterActivity center = start(UserCenterActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("李小美", text(center, R.id.name_value));
        assertEquals("女", text(center, R.id.sex_value));

        click(center, R.id.name_value);
        // settle lets the dialog fragment's transaction commit, so dialog() can find the fragment
        // by its tag.
        settle();
        DialogFragment edit = dialog(center, "editname");
        ((EditText) edit.getView().findViewById(R.id.edit)).setText("李美美");
        assertTrue(edit.getView().findViewById(R.id.right).performClick());
        waitFor(() -> "李美美".equals(text(center, R.id.name_value)));

        click(center, R.id.sex_value);
        settle();
        ListView sexes = (ListView) dialog(center, "editsex").getView().findViewById(R.id.listview);
        // Item 0 is the value that the server check below expects stored as sex 0.
        sexes.performItemClick(null, 0, 0);
        waitFor(() -> "男".equals(text(center, R.id.sex_value)));

        click(center, R.id.birthday_value);
        settle();
        View date = dialog(center, "date").getView();
        ((AbstractWheel) date.findViewById(R.id.year)).setCurrentItem(35); // the years run from 59 years ago to now
        assertTrue(date.findViewById(R.id.confrim).performClick());
        // Wheel item 35, in a range starting 59 years back, is this year minus 24. Month and day
        // stay at today's, taken as whatever follows the first four characters of formatDate.
        String birthday = (Calendar.getInstance().get(Calendar.YEAR) - 24)
                + DateUtils.formatDate(System.currentTimeMillis()).substring(4);
        waitFor(() -> birthday.equals(text(center, R.id.birthday_value)));

        // Reading from the server shows the edits were saved and not only displayed; the height
        // keeps the unedited 165.
        Account saved = userinfo(center);
        assertEquals("李美美", saved.name);
        assertEquals(0, saved.sex);
        assertEquals(birthday, DateUtils.formatDate(saved.birthday));
        assertEquals(165, saved.height);

        RegistSuccessActivity success = start(RegistSuccessActivity.class);
        click(success, R.id.share);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the second share item. The started intent wraps the shared text in EXTRA_INTENT,
        // as a chooser does.
        shadowOf(share).clickOnItem(1);
        Intent sent = shadowOf(success).getNextStartedActivity();
        assertEquals("hello", sent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
        click(success, R.id.edit_info);
        // edit_info finishes the success screen and records an intent for EditInfoActivity, which
        // is started next from that intent.
        assertTrue(success.isFinishing());
        Intent next = shadowOf(success).getNextStartedActivity();
        EditInfoActivity info = start(EditInfoActivity.class, next);
        assertEquals("完善信息", text(info, R.id.tv_title));
        type(info, R.id.name_value, "李晓");
        click(info, R.id.sex_woman);
        click(info, R.id.birthday_value);
        settle();
        // This screen's date dialog has the tag 'Date', not 'date'. Confirming it without moving
        // the wheels sets today's date, which is checked at the end.
        assertTrue(dialog(info, "Date").getView().findViewById(R.id.confrim).performClick());
        type(info, R.id.height_value, "168");
        type(info, R.id.weight_value, "52");
        click(info, R.id.loss_value);
        type(info, R.id.idcard_value, "310115199806180022");
        type(info, R.id.backup_value, "13900000009");
        type(info, R.id.address_value, "上海市黄浦区");
        click(info, R.id.commit);
        waitFor(info::isFinishing);
        // A good commit finishes the form and opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        saved = userinfo(info);
        assertEquals("李晓", saved.name);
        // The woman choice is stored as sex 1.
        assertEquals(1, saved.sex);
        assertEquals(168, saved.height);
        assertEquals(1, saved.securityCertificate);
        assertEquals(0, saved.healthyCard);
        assertEquals(DateUtils.formatDate(System.currentTimeMillis()), DateUtils.formatDate(saved.birthday));
    }

    @Test
    public void refusedForms() throws Exception {
        RegistActivity regist = start(RegistActivity.class);
        click(regist, R.id.send_verify_code);
        // Checked without waiting, because the empty phone is refused before any request is sent.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, EMPLOYEE);
        type(login, R.id.pwd, "wrong1");
        click(login, R.id.login);
        // The server refuses the wrong password, so the wait is for its message; the screen stays
        // open and no one is logged in.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(loggedIn());
    }

    /**
     * Returns null until the fragment's transaction has run, which is why settle comes before each
     * call.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** What the server's userinfo holds now for the logged-in user. */
    private static Account userinfo(Activity activity) throws Exception {
        String[] body = new String[1];
        NetClient.getInstance().sendRequest(activity, "userinfo", null, new NetClient.NetCallback() {
            public void onSuccess(int code, String data) {
                body[0] = data;
            }

            public void onFailure(int code, String msg) {
            }
        });
        // A failure never sets the body, so waitFor then ends in its timeout.
        waitFor(() -> body[0] != null);
        // Parses the reply data into an Account.
        return JsonUtils.fromJson(body[0], Account.class);
    }
}
