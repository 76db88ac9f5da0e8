/*
 * Exercises the home tab, the recruit tab's tag pages, the recruitment detail with its schedule
 * and store screens, and the store maps, all against the seeded server. Lists load from the
 * network thread, so the checks poll. They use waitFor where idling the looper is enough, and
 * frames where the pull-to-refresh header animates and the clock must move. Tests that move the
 * position with LocationClient.setStandInLocation rely on restoreLocation to put a fixed one back
 * after each test. Map markers are found as the children of bmapView whose tag is a Marker.
 */
package com.mivarex.zhongzijianzhi;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.mivarex.zhongzijianzhi.activity.LoginActivity;
import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.activity.RecruitDetailActivity;
import com.mivarex.zhongzijianzhi.activity.RecruitDetailScheduleActivity;
import com.mivarex.zhongzijianzhi.activity.RecruitDetailStoreActivity;
import com.mivarex.zhongzijianzhi.activity.StoreListActivity;
import com.mivarex.zhongzijianzhi.activity.StoreListMapActivity;
import com.mivarex.zhongzijianzhi.activity.StoreMapActivity;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentDetail;
import com.mivarex.zhongzijianzhi.widget.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeRecruitJobsTest extends AppTestBase {

    @After
    public void restoreLocation() {
        // Resets the position after every test, so one test's move never shifts another test's
        // distances.
        LocationClient.setStandInLocation(39.908823, 116.397470);
    }

    @Test
    public void homeShowsCarouselAndRecruitmentsReloadsAndOpensDetail() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = (ListView) main.findViewById(R.id.listview);
        GridView tags = (GridView) main.findViewById(R.id.gridview);
        // The five recruitments, three carousel pages and four tags all come from the seed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(4, tags.getAdapter().getCount());
        // Waits until the first tag's icon has actually been loaded, not just laid out.
        waitFor(() -> loadedIcon(tags.getChildAt(0)));
        settle();
        // The newest recruitment comes first, with its tag readable inside the tag box.
        View row = list.getChildAt(0);
        assertEquals("车展讲解员", ((TextView) row.findViewById(R.id.desc)).getText().toString());
        TextView tag = (TextView) ((ViewGroup) ((HorizontalListView) row.findViewById(R.id.tag_gridview)).getChildAt(0))
                .findViewById(R.id.desc);
        assertEquals("展会", tag.getText().toString());
        // The laid-out text is no wider than the view, so the tag is not cut off.
        assertTrue(tag.getLayout().getWidth() <= tag.getWidth());

        // Pulling the page down asks the server again: each reply brings fresh adapters.
        Object before = list.getAdapter();
        View ptr = main.findViewById(R.id.ptr_frame_layout);
        // Drags from y 10 down to 800, pulling the page down from its top.
        drag(ptr, 10, 800);
        frames(() -> list.getAdapter() != before && list.getAdapter().getCount() == 5);

        assertTrue(row.findViewById(R.id.detail).performClick());
        // The row's detail button carries the whole recruitment; id 16 is the first row's.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RecruitDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(16, ((RecruitmentDetail) detail.getSerializableExtra("data")).id);

        // After a login the home page reloads with the user's function menu.
        GridView menu = (GridView) main.findViewById(R.id.menu_gridview);
        assertEquals(View.GONE, menu.getVisibility());
        login("13800000002", "123456");
        // The pause and resume make the home page load again, now as the logged-in user.
        controller.pause().resume();
        // Four menu items appear after login; the menu was hidden before it.
        waitFor(() -> menu.getVisibility() == View.VISIBLE && menu.getAdapter().getCount() == 4);
        assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
        settle();
        assertEquals("签到", ((TextView) menu.getChildAt(0).findViewById(R.id.name)).getText().toString());
        waitFor(() -> loadedIcon(menu.getChildAt(0)));
    }

    @Test
    public void recruitTabHasAPagePerTagPagedByTen() throws Exception {
        MainActivity main = start(MainActivity.class);
        GridView tags = (GridView) main.findViewById(R.id.gridview);
        // Waits for the four tags before clicking; settle then lets the grid lay out its cells.
        waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 4);
        settle();
        // A tag on the home page opens the recruit tab at that tag's page.
        tags.performItemClick(tags.getChildAt(2), 2, 0);
        ListView etiquette = pageList(main, 2);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("礼仪", pager.getAdapter().getPageTitle(2).toString());
        assertEquals(2, pager.getCurrentItem());
        // Two rows, fewer than a page of ten, so the footer says nothing more is left.
        frames(() -> rows(etiquette) == 2);
        assertEquals("没有更多了", footerText(etiquette));

        // "More" on the home page brings the tab back at its first page.
        click(main, R.id.tab_home);
        // Waits until the home fragment shows again before clicking its more link.
        frames(() -> main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        click(main, R.id.recruit_more);
        ListView promotion = pageList(main, 0);
        assertEquals(0, pager.getCurrentItem());
        View ptr = main.getSupportFragmentManager().findFragmentByTag(pageTag(0)).getView();
        // Ten rows is exactly one page, so more may follow.
        frames(() -> rows(promotion) == 10);
        // a failed load-more asks for the same page again the next time
        System.setProperty("server.url", "http://127.0.0.1:1/api/");
        // Drags upward from near the bottom to reach the end of the list and start a load-more.
        drag(promotion, promotion.getHeight() - 10, -3000);
        frames(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/api/");
        drag(promotion, promotion.getHeight() - 10, -3000);
        // Twelve rows means the retry fetched page two, ten rows plus the two left; the footer
        // then says there is no more.
        frames(() -> rows(promotion) == 12);
        assertEquals("没有更多了", footerText(promotion));

        // Pulling down from the top reloads from page one, which brings the list back to ten rows.
        drag(ptr, 10, 800);
        frames(() -> rows(promotion) == 10);
    }

    @Test
    public void detailSignupNeedsLoginAndIsRecordedOnce() throws Exception {
        // Only the id is set; the screen fetches the rest from the server.
        RecruitmentDetail seed = new RecruitmentDetail();
        seed.id = 1;
        RecruitDetailActivity detail = start(RecruitDetailActivity.class,
                new Intent().putExtra("data", seed));
        waitFor(() -> ((TextView) detail.findViewById(R.id.recruit_title)).getText().length() > 0);
        assertEquals("饮料促销员（周末）", text(detail, R.id.recruit_title));
        assertEquals("150元/天", text(detail, R.id.wages));
        assertEquals("女", text(detail, R.id.sex_value));
        assertEquals("清泉饮品有限公司", text(detail, R.id.company_value));
        assertEquals("周六、周日", text(detail, R.id.schedule_value));
        assertEquals(1, ((GridView) detail.findViewById(R.id.tag_gridview)).getAdapter().getCount());

        click(detail, R.id.address_name);
        Intent stores = shadowOf(detail).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), stores.getComponent().getClassName());
        // The stores of recruitment 1 are passed on as a comma-separated id list.
        assertEquals("1,2", stores.getStringExtra("ids"));

        // The schedule marks every Saturday and Sunday of this month.
        click(detail, R.id.schedule_right);
        Intent scheduleIntent = shadowOf(detail).getNextStartedActivity();
        RecruitDetailScheduleActivity schedule = start(RecruitDetailScheduleActivity.class, scheduleIntent);
        GridView days = (GridView) schedule.findViewById(R.id.gridview);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The first seven cells are taken as the week header, with Sunday in column 0, so day 1
        // sits at 7 + DAY_OF_WEEK - 1. For example, a month starting on a Wednesday (DAY_OF_WEEK
        // 4) puts day 1 at cell 10, and if it has 31 days it ends before cell 41.
        int from = 7 + first.get(Calendar.DAY_OF_WEEK) - 1;
        int to = from + first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int p = 7; p < days.getAdapter().getCount(); p++) {
            Drawable mark = days.getAdapter().getView(p, null, days).findViewById(R.id.desc).getBackground();
            // Columns 0 and 6 are Sunday and Saturday; a marked day has a BitmapDrawable
            // background.
            boolean weekend = p % 7 == 0 || p % 7 == 6;
            assertEquals("cell " + p, p >= from && p < to && weekend, mark instanceof BitmapDrawable);
        }

        // The store screen lists the stores of the recruitment it is given.
        RecruitDetailStoreActivity storeList = start(RecruitDetailStoreActivity.class,
                new Intent().putExtra("data", scheduleIntent.getSerializableExtra("data")));
        ListView storeRows = (ListView) storeList.findViewById(R.id.listview);
        assertEquals(2, storeRows.getAdapter().getCount());
        assertEquals("家乐福浦东店", ((TextView) storeRows.getAdapter().getView(1, null, storeRows)
                .findViewById(R.id.name)).getText().toString());

        // Logged out, applying leads to the login screen.
        click(detail, R.id.apply);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        login("13800000002", "123456");
        // The same detail screen, now logged in, applies and finishes.
        click(detail, R.id.apply);
        waitFor(detail::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

        // The server keeps the sign-up: a second one is refused with its message.
        RecruitDetailActivity again = start(RecruitDetailActivity.class, new Intent().putExtra("data", seed));
        click(again, R.id.apply);
        waitFor(() -> "您已报名该职位".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-up leaves the screen open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void storesShowOnTheMapWithDistanceAndRoute() throws Exception {
        // Set before the store screen starts, so its distances are measured from this point.
        LocationClient.setStandInLocation(31.2304, 121.4737);
        StoreListActivity stores = start(StoreListActivity.class, new Intent().putExtra("ids", "1,2"));
        ListView list = (ListView) stores.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("联华超市徐汇店", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("徐汇区", ((TextView) row.findViewById(R.id.area)).getText().toString());
        assertEquals("09:00~18:00", ((TextView) row.findViewById(R.id.time)).getText().toString());

        list.performItemClick(row, 0, 0);
        // The item click recorded an intent for StoreMapActivity, which is started here from that
        // intent.
        StoreMapActivity map = start(StoreMapActivity.class, shadowOf(stores).getNextStartedActivity());
        settle();
        List<Marker> markers = markers(map);
        assertEquals(1, markers.size());
        assertEquals(31.1886, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("徐汇区上海市徐汇区漕溪北路398号", text(map, R.id.address));
        // The distance from the set position to the store, shown in kilometres with one decimal.
        assertEquals("5.8千米", text(map, R.id.distance));
        click(map, R.id.nav);
        Intent route = shadowOf(map).getNextStartedActivity();
        // nav hands the route to another app: a VIEW intent whose data holds the store's
        // latitude,longitude.
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertTrue(route.getDataString().contains("31.1886,121.4365"));

        // A manager's project panel holds the activities (JSON, extra "data"); the map shows one
        // marker per store of them and the user's position.
        login("13800000000", "123456");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tab_project);
        // The panel appears after the project data loads; managerPanel looks for it both at the
        // top level and inside the project fragment.
        waitFor(() -> managerPanel(main) != null);
        String activities = managerPanel(main).getArguments().getString("data");
        StoreListMapActivity storeMap = start(StoreListMapActivity.class, new Intent().putExtra("data", activities));
        settle();
        markers = markers(storeMap);
        assertEquals(3, markers.size());
        // Before any marker is tapped, the distance field holds the current-position label.
        assertEquals("当前所在位置", text(storeMap, R.id.distance));
        MapView mapView = (MapView) storeMap.findViewById(R.id.bmapView);
        assertEquals(View.VISIBLE, mapView.getChildAt(0).getVisibility()); // the user's dot

        // Taps the third store marker; the panel switches to that store and its distance.
        assertTrue(markerView(mapView, 2).performClick());
        assertEquals("世纪联华静安店", text(storeMap, R.id.name));
        assertEquals("2.6千米", text(storeMap, R.id.distance));
        click(storeMap, R.id.nav);
        assertTrue(shadowOf(storeMap).getNextStartedActivity().getDataString().contains("31.2243,121.4469"));
    }

    @Test
    public void storeMapsOpenWithoutTheirData() throws Exception {
        // Opened with no extras at all: the screen still opens, its nav starts nothing, and the
        // list map shows no markers.
        StoreMapActivity map = start(StoreMapActivity.class, new Intent());
        settle();
        click(map, R.id.nav);
        assertEquals(null, shadowOf(map).getNextStartedActivity());
        StoreListMapActivity storeMap = start(StoreListMapActivity.class, new Intent());
        settle();
        assertEquals(0, markers(storeMap).size());
    }

    // ---- helpers

    /** A cell's icon shows a loaded (square) picture, not the layout's wide placeholder. */
    private static boolean loadedIcon(View cell) {
        // A cell that is not laid out yet counts as not loaded.
        Drawable d = cell == null ? null : ((ImageView) cell.findViewById(R.id.image)).getDrawable();
        return d instanceof BitmapDrawable
                && ((BitmapDrawable) d).getBitmap().getWidth() == ((BitmapDrawable) d).getBitmap().getHeight();
    }

    /** A finger drag from fromY to toY, slow enough to end without a fling. */
    private static void drag(View view, float fromY, float toY) {
        // Ten moves 50 ms apart, then the up event 1.5 s after the last move at the same spot, so
        // the release speed is zero. For a drag from 10 to 800, the moves land at 89, 168 and so
        // on up to 800.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Runs the main looper as frames 16 ms apart until the condition holds, then two seconds more
     * so that the header's animations end. The pull-to-refresh header animates by re-posting
     * itself at once, which a plain idle of the paused looper (whose clock stands still) would run
     * for ever.
     */
    private static void frames(Callable<Boolean> condition) throws Exception {
        // Each frame runs up to 50 pending tasks, then moves the clock 16 ms. after counts 125
        // frames, 2 s of clock time, starting from the first frame in which the condition holds,
        // all within a 10 s real-time limit.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        int after = 125;
        while (after > 0) {
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            Thread.sleep(2);
            // Once counting starts the condition is not checked again, so it may turn false in the
            // last two seconds without failing.
            if (after < 125 || condition.call()) {
                after--;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static String pageTag(int page) {
        // The tag a FragmentPagerAdapter gives its pages, built from the pager's id and the page
        // number.
        return "android:switcher:" + R.id.pager + ":" + page;
    }

    /** The list of the recruit tab's page. */
    private static ListView pageList(MainActivity main, int page) throws Exception {
        frames(() -> main.getSupportFragmentManager().findFragmentByTag(pageTag(page)) != null);
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(pageTag(page));
        return (ListView) fragment.getView().findViewById(R.id.listview);
    }

    private static int rows(ListView list) {
        // Counts rows without the load-more footer.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String footerText(ListView list) {
        // The footer is the adapter's last item; a hidden footer reads as empty text.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return footer.getVisibility() == View.VISIBLE
                ? ((TextView) footer.findViewById(R.id.load_more_text)).getText().toString() : "";
    }

    private static Fragment managerPanel(MainActivity main) {
        Fragment project = main.getSupportFragmentManager().findFragmentByTag("project");
        Fragment panel = main.getSupportFragmentManager().findFragmentByTag("manager");
        // The panel may sit in the activity or inside the project fragment; both are checked, the
        // activity first.
        return panel != null ? panel : project.getChildFragmentManager().findFragmentByTag("manager");
    }

    private static List<Marker> markers(android.app.Activity activity) {
        List<Marker> out = new ArrayList<>();
        // Collects markers in the map's child order, found by the Marker in each child's tag.
        ViewGroup map = (ViewGroup) activity.findViewById(R.id.bmapView);
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) {
                out.add((Marker) map.getChildAt(i).getTag());
            }
        }
        return out;
    }

    private static View markerView(ViewGroup map, int index) {
        int seen = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            // seen++ compares before counting up, so index 0 is the first marker child; an index
            // past the last marker returns null.
            if (map.getChildAt(i).getTag() instanceof Marker && seen++ == index) {
                return map.getChildAt(i);
            }
        }
        return null;
    }
}
