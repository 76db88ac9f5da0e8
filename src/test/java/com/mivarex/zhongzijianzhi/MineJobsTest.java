/*
 * Drives the mine tab and the screens it leads to under Robolectric, against a local HTTP server
 * built from a JSON seed file. Tests log in as seed accounts, tap views, and assert on the views,
 * toasts and started intents that result, and on the records the server keeps. A started screen is
 * not launched on its own: the test takes the Intent the activity's shadow recorded and starts
 * that screen itself. Steps that wait on the server are guarded by waitFor before any assertion.
 * The picker test sets each wheel and feeds it synthetic touches so that it reports a settled
 * value to the callback.
 */
package com.mivarex.zhongzijianzhi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivarex.zhongzijianzhi.activity.AboutActivity;
import com.mivarex.zhongzijianzhi.activity.CheckinActivity;
import com.mivarex.zhongzijianzhi.activity.FeedbackActivity;
import com.mivarex.zhongzijianzhi.activity.InviteDetailActivity;
import com.mivarex.zhongzijianzhi.activity.LoginActivity;
import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.activity.MineMsgActivity;
import com.mivarex.zhongzijianzhi.activity.MineNoticeActivity;
import com.mivarex.zhongzijianzhi.activity.MineNoticeDetailActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectActivitListActivity;
import com.mivarex.zhongzijianzhi.activity.SalesReportActivity;
import com.mivarex.zhongzijianzhi.activity.WebActivity;
import com.mivarex.zhongzijianzhi.base.BaseDialogFragment;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.fragment.DateSelectorDialog;
import com.mivarex.zhongzijianzhi.fragment.DateSelectorFragment;
import com.mivarex.zhongzijianzhi.fragment.TimeSelectorFragment;
import com.mivarex.zhongzijianzhi.fragment.mine.MineEmployeeFragment;
import com.mivarex.zhongzijianzhi.fragment.mine.MineManagerFragment;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.model.rep.ProjectResponse;
import com.widget.spinnerwheel.WheelVerticalView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6 items 1, 2, 3, 7, 8 and 9: the mine tab, messages and notices, feedback, the web page, deep links, pickers. */
public class MineJobsTest extends AppTestBase {

    /**
     * Starts a fresh MainActivity and switches it to the mine tab, settling so the tab's fragment
     * has a view before callers look it up.
     */
    private static MainActivity mineTab() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_mine);
        settle();
        return main;
    }

    private static View mineView(FragmentActivity main) {
        // Looks the fragment up by its "mine" tag, so this throws a NullPointerException if the
        // mine tab has not been added yet.
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so each call returns
        // the next unseen start, or null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Throws a NullPointerException for an implicit Intent with no component, such as the
        // ACTION_VIEW and ACTION_CALL intents checked elsewhere.
        return intent.getComponent().getClassName();
    }

    @Test
    public void mineTabLogsInFromItsHeaderAndShowsTheEmployeePanel() throws Exception {
        MainActivity main = mineTab();
        View mine = mineView(main);
        // Before login the header shows the logged-out block and hides the user block.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.no_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.already_login).getVisibility());

        assertTrue(mine.findViewById(R.id.user_info).performClick());
        // The header starts login for a result, so the request code and Intent are read from the
        // for-result queue, not the plain one.
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), target(toLogin.intent));
        // The recorded Intent is passed on so LoginActivity starts with the same extras the mine
        // tab gave it.
        LoginActivity login = start(LoginActivity.class, toLogin.intent);
        type(login, R.id.phone, "13800000002");
        type(login, R.id.pwd, "123456");
        click(login, R.id.login);
        waitFor(login::isFinishing);
        // Robolectric does not route a result from one activity to another, so the OK result is
        // handed back to MainActivity by hand once login has finished.
        shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, null);

        // The role panel is swapped into R.id.fragment only after the user info arrives from the
        // server, so the test waits for the employee panel there.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MineEmployeeFragment);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.already_login).getVisibility());
        assertEquals("李小美", text(mine, R.id.user_name));
        assertEquals("13800000002", text(mine, R.id.phone));
        View panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        // These money, wage and invite-code strings come from the seed employee's record on the
        // server.
        assertEquals("3215元", text(panel, R.id.money));
        assertEquals("总计工资4600元", text(panel, R.id.total_wage));
        assertEquals("ZZ0002", text(panel, R.id.mine_invit_code_value));
    }

    @Test
    public void managerGetsTheManagerPanel() throws Exception {
        login("13800000000", "123456");
        MainActivity main = mineTab();
        // A manager account gets the manager panel in the same container that holds the employee
        // panel for an employee.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MineManagerFragment);
        View panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        assertEquals("ZZ0001", text(panel, R.id.mine_invit_code_value));
        assertEquals("王督导", text(mineView(main), R.id.user_name));
    }

    @Test
    public void userInfoArrivingAfterTheScreenStoppedOrClosedDoesNoHarm() throws Exception {
        login("13800000002", "123456");
        // The reply comes once the screen has stopped and saved its state, then once it has been closed.
        for (boolean close : new boolean[] {false, true}) {
            // Each pass builds its own screen through a controller, so the test can pause, stop,
            // save and destroy it while a request is still pending.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            settle();
            synchronized (server) { // the stand-in server answers once the block ends
                click(screen.get(), R.id.tab_mine);
                // Runs the tap's queued main-thread work so the user-info request is sent while
                // the server is still held.
                shadowOf(Looper.getMainLooper()).idle();
                // Saving state after stop means a fragment transaction made when the reply lands
                // would come after onSaveInstanceState, the case the test covers.
                screen.pause().stop().saveInstanceState(new Bundle());
                if (close) {
                    screen.destroy();
                }
            }
            // A destroyed screen cannot be reused, so the closed pass opens a new mine tab, which
            // must still reach the employee panel.
            MainActivity main = close ? mineTab() : screen.get();
            waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MineEmployeeFragment);
        }
    }

    @Test
    public void versionCheckSaysUpToDateOrOpensTheNewerBuild() throws Exception {
        MainActivity main = mineTab();
        View version = mineView(main).findViewById(R.id.version_value);
        // The app's own version, which the server's seed matches, so the first check reports that
        // the app is up to date.
        assertEquals("1.0", ((TextView) version).getText().toString());
        version.performClick();
        waitFor(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        // An up-to-date check starts nothing.
        assertNull(next(main));

        // A server whose seed offers version 2.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Raising the seed's version to 2 makes the server offer a build newer than the app's 1.0.
        seed.getAsJsonObject("appVersion").addProperty("version", 2);
        Path newer = Files.createTempFile("seed", ".json");
        Files.write(newer, seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Port 0 lets the OS pick a free port, so the base URL property is rewritten with the new
        // port before the next check.
        server = StandInServer.start(0, newer);
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/api/");

        version.performClick();
        // peekNextStartedActivity leaves the Intent queued, so the wait does not consume the one
        // the next line reads.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = next(main);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://download.example.com/zhongzijianzhi.apk", open.getDataString());
    }

    @Test
    public void contactUsDialsThePickedNumberShareAndAbout() throws Exception {
        // Granting CALL_PHONE lets the contact dialog start ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = mineTab();
        mineView(main).findViewById(R.id.contact_name).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("contact") != null);
        settle();
        DialogFragment contact = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("contact");
        ListView numbers = contact.getView().findViewById(R.id.listview);
        // The contact dialog lists two numbers, and item position 1 (the second) is the one tapped
        // below.
        assertEquals(2, numbers.getAdapter().getCount());
        assertEquals("联系我们", text(contact.getView(), R.id.title));
        numbers.performItemClick(null, 1, 0);
        Intent call = next(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-55558888", call.getDataString());
        settle();
        // Picking a number also dismisses the dialog, so its tag no longer resolves after
        // settling.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("contact"));

        mineView(main).findViewById(R.id.mine_share).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog offers three targets; clicking index 1 shares through a chooser that
        // wraps a text Intent.
        assertEquals(3, share.getListView().getAdapter().getCount());
        shadowOf(share).clickOnItem(1);
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's EXTRA_INTENT holds the inner text Intent, whose EXTRA_TEXT is the shared
        // message.
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        mineView(main).findViewById(R.id.about_name).performClick();
        AboutActivity about = start(AboutActivity.class, next(main));
        // About shows the same 1.0 version that the mine tab shows, with a prefix.
        assertEquals("版本 1.0", text(about.getWindow().getDecorView(), R.id.version));
    }

    @Test
    public void messagesAndNoticesListNewestFirstAndANoticeOpens() throws Exception {
        login("13800000002", "123456");
        MainActivity main = mineTab();
        mineView(main).findViewById(R.id.mine_message).performClick();
        MineMsgActivity messages = start(MineMsgActivity.class, next(main));
        ListView msgList = messages.findViewById(R.id.listview);
        // The adapter is set only once the messages have loaded, so a null adapter means the
        // request is still in flight.
        waitFor(() -> msgList.getAdapter() != null);
        // The employee's own message and the one to everyone; not the manager's.
        assertEquals(2, msgList.getAdapter().getCount());
        // getView renders a row straight from the adapter, so the row can be checked without
        // laying out the list.
        View row = msgList.getAdapter().getView(0, null, msgList);
        assertEquals("您的工资已到账", text(row, R.id.name));
        assertEquals("2024-04-29", text(row, R.id.time));

        mineView(main).findViewById(R.id.mine_notice).performClick();
        MineNoticeActivity notices = start(MineNoticeActivity.class, next(main));
        ListView list = notices.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("夏日促销季开启", text(list.getAdapter().getView(0, null, list), R.id.name));
        // Taps the second notice, whose title, content and date appear in the detail screen that
        // opens.
        list.performItemClick(null, 1, 0);
        MineNoticeDetailActivity detail = start(MineNoticeDetailActivity.class, next(notices));
        assertEquals("工资发放时间调整", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("自五月起，周薪于每周一统一结算。", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        assertEquals("2024-04-28", ((TextView) detail.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void feedbackIsSentAndKeptByTheServer() throws Exception {
        login("13800000002", "123456");
        MainActivity main = mineTab();
        mineView(main).findViewById(R.id.mine_feedback).performClick();
        FeedbackActivity feedback = start(FeedbackActivity.class, next(main));
        // A whitespace-only entry is rejected with a toast, and the screen stays open.
        type(feedback, R.id.content, "   ");
        click(feedback, R.id.submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.content, " 希望增加夜班岗位 ");
        click(feedback, R.id.submit);
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonArray kept = server.records("feedbacks");
        assertEquals(1, kept.size());
        assertEquals("希望增加夜班岗位", kept.get(0).getAsJsonObject().get("content").getAsString());
        // The feedback is stored under the logged-in employee's user id, 2.
        assertEquals(2, kept.get(0).getAsJsonObject().get("userId").getAsLong());
    }

    @Test
    public void webPageLoadsItsUrlGetsZzAndHandsTelLinksOn() throws Exception {
        login("13800000002", "123456");
        String url = "http://127.0.0.1:" + server.getPort() + "/api/file/banner1.png";
        // WebActivity reads the page address and the title from the "url" and "title" extras.
        WebActivity web = start(WebActivity.class, new Intent().putExtra("url", url).putExtra("title", "活动"));
        WebView view = web.findViewById(R.id.webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals("活动", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        // Robolectric's WebView never finishes a page by itself, so the client's onPageFinished is
        // called by hand; that callback then loads a javascript: URL that sets window.$ZZ.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        String zz = shadowOf(view).getLastLoadedUrl();
        assertTrue(zz, zz.startsWith("javascript:window.$ZZ = {"));
        // Everything from the first '{' onward is parsed as JSON, and its sessionKey must match
        // the logged-in account's key.
        JsonObject header = JsonParser.parseString(zz.substring(zz.indexOf('{'))).getAsJsonObject();
        assertEquals(LoginManager.getInstance().getAccount(web).sessionKey, header.get("sessionKey").getAsString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // A page from another site finishing loads no javascript: URL, so the last loaded URL
        // stays that page.
        view.loadUrl("http://example.com/"); // a link followed to another site
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://example.com/");
        assertEquals("http://example.com/", shadowOf(view).getLastLoadedUrl());

        // A tel: link is handled by the app, which returns true and starts ACTION_CALL with the
        // same URI.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:13800000000"));
        Intent call = next(web);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
        // A plain http link is left to the WebView, which returns false and starts nothing.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        assertNull(next(web));
    }

    @Test
    public void deepLinksRouteToTheirScreens() throws Exception {
        login("13800000002", "123456");
        MainActivity main = start(MainActivity.class);
        // The employee's sign-in function on the home tab.
        GridView menu = main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.menu_gridview);
        waitFor(() -> menu.getAdapter() != null);
        menu.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent checkin = next(main);
        assertEquals(CheckinActivity.class.getName(), target(checkin));
        // CheckinActivity gets the employee's current project as the Serializable "data" extra.
        assertEquals("夏日饮品促销·徐汇店", ((ProjectResponse) checkin.getSerializableExtra("data")).name);

        main.handleDeepLink("jianzhikeapp://2/project/salesreport");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sales = next(main);
        assertEquals(SalesReportActivity.class.getName(), target(sales));
        // The sales report link passes project id 1 in its "data" extra.
        assertEquals(1, ((ProjectResponse) sales.getSerializableExtra("data")).id);

        main.handleDeepLink("jianzhikeapp://0/project/uploadpicture");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent upload = next(main);
        assertEquals(ProjectActivitListActivity.class.getName(), target(upload));
        assertTrue(upload.getBooleanExtra("goFeedback", false));
        main.handleDeepLink("jianzhikeapp://3/project/effectevaluate");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertFalse(next(main).getBooleanExtra("goFeedback", true));

        // The project link only switches MainActivity to its project tab, so no activity is
        // started.
        main.handleDeepLink("jianzhikeapp://2/project/project");
        waitFor(() -> main.findViewById(R.id.tab_project).isSelected());
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("project").isVisible());
        assertNull(next(main));

        main.handleDeepLink("jianzhikeapp://2/mine/news");
        // No wait is needed here: the news and invite links start their screens at once, with no
        // server call first.
        assertEquals(MineMsgActivity.class.getName(), target(next(main)));
        main.handleDeepLink("jianzhikeapp://0/project/invite");
        assertEquals(InviteDetailActivity.class.getName(), target(next(main)));
        main.handleDeepLink("jianzhikeapp://3/project/share");
        // The share link opens the same three-target share dialog as the mine tab.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        // An empty link shows the no-project toast and starts nothing.
        main.handleDeepLink("");
        assertEquals("未参加任何项目，暂时无法获取项目内容", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));
    }

    @Test
    public void dateAndTimePickersReturnThePickedValue() throws Exception {
        FragmentActivity host = start(AboutActivity.class);
        // A one-element array lets the lambda store each picked value where the test can read it.
        final String[] picked = new String[1];
        Callback<String> keep = result -> picked[0] = result;

        // Birthday picker: sixty years up to today; pick 2000, February, the 29th.
        Calendar today = Calendar.getInstance();
        // With 60 years ending at today, the year wheel starts at this year minus 59.
        DialogFragment birthday = DateSelectorDialog.newInstance(host, today, 60, keep);
        birthday.show(host.getSupportFragmentManager(), "Date");
        settle();
        View root = birthday.getView();
        // In 2025 the first year is 1966, so index 2000 − 1966 = 34 is 2000; month index 1 is
        // February, and day index 28 is the 29th, which exists because 2000 is a leap year.
        turn(root, R.id.year, 2000 - (today.get(Calendar.YEAR) - 59));
        turn(root, R.id.month, 1);
        turn(root, R.id.day, 28);
        root.findViewById(R.id.confrim).performClick();
        assertEquals("2000-02-29", picked[0]);

        // Leave date picker: tomorrow to a year on; pick the first day of next year.
        DialogFragment leave = DateSelectorFragment.show(host, keep);
        leave.show(host.getSupportFragmentManager(), "date");
        settle();
        turn(leave.getView(), R.id.year, 1);
        leave.getView().findViewById(R.id.confrim).performClick();
        assertEquals((today.get(Calendar.YEAR) + 1) + "-01-01", picked[0]);

        // Ranges within one year end at their last day: a one-year birthday range ending on 15 June 2024 is
        // that day alone, and a leave range of 10 March to 20 May 2024 ends on 20 May.
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.JUNE, 15);
        DialogFragment oneDay = DateSelectorDialog.newInstance(host, day, 1, keep);
        Bundle spring = new Bundle();
        day.set(2024, Calendar.MARCH, 10);
        spring.putLong("startTime", day.getTimeInMillis());
        day.set(2024, Calendar.MAY, 20);
        spring.putLong("endTime", day.getTimeInMillis());
        // Builds the leave picker straight from a Bundle with startTime and endTime, not through
        // DateSelectorFragment.show, so that a custom range can be given.
        DialogFragment within = BaseDialogFragment.newInstance(host, DateSelectorFragment.class, spring, keep);
        for (DialogFragment picker : new DialogFragment[] {oneDay, within}) {
            picker.show(host.getSupportFragmentManager(), "date");
            settle();
            // Setting the month wheel to its last item comes before setting the day wheel, so the
            // day wheel is filled for that last month.
            last(picker.getView(), R.id.month);
            last(picker.getView(), R.id.day);
            picker.getView().findViewById(R.id.confrim).performClick();
            // The one-day birthday range ends on 15 June, and the spring leave range ends on 20
            // May.
            assertEquals(picker == oneDay ? "2024-06-15" : "2024-05-20", picked[0]);
        }

        // Opened through showTimeSelector, the time picker starts at now.
        String before = String.format("%tF %<tR", Calendar.getInstance());
        DialogFragment fromNow = TimeSelectorFragment.showTimeSelector(host, keep);
        fromNow.show(host.getSupportFragmentManager(), "time");
        settle();
        fromNow.getView().findViewById(R.id.confrim).performClick();
        assertTrue(picked[0], picked[0].equals(before)
                || picked[0].equals(String.format("%tF %<tR", Calendar.getInstance())));

        // Time picker from 9:00 to 18:00: afternoon, 3 o'clock, 30 minutes; then one that starts in the afternoon.
        for (int startHour : new int[] {9, 13}) {
            Bundle range = new Bundle();
            range.putLong("startTime", at(startHour));
            range.putLong("endTime", at(18));
            DialogFragment time = BaseDialogFragment.newInstance(host, TimeSelectorFragment.class, range, keep);
            time.show(host.getSupportFragmentManager(), "time");
            settle();
            root = time.getView();
            // From 9:00 the half-day wheel holds both halves, so the afternoon is index 1; from
            // 13:00 it holds only the afternoon, index 0.
            turn(root, R.id.noon, startHour < 12 ? 1 : 0);
            // In both cases the afternoon's hour wheel starts at 1 o'clock, so index 2 is 3
            // o'clock, giving 15:30 today.
            turn(root, R.id.hour, 2);
            turn(root, R.id.minute, 30);
            root.findViewById(R.id.confrim).performClick();
            assertEquals(String.format("%tF 15:30", today), picked[0]);
        }
    }

    /** Today at the hour, in the device's zone. */
    private static long at(int hour) {
        // Seconds and milliseconds are left as they are now; only the hour and minute are set.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /** Turns the wheel to its last item. */
    private static void last(View root, int id) {
        WheelVerticalView wheel = root.findViewById(id);
        // Asks for an index beyond what the month and day wheels hold, then reads back the index
        // the wheel actually took and turns it there.
        wheel.setCurrentItem(99);
        turn(root, id, wheel.getCurrentItem());
    }

    /** Sets the wheel on the item, then nudges it (less than half a row) so that it reports it has come to rest. */
    private static void turn(View root, int id, int index) {
        WheelVerticalView wheel = root.findViewById(id);
        wheel.setCurrentItem(index);
        // One pixel past the touch slop makes the move count as a drag, not a tap.
        int nudge = ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 1;
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, nudge},
                {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_CANCEL, 0}}) {
            // Each event is at y = 100 plus the step's offset: down at 100, a move to 100 + slop +
            // 1, then back to 100 and cancel, so the wheel moves by zero net and ends on the same
            // item.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 0, 100 + step[1], 0));
        }
        // The wheel must still report the requested index after the touches.
        assertEquals(index, wheel.getCurrentItem());
    }
}
