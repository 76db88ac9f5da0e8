/*
 * Robolectric tests drive the app's project screens: the activity list, the photo feedback flow
 * through picker, upload and viewer, star and slider evaluations, the two-tab feedback detail, and
 * the role panels on the main screen. Each test logs in as one of two accounts, starts a screen,
 * acts on its views, and then checks the views, started intents, result codes and toasts. The
 * helpers build shared starting points: a loaded activity list, an evaluation screen with its rows
 * built, a visible role panel, and a photo stored on the device. Data loads asynchronously, so
 * tests wait with waitFor before asserting on adapters.
 */
package com.mivarex.zhongzijianzhi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.activity.InviteDetailActivity;
import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.activity.MoreProjectListActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectActivitListActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectEvaluateActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectFeedbackActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectFeedbackDetailActivity;
import com.mivarex.zhongzijianzhi.activity.photo.PhotoPagerActivity;
import com.mivarex.zhongzijianzhi.activity.photo.PhotoPickerActivity;
import com.mivarex.zhongzijianzhi.constant.TypeLabels;
import com.mivarex.zhongzijianzhi.model.rep.ActivitDetail;
import com.mivarex.zhongzijianzhi.widget.SliderProgressLayout;
import com.mivarex.zhongzijianzhi.widget.StarProgressLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProjectPanelsJobsTest extends AppTestBase {

    /**
     * Builds a fresh view for the position straight from the adapter, with null as the convertView
     * so nothing is recycled; clicks on its children reach the listeners the adapter sets on them.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /** A photo on the device: its MediaStore row, and the file the row names. */
    private static void addDevicePhoto(String name) throws Exception {
        // The rows go into the application's content resolver, and the picker started later lists
        // them from MediaStore.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The inserted row holds only a display name and MIME type, so it is queried straight back
        // for its DATA column, which is the file path the store gave it.
        Cursor cursor = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // An empty cursor means the insert gave no readable row; failing here shows the fault at
        // setup rather than later in the picker.
        assertTrue(cursor.moveToFirst());
        File file = new File(cursor.getString(0));
        cursor.close();
        // Files.write does not create missing directories, so the parent folders are made first.
        file.getParentFile().mkdirs();
        // A short fixed byte sequence makes the file exist with content, unlike the missing path
        // the failed-upload test hands back.
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
    }

    /** The manager's activity list opened for feedback (true) or evaluation (false), once loaded. */
    private static ProjectActivitListActivity activityList(boolean feedback) throws Exception {
        // The flag travels as the goFeedback extra; the manager panel test checks that its
        // feedback shortcut sets it and its evaluate shortcut does not.
        final ProjectActivitListActivity list = start(ProjectActivitListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectActivitListActivity.class)
                        .putExtra("goFeedback", feedback));
        final ListView rows = (ListView) list.findViewById(R.id.listview);
        // The list fills asynchronously; three is the number of activities the manager account has
        // in the test data.
        waitFor(() -> rows.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void activityRowWithNoSellersShowsNoNames() throws Exception {
        // This account is the one the tests treat as the manager.
        login("13800000000", "123456");
        ListView rows = (ListView) activityList(false).findViewById(R.id.listview);
        // Row 0's view is built only so it can be passed back as a recycled convertView for row 1.
        View row = rows.getAdapter().getView(0, null, rows);
        ((ActivitDetail) rows.getAdapter().getItem(1)).userList = new ArrayList<>();
        // Row 1's userList is emptied while the recycled view still holds row 0's names, so the
        // empty text shows that binding clears the field instead of leaving stale names.
        assertEquals("", text(rows.getAdapter().getView(1, row, rows), R.id.sellers));
    }

    @Test
    public void sitePhotosArePickedUploadedViewedAndSubmitted() throws Exception {
        login("13800000000", "123456");
        ProjectActivitListActivity list = activityList(true);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // The list was opened with feedback true, so clicking position 0 should start the feedback
        // screen for result.
        rows.performItemClick(null, 0, 0);
        // The recorded intent is used twice: to start the feedback screen here, and later to
        // deliver that screen's result back to the list.
        Intent feedbackIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ProjectFeedbackActivity.class.getName(), feedbackIntent.getComponent().getClassName());
        ProjectFeedbackActivity feedback = start(ProjectFeedbackActivity.class, feedbackIntent);
        GridView grid = (GridView) feedback.findViewById(R.id.gridview);
        assertEquals("夏日饮品促销·徐汇店", ((TextView) feedback.findViewById(R.id.project_name)).getText().toString());

        // nothing uploaded yet: refused
        click(feedback, R.id.submit);
        // The first submit comes before any photo is picked, so the latest toast must be the
        // no-photo refusal.
        assertEquals("请先上传图片", ShadowToast.getTextOfLatestToast());

        // the add cell opens the picker, which lists the device's photos
        assertTrue(cell(grid, 0).findViewById(R.id.photo).performClick());
        // With nothing picked the grid holds only the add cell at position 0.
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The photos are stored after the picker intent is captured but before the picker starts,
        // so its query finds all three.
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            addDevicePhoto(name);
        }
        // Granted before the picker starts, because the picker reads the device's images through
        // MediaStore.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, pick.intent);
        GridView pickerGrid = (GridView) picker.findViewById(R.id.gridview);
        assertEquals(3, pickerGrid.getAdapter().getCount());
        // getGlobalVisibleRect returns false when no part of the view is on screen.
        assertTrue(pickerGrid.getGlobalVisibleRect(new Rect())); // under the title bar, on the screen
        // Positions 0 and 2 are picked, leaving the middle photo out, so two paths come back.
        pickerGrid.performItemClick(null, 0, 0);
        pickerGrid.performItemClick(null, 2, 2);
        // The title bar's right button confirms the selection and finishes the picker, with the
        // picked paths in its result intent.
        click(picker, R.id.tv_title_right);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // the selection comes back, each photo is uploaded to the store and its cell shows it done
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Two photos plus the add cell make three entries; state 2 on both photo items is the
        // value this test waits for after a good upload.
        waitFor(() -> grid.getAdapter().getCount() == 3
                && ((ProjectFeedbackActivity.PhotoItem) grid.getAdapter().getItem(0)).state == 2
                && ((ProjectFeedbackActivity.PhotoItem) grid.getAdapter().getItem(1)).state == 2);
        // Cell 0 now shows the first photo, and its progress view is hidden once its upload has
        // settled.
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.progress).getVisibility());
        // The re-upload button is shown once the grid holds photos.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.reupload).getVisibility());

        // a photo opens the viewer over the uploaded photos
        assertTrue(cell(grid, 1).findViewById(R.id.photo).performClick());
        PhotoPagerActivity pager = next(feedback, PhotoPagerActivity.class);
        // The viewer's title shows position over count: the second of two photos.
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());

        // the text is required, then the feedback is kept and the detail shows it
        click(feedback, R.id.submit);
        // Photos are uploaded but the text is empty, so this refusal comes from the missing
        // content.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.content, "试饮台已布置好");
        click(feedback, R.id.submit);
        // Saving is asynchronous; the screen finishes only once the save has gone through.
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // RESULT_OK handed back to the list makes the list finish as well, so the user goes back
        // past it.
        shadowOf(list).receiveResult(feedbackIntent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());

        // The detail gets the same serialized activity extra the list put on the feedback intent,
        // so it loads what was just saved.
        ProjectFeedbackDetailActivity detail = start(ProjectFeedbackDetailActivity.class,
                new Intent(feedback, ProjectFeedbackDetailActivity.class)
                        .putExtra("activit", feedbackIntent.getSerializableExtra("activit")));
        TextView text = (TextView) detail.findViewById(R.id.feedback_content);
        waitFor(() -> "试饮台已布置好".equals(text.getText().toString()));
        // Two entries, one for each uploaded photo.
        assertEquals(2, ((GridView) detail.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void failedUploadShowsInItsCellAndCanBeRedone() throws Exception {
        login("13800000000", "123456");
        ProjectActivitListActivity list = activityList(true);
        ((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ProjectFeedbackActivity feedback = next(list, ProjectFeedbackActivity.class);
        GridView grid = (GridView) feedback.findViewById(R.id.gridview);

        // the picker's result names a photo that is gone: its upload fails
        assertTrue(cell(grid, 0).findViewById(R.id.photo).performClick());
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // A path that is not on disk goes straight into the picker's result key, which makes the
        // upload fail without going through the picker screen.
        Intent picked = new Intent().putStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS,
                new ArrayList<>(Collections.singletonList("/nonexistent/gone.png")));
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, picked);
        // State 3 is the value this test waits for after a failed upload; item 0 is still the
        // photo.
        waitFor(() -> ((ProjectFeedbackActivity.PhotoItem) grid.getAdapter().getItem(0)).state == 3);
        // A failed upload also hides the progress view.
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.progress).getVisibility());

        // the viewer opens over it, with an empty page for the photo that has no address
        assertTrue(cell(grid, 0).findViewById(R.id.photo).performClick());
        // The failed photo still counts as a page in the viewer, giving one of one.
        assertEquals("1/1", text(next(feedback, PhotoPagerActivity.class), R.id.tv_title));

        // with no photo uploaded the feedback is refused
        type(feedback, R.id.content, "试饮台已布置好");
        // The content is filled in first, so this refusal can only come from having no good
        // upload.
        click(feedback, R.id.submit);
        assertEquals("请先上传图片", ShadowToast.getTextOfLatestToast());

        // upload again clears the photos and reopens the picker
        click(feedback, R.id.reupload);
        // Re-upload drops every photo, leaving just the add cell, and starts the picker again in
        // the same step.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(PhotoPickerActivity.class.getName(),
                shadowOf(feedback).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Opens the evaluation of the first activity from the evaluation list; returns it once its rows are built. */
    private static ProjectEvaluateActivity evaluateFirstActivity(int rows) throws Exception {
        ProjectActivitListActivity list = activityList(false);
        ((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // The list was opened with feedback false, so the click starts the evaluation screen for
        // result.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        ProjectEvaluateActivity evaluate = start(ProjectEvaluateActivity.class, open.intent);
        LinearLayout types = (LinearLayout) evaluate.findViewById(R.id.evaluate_types);
        // Score-type rows are added to evaluate_types once the data arrives; waiting for the exact
        // count means every row exists before stars or sliders are touched.
        waitFor(() -> types.getChildCount() == rows);
        return evaluate;
    }

    @Test
    public void activitiesAreEvaluatedWithStarsAndSliders() throws Exception {
        // the manager scores with stars, for the person picked
        login("13800000000", "123456");
        // The first activity has three score types for this account.
        ProjectEvaluateActivity evaluate = evaluateFirstActivity(3);
        LinearLayout types = (LinearLayout) evaluate.findViewById(R.id.evaluate_types);
        // The seller field starts at the first person of the activity.
        assertEquals("李小美", ((TextView) evaluate.findViewById(R.id.seller)).getText().toString());
        // Clicking the seller opens a grid of people, and position 1 picks the second one.
        click(evaluate, R.id.seller);
        ((GridView) evaluate.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        assertEquals("赵晓晴", ((TextView) evaluate.findViewById(R.id.seller)).getText().toString());
        // Star counts from 1 to 5 map to child index count minus one: 4 clicks child 3, the fourth
        // star.
        int[] stars = {4, 5, 2};
        for (int i = 0; i < stars.length; i++) {
            LinearLayout row = (LinearLayout) types.getChildAt(i).findViewById(R.id.stars);
            assertTrue(row.getChildAt(stars[i] - 1).performClick());
        }
        click(evaluate, R.id.submit);
        waitFor(evaluate::isFinishing);
        // The result goes back to the list that started the screen for result.
        assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());

        // the server keeps the scores: the screen shows them when opened again
        evaluate = evaluateFirstActivity(3);
        // The reopened screen is a new instance, so the star counts read below come from the saved
        // data and not from the old screen.
        types = (LinearLayout) evaluate.findViewById(R.id.evaluate_types);
        for (int i = 0; i < stars.length; i++) {
            // Each row is itself a StarProgressLayout, so getStarNum reads the loaded value
            // directly.
            assertEquals(stars[i], ((StarProgressLayout) types.getChildAt(i)).getStarNum());
        }

        // the factory scores with sliders
        login("13800000003", "123456");
        // Same activity, but for this account the rows are SliderProgressLayout instead of stars.
        evaluate = evaluateFirstActivity(3);
        types = (LinearLayout) evaluate.findViewById(R.id.evaluate_types);
        ((SeekBar) types.getChildAt(1).findViewById(R.id.seekbar)).setProgress(3);
        // The row's score label follows the seek bar, showing the progress value with its unit.
        assertEquals("3分", ((TextView) types.getChildAt(1).findViewById(R.id.score)).getText().toString());
        click(evaluate, R.id.submit);
        waitFor(evaluate::isFinishing);
        // The screen is reopened after saving: the moved slider keeps 3, and row 0, never moved,
        // reads 0.
        types = (LinearLayout) evaluateFirstActivity(3).findViewById(R.id.evaluate_types);
        assertEquals(3, ((SliderProgressLayout) types.getChildAt(1)).getStarNum());
        assertEquals(0, ((SliderProgressLayout) types.getChildAt(0)).getStarNum());
    }

    /** MainActivity's project tab after logging in; returns the role panel once its data is in. */
    private static Fragment projectPanel(MainActivity main, String tag) throws Exception {
        // The project tab shows the role's panel fragment under a tag, "manager" or "factory"
        // depending on the account.
        click(main, R.id.tab_project);
        // Both conditions are needed, because a tag match alone would also accept a fragment that
        // is hidden.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        // Callers read list data as soon as this returns, so pending work is settled first.
        settle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void feedbackDetailShowsOwnAndOtherFeedback() throws Exception {
        login("13800000003", "123456");
        MainActivity main = start(MainActivity.class);
        Fragment panel = projectPanel(main, "factory");
        ListView rows = (ListView) panel.getView().findViewById(R.id.listview);
        // Header views take up ListView positions, so the third activity sits at the header count
        // plus 2.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 0);
        ProjectFeedbackDetailActivity detail = next(main, ProjectFeedbackDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        GridView photos = (GridView) detail.findViewById(R.id.gridview);
        ListView evaluations = (ListView) detail.findViewById(R.id.listview);
        assertEquals("中秋礼盒推广·静安店", text(root, R.id.project_name));
        // The second tab's title is checked here before the test switches to it.
        assertEquals("督导反馈", text(root, R.id.tv_title2));

        // own tab: the factory's photo, text and scores
        waitFor(() -> photos.getAdapter().getCount() == 1);
        // The own tab comes first, with one photo and the factory's own text.
        assertEquals("礼盒陈列整齐，顾客反响好", text(root, R.id.feedback_content));
        // Re-upload is offered on the own tab; it is hidden once the other tab is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reupload).getVisibility());
        assertEquals(1, evaluations.getAdapter().getCount());
        View own = evaluations.getAdapter().getView(0, null, evaluations);
        // The row label joins a fixed prefix with the name of the person evaluated.
        assertEquals("现场评价:赵晓晴", text(own, R.id.names));
        assertEquals(2, ((LinearLayout) own.findViewById(R.id.evaluate_types)).getChildCount());
        // The revolaute view is visible only on the own tab's evaluations here.
        assertEquals(View.VISIBLE, own.findViewById(R.id.revolaute).getVisibility());

        // other tab: the manager's photos, text and scores, read only
        click(detail, R.id.tv_title2);
        // The same grid and list views now show the other side's data, read right after the click
        // with no wait.
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals("礼盒试吃台已布置，堆头醒目", text(root, R.id.feedback_content));
        assertEquals(View.GONE, detail.findViewById(R.id.reupload).getVisibility());
        View other = evaluations.getAdapter().getView(0, null, evaluations);
        assertEquals("评价人:王督导", text(other, R.id.evaluate_people));
        assertEquals(View.GONE, other.findViewById(R.id.revolaute).getVisibility());
        // The first score type of the other side's evaluation holds five stars.
        assertEquals(5, ((StarProgressLayout) ((LinearLayout) other.findViewById(R.id.evaluate_types)).getChildAt(0))
                .getStarNum());

        // a photo opens the viewer at that photo
        assertTrue(photos.getAdapter().getView(1, null, photos).findViewById(R.id.photo).performClick());
        // Clicking the photo at position 1 opens the viewer at that photo, the second of two.
        assertEquals("2/2", text(next(detail, PhotoPagerActivity.class).getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void factoryPanelListsProjectsAndFiltersActivities() throws Exception {
        login("13800000003", "123456");
        MainActivity main = start(MainActivity.class);
        Fragment panel = projectPanel(main, "factory");
        ListView rows = (ListView) panel.getView().findViewById(R.id.listview);
        ListView projects = (ListView) panel.getView().findViewById(R.id.project_listview);

        // the projects' material with its kind, the activities with store and area
        assertEquals(6, projects.getAdapter().getCount());
        View material = projects.getAdapter().getView(1, null, projects);
        assertEquals("试饮台布置培训", text(material, R.id.desc));
        // The expected tag comes from TypeLabels for the "media" kind, so the test follows
        // whatever label the app maps it to.
        assertEquals(TypeLabels.getTypeLabel("media"), text(material, R.id.tag));
        // The activity list has header views, so its adapter is a HeaderViewListAdapter; the
        // wrapped adapter counts activities without the headers.
        ListAdapter activities = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        assertEquals(3, activities.getCount());
        // The address joins store and area with a bar separator.
        assertEquals("家乐福浦东店 | 浦东新区", text(activities.getView(1, null, rows), R.id.address));
        // a recycled row shows no sellers for an activity without promotions
        View first = activities.getView(0, null, rows);
        ((ActivitDetail) activities.getItem(1)).promotionList = new ArrayList<>();
        // This is the same recycled-row check as in the manager panel, but this adapter reads
        // promotionList.
        assertEquals("", text(activities.getView(1, first, rows), R.id.sellers));

        // the filter offers the activities and their areas; picking an area keeps its activities
        click(main, R.id.filter);
        // The filter fragment is attached only after pending work runs, so the test settles before
        // looking it up.
        settle();
        Fragment filter = main.getSupportFragmentManager().findFragmentByTag("filter");
        ListView options = (ListView) filter.getView().findViewById(R.id.listview);
        // Eight options, covering the activities and their areas; the area under test is the last
        // one, at position 7.
        assertEquals(8, options.getAdapter().getCount());
        View area = options.getAdapter().getView(7, null, options);
        assertEquals("静安区", text(area, R.id.name));
        // Clicking the option's own view selects it; ok then applies the choice and closes the
        // filter.
        assertTrue(area.performClick());
        click(main, R.id.ok);
        settle();
        assertFalse(filter.isAdded());
        // The wrapped adapter is read again rather than reused from before the filter.
        activities = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        // Only one activity remains in the chosen area.
        assertEquals(1, activities.getCount());
        assertEquals("中秋礼盒推广·静安店", text(activities.getView(0, null, rows), R.id.title));

        // more opens the whole project material
        click(main, R.id.project_more);
        // The more button starts a plain activity, not one for result, so the shadow records it as
        // the next started activity.
        assertEquals(MoreProjectListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterPanelOpenWhenTheScreenIsRecreatedCloses() throws Exception {
        login("13800000003", "123456");
        // The controller is kept because recreate() is called on it later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        projectPanel(screen.get(), "factory");
        click(screen.get(), R.id.filter);
        settle();
        // recreate() destroys the activity and builds a new one from its saved state, as on a
        // configuration change; get() returns the new instance.
        MainActivity main = screen.recreate().get();
        settle();
        // The filter panel that was open must not come back from the saved state.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("filter"));
    }

    @Test
    public void managerPanelListsActivitiesWithShortcuts() throws Exception {
        login("13800000000", "123456");
        MainActivity main = start(MainActivity.class);
        Fragment panel = projectPanel(main, "manager");
        ListView rows = (ListView) panel.getView().findViewById(R.id.listview);
        // Here positions map straight to the three activities, and getItem casts directly to
        // ActivitDetail.
        assertEquals(3, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        // Sellers are joined in list order with the list separator.
        assertEquals("李小美、赵晓晴", text(first, R.id.sellers));
        // a recycled row shows no sellers for an activity without promotions
        ((ActivitDetail) rows.getAdapter().getItem(2)).promotionList = new ArrayList<>();
        // Row 0's view is reused for row 2 after its promotionList is emptied; the empty text
        // shows the old names are cleared.
        assertEquals("", text(rows.getAdapter().getView(2, first, rows), R.id.sellers));

        // a row opens its feedback detail
        rows.performItemClick(null, 1, 0);
        // The manager's row click starts the detail as a plain activity, not for result.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectFeedbackDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The "activit" extra carries the serialized ActivitDetail of the clicked row 1.
        assertEquals("夏日饮品促销·浦东店", ((ActivitDetail) detail.getSerializableExtra("activit")).activityName);

        // evaluate and feedback open the activity list for each
        int[] shortcuts = {R.id.evaluate, R.id.feedback};
        for (int i = 0; i < shortcuts.length; i++) {
            click(main, shortcuts[i]);
            Intent list = shadowOf(main).getNextStartedActivity();
            assertEquals(ProjectActivitListActivity.class.getName(), list.getComponent().getClassName());
            // Index 1 is the feedback shortcut, so goFeedback must be true only on that pass.
            assertEquals(i == 1, list.getBooleanExtra("goFeedback", false));
        }

        // invite shows the manager's invitation code
        click(main, R.id.invite);
        InviteDetailActivity invite = next(main, InviteDetailActivity.class);
        // The invitation code loads asynchronously; this value belongs to the manager account in
        // the test data.
        waitFor(() -> "ZZ0001".equals(text(invite.getWindow().getDecorView(), R.id.invite_code)));

        // share offers the platforms and hands the text to the system share sheet
        click(main, R.id.share);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog lists three platforms, and item 1 is the second one.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        assertEquals("微信", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT; the shared text is read from that
        // inner intent.
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // After the chooser starts, a toast names the chosen platform.
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }
}
