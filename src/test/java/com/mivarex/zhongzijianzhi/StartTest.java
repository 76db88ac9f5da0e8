/*
 * Robolectric tests of app launch and the main screen's tabs: the splash screen handing off to
 * MainActivity, switching among the four tabs, and which tab shows after the activity is
 * recreated. Each test drives activities through helpers inherited from AppTestBase. Each test
 * checks the tab fragments by their tags in the support fragment manager.
 */
package com.mivarex.zhongzijianzhi;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensMainWithHomeTab() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // The splash screen must post its move to MainActivity with a delay of at most one second,
        // so the main looper's clock is run that far ahead before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is started with the splash screen's own intent, so any extras it carries
        // reach the activity as they would in a real launch.
        MainActivity main = start(MainActivity.class, next);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home.isVisible());
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        // The home list fills from data that arrives later, so the adapter's row count is polled
        // rather than checked once.
        waitFor(() -> ((ListView) home.getView().findViewById(R.id.listview)).getAdapter().getCount() > 0);
    }

    @Test
    public void eachTabOpens() throws Exception {
        FragmentActivity main = start(MainActivity.class);
        // The two arrays are parallel: index i pairs a tab button with the fragment tag it must
        // show. Home comes last, so the test also returns to home from another tab instead of only
        // seeing the first state.
        int[] tabs = {R.id.tab_job, R.id.tab_project, R.id.tab_mine, R.id.tab_home};
        String[] tags = {"job", "project", "mine", "home"};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            settle();
            assertTrue(tags[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            for (String other : tags) {
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(other);
                // A tag with no fragment yet also passes, so tabs not opened so far don't fail the
                // check.
                assertTrue(other.equals(tags[i]) || fragment == null || !fragment.isVisible());
            }
        }
    }

    @Test
    public void recreatedMainShowsOnlyTheHomeTab() throws Exception {
        // setup() takes the activity through create, start, resume and visible. The controller is
        // kept so that recreate() can rebuild the same activity from its saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.tab_mine);
        settle();
        controller.recreate();
        settle();
        FragmentActivity main = controller.get();
        // Both fragments must be restored by the fragment manager after recreation, or these
        // lookups give null and the test fails with an exception rather than an assertion.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
    }
}
