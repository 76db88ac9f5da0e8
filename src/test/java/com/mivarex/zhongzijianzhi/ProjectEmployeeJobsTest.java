/*
 * Tests the project tab under Robolectric against the seeded local server: the logged-out page,
 * the panel chosen for each role, and the seed employee's panel, which leads to check-in, the work
 * calendar, leave requests, sales reports and project material. Helpers open the tab and wait
 * until the fragment with the wanted tag is visible, then tap panel buttons and start the recorded
 * Intent by hand. Some steps reach private fields through reflection, such as the pull-to-refresh
 * and load-more handlers and a request's page number, to act without scroll animations. Server
 * failures are made by pointing the "server.url" property at port 1 and then restoring it.
 */
package com.mivarex.zhongzijianzhi;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.activity.AskingLeaveActivity;
import com.mivarex.zhongzijianzhi.activity.CheckinActivity;
import com.mivarex.zhongzijianzhi.activity.LoginActivity;
import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.activity.MoreProjectListActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectCalendarActivity;
import com.mivarex.zhongzijianzhi.activity.RegistActivity;
import com.mivarex.zhongzijianzhi.activity.SalesReportActivity;
import com.mivarex.zhongzijianzhi.fragment.project.ProjectEmployeeFragment;
import com.mivarex.zhongzijianzhi.fragment.project.ProjectFactoryFragment;
import com.mivarex.zhongzijianzhi.fragment.project.ProjectManagerFragment;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.model.req.ProjectRequest;
import com.mivarex.zhongzijianzhi.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreContainerBase;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProjectEmployeeJobsTest extends AppTestBase {

    private static Fragment projectTab(FragmentActivity main, String tag) throws Exception {
        click(main, R.id.tab_project);
        // A tag alone is not enough, since the tab may have added the fragment while it is still
        // hidden; the wait needs it visible too.
        waitFor(() -> find(main, tag) != null && find(main, tag).isVisible());
        return find(main, tag);
    }

    private static Fragment find(FragmentActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A pull as far as the layout's handler sees it (its scroll animation never ends under the paused looper). */
    private static void pull(PtrFrameLayout ptr) throws Exception {
        // Reflection reaches the private handler that a finished pull would call, so a refresh
        // starts without the animation.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
    }

    /** The employee's panel on the project tab, logged in as the seed employee. */
    private static Fragment employeePanel() throws Exception {
        // The login is done before MainActivity starts, so the tab opens on the employee panel
        // rather than the logged-out page.
        login("13800000002", "123456");
        return projectTab(start(MainActivity.class), "employee");
    }

    /** Taps a panel button and starts the screen it asks for. */
    private static <T extends Activity> T open(Fragment panel, int id, Class<T> type) {
        // performClick returns true only when the button has a click listener.
        assertTrue(panel.getView().findViewById(id).performClick());
        // Throws a NullPointerException if the tap started no activity; the following assert also
        // checks which screen was asked for.
        Intent intent = shadowOf(panel.getActivity()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The calendar cell of the day, on the page of its month, shows the mipmap of its state. */
    private static int cellImage(ViewPager pager, int page, Calendar day) {
        GridView grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.gridview);
        // A copy is made so the caller's Calendar is not moved to the first of the month.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The first seven cells come before any day, and the leading blanks count DAY_OF_WEEK − 1
        // with Sunday as 1: for a month starting on Wednesday (4), the 15th is 7 + 3 + 14 = 24.
        int position = 7 + first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        View cell = grid.getAdapter().getView(position, null, grid).findViewById(R.id.desc);
        // Compares resources, not pixels: the id the background drawable was loaded from.
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    private static void pickDate(FragmentActivity activity, int id) throws Exception {
        click(activity, id);
        settle();
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("date");
        assertTrue(picker.getView().findViewById(R.id.confrim).performClick());
        settle();
    }

    @Test
    public void projectTabShowsLoginPageThenTheRolePanel() throws Exception {
        // The controller is kept so the screen can be paused and resumed after login, which is
        // when the tab picks up the new login state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Fragment noLogin = projectTab(main, "nologin");
        assertTrue(noLogin.getView().findViewById(R.id.btn).performClick());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, intent);
        type(login, R.id.phone, "13800000002");
        type(login, R.id.pwd, "123456");
        click(login, R.id.login);
        waitFor(login::isFinishing);
        controller.pause().resume();
        Fragment panel = projectTab(main, "employee");
        assertTrue(panel instanceof ProjectEmployeeFragment);
        TextView project = panel.getView().findViewById(R.id.project_value);
        assertEquals("夏日饮品促销·徐汇店", project.getText().toString());

        // pull to refresh reloads the panel from the server
        PtrFrameLayout ptr = find(main, "project").getView().findViewById(R.id.ptr_frame_layout);
        assertTrue(ptr.isEnabled());
        // Clearing the text first means the wait ends only once the refresh has filled it in
        // again.
        project.setText("");
        pull(ptr);
        waitFor(() -> project.getText().length() > 0);

        // logged out, a pull on the tab ends at once (no minimum time for its spinner here)
        LoginManager.getInstance().logout(main);
        // With no minimum loading time, a refresh that ends at once shows no spinner, so
        // isRefreshing is already false after autoRefresh.
        ptr.setLoadingMinTime(0);
        ptr.autoRefresh(true);
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void projectTabPicksThePanelForTheRole() throws Exception {
        login("13800000000", "123456");
        // The manager and factory accounts each get their own panel tag and fragment class.
        assertTrue(projectTab(start(MainActivity.class), "manager") instanceof ProjectManagerFragment);
        login("13800000003", "123456");
        assertTrue(projectTab(start(MainActivity.class), "factory") instanceof ProjectFactoryFragment);

        // a freshly registered user has no project yet
        RegistActivity regist = start(RegistActivity.class);
        type(regist, R.id.phone, "13900000099");
        click(regist, R.id.send_verify_code);
        // Waits until the server has recorded a code for the number, then types that same code
        // into the form.
        waitFor(() -> server.lastCode("13900000099") != null);
        type(regist, R.id.identify_code, server.lastCode("13900000099"));
        type(regist, R.id.pwd, "654321");
        type(regist, R.id.again_pwd, "654321");
        ((CheckBox) regist.findViewById(R.id.agree)).setChecked(true);
        click(regist, R.id.regist);
        waitFor(regist::isFinishing);
        login("13900000099", "654321");
        Fragment noData = projectTab(start(MainActivity.class), "nodata");
        assertEquals("未参加任何项目，暂时无法获取项目内容",
                ((TextView) noData.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void employeePanelWithoutAProjectOpensNothing() throws Exception {
        MainActivity main = start(MainActivity.class);
        Fragment panel = new ProjectEmployeeFragment();
        // Added by hand with no project loaded, so the panel has nothing to pass on when a button
        // is tapped.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // The buttons have listeners, so performClick is true, yet neither one starts a screen.
        assertTrue(panel.getView().findViewById(R.id.sign).performClick());
        assertTrue(panel.getView().findViewById(R.id.picture).performClick());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void employeeChecksInThenOut() throws Exception {
        CheckinActivity checkin = open(employeePanel(), R.id.sign, CheckinActivity.class);
        // Waits both for today's status and for the location lookup to end, since check-in should
        // not be tapped while the location is still being found.
        waitFor(() -> text(checkin, R.id.checkin_info).equals("今日尚未签到") && !text(checkin, R.id.location).startsWith("正在"));
        assertEquals("夏日饮品促销·徐汇店", text(checkin, R.id.project_name));

        click(checkin, R.id.checkin);
        // One button does both jobs: after a check-in its label turns to sign-out, and a second
        // tap checks out.
        waitFor(() -> text(checkin, R.id.checkin).equals("签退"));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(checkin, R.id.checkin_info).matches("签到：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d  签退：无"));

        click(checkin, R.id.checkin);
        waitFor(() -> text(checkin, R.id.checkin).equals("已签退"));
        assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
        // After checking out, the button is disabled and the info line shows a sign-out time.
        assertFalse(checkin.findViewById(R.id.checkin).isEnabled());
        assertFalse(text(checkin, R.id.checkin_info).endsWith("签退：无"));
    }

    @Test
    public void workCalendarShowsTheMonthsAndSwitches() throws Exception {
        ProjectCalendarActivity calendar = open(employeePanel(), R.id.calendar, ProjectCalendarActivity.class);
        ViewPager pager = calendar.findViewById(R.id.viewpager);
        // The calendar holds three month pages; page 0 is last month and page 1 is this month.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        settle();
        Calendar today = Calendar.getInstance(), lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        // The title's year and month must match the first seven characters of the formatted first
        // day of last month.
        assertEquals(DateUtils.formatDate(lastMonth.getTimeInMillis()).substring(0, 7), text(calendar, R.id.tv_title));
        // a past work day without a sign-in
        assertEquals(R.mipmap.calendar_yi, cellImage(pager, 0, lastMonth));

        click(calendar, R.id.tv_title);
        settle();
        DialogFragment picker = (DialogFragment) calendar.getSupportFragmentManager().findFragmentByTag("calendar");
        ListView months = picker.getView().findViewById(R.id.listview);
        // Picking the second month in the title's list moves the pager to page 1 and updates the
        // title.
        months.performItemClick(null, 1, 0);
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(DateUtils.formatDate(today.getTimeInMillis()).substring(0, 7), text(calendar, R.id.tv_title));
        // today is still to come
        assertEquals(R.mipmap.calendar_bg, cellImage(pager, 1, today));
    }

    @Test
    public void employeeAsksForLeaveAndTheCalendarShowsIt() throws Exception {
        Fragment panel = employeePanel();
        AskingLeaveActivity leave = open(panel, R.id.leave, AskingLeaveActivity.class);
        assertEquals("夏日饮品促销·徐汇店", text(leave, R.id.project_value));
        // Submitting with no start date is stopped by a toast before any request is made.
        click(leave, R.id.submit);
        assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());

        pickDate(leave, R.id.start_time);
        pickDate(leave, R.id.end_time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(DateUtils.formatDate(tomorrow.getTimeInMillis()), text(leave, R.id.start_time));
        ((RadioGroup) leave.findViewById(R.id.type_group)).check(R.id.type_sick);
        type(leave, R.id.reason, "发烧");
        click(leave, R.id.submit);
        waitFor(leave::isFinishing);
        assertEquals("请假申请已提交", ShadowToast.getTextOfLatestToast());

        ProjectCalendarActivity calendar = open(panel, R.id.calendar, ProjectCalendarActivity.class);
        ViewPager pager = calendar.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        settle();
        // When tomorrow falls in next month (today is the last day of a month), its cell is on
        // page 2, not page 1.
        int page = tomorrow.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? 1 : 2;
        assertEquals(R.mipmap.calendar_jia, cellImage(pager, page, tomorrow));
    }

    @Test
    public void salesReportTotalsTheCountsAndSubmits() throws Exception {
        Fragment panel = employeePanel();
        SalesReportActivity report = open(panel, R.id.report, SalesReportActivity.class);
        LinearLayout rows = report.findViewById(R.id.listview);
        // The report builds one row per product once loading ends; the seed has three.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("联华超市徐汇店", text(report, R.id.store_name));
        ((EditText) rows.getChildAt(0).findViewById(R.id.count)).setText("3");
        ((EditText) rows.getChildAt(1).findViewById(R.id.count)).setText("5");
        // The total updates as counts are typed: 3 + 5 = 8.
        assertEquals("8", text(report, R.id.total_sales));
        click(report, R.id.submit);
        // An empty count blocks the submit, with a toast naming that row's product.
        assertEquals("请输入茉莉绿茶的销量", ShadowToast.getTextOfLatestToast());

        ((EditText) rows.getChildAt(2).findViewById(R.id.count)).setText("2");
        // With the third count filled in, the total is 3 + 5 + 2 = 10.
        assertEquals("10", text(report, R.id.total_sales));
        click(report, R.id.submit);
        waitFor(report::isFinishing);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());

        // the server keeps today's report: it comes back filled in
        SalesReportActivity again = open(panel, R.id.report, SalesReportActivity.class);
        // Reopened, the report is filled from the server, so its total comes back as 10.
        waitFor(() -> text(again, R.id.total_sales).equals("10"));
        LinearLayout againRows = again.findViewById(R.id.listview);
        assertEquals("5", ((EditText) againRows.getChildAt(1).findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void salesReportThatFailedToLoadSubmitsNothing() throws Exception {
        Fragment panel = employeePanel();
        // Nothing listens on port 1, so the report's load fails; the URL is restored before
        // submitting so that only the load failure is tested.
        System.setProperty("server.url", "http://127.0.0.1:1/api/");
        SalesReportActivity report = open(panel, R.id.report, SalesReportActivity.class);
        settle();
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/api/");
        click(report, R.id.submit);
        settle();
        // A report that never loaded does not submit, so the screen stays open.
        assertFalse(report.isFinishing());
    }

    @Test
    public void moreProjectMaterialListsWithTypeLabels() throws Exception {
        Fragment panel = employeePanel();
        ListView few = panel.getView().findViewById(R.id.project_listview);
        // The panel shows three materials, while the full list below shows four.
        assertEquals(3, few.getAdapter().getCount());
        MoreProjectListActivity more = open(panel, R.id.project_more, MoreProjectListActivity.class);
        ListView list = more.findViewById(R.id.listview);
        // The footer row counts toward the adapter's total, so it is subtracted before comparing.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 4);
        String[] names = {"柠檬茶产品知识", "试饮台布置培训", "夏日叫卖口号", "活动价格表"};
        String[] labels = {"产品知识", "培训视频", "叫卖口号", "其他资料"};
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.desc)).getText().toString());
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.tag)).getText().toString());
        }

        // a failed next page is asked for again; an empty one ends the list
        Field handler = LoadMoreContainerBase.class.getDeclaredField("mLoadMoreHandler");
        handler.setAccessible(true);
        LoadMoreContainer container = more.findViewById(R.id.load_more_list_view_container);
        Field request = MoreProjectListActivity.class.getDeclaredField("projectRequest");
        request.setAccessible(true);
        System.setProperty("server.url", "http://127.0.0.1:1/api/");
        ((LoadMoreHandler) handler.get(container)).onLoadMore(container);
        // After a failed load the request's page number is 1, so the next try asks for the same
        // page again.
        waitFor(() -> ((ProjectRequest) request.get(more)).pageNum == 1);
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/api/");
        ((LoadMoreHandler) handler.get(container)).onLoadMore(container);
        // The footer is the adapter's last row; an empty next page makes it visible with its
        // no-more text, and the count stays at four.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        waitFor(() -> footer.getVisibility() == View.VISIBLE);
        assertEquals("没有更多了", text(footer, R.id.load_more_text));
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
    }
}
