/*
 * Drives the launcher, the splash and the main screen through an AppHost, the way a person would,
 * against the shared MuseumServer. It checks visible texts, list rows, the shown fragment, toasts
 * and queued downloads. The static helpers turn the host's views and the download service into
 * plain values that the assertions can compare. Tests that edit the server's JSON state hold the
 * SERVER lock while they do it, and they put the old value back in a finally block so later tests
 * see the usual data.
 */
package com.dorrotec.suzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrotec.suzhou.activity.ActivityDetailActivity;
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.dorrotec.suzhou.activity.AllActivityFragment;
import com.dorrotec.suzhou.collection.CollectionFragment;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.exhibition.ExhibitionFragment;
import com.dorrotec.suzhou.exhibition.TempShowInfo;
import com.dorrotec.suzhou.homepage.ActivityListFragment;
import com.dorrotec.suzhou.homepage.TempShowListFragment;
import com.dorrotec.suzhou.homepage.VoiceCodeSearchActivity;
import com.dorrotec.suzhou.indoorlocation.IndoorLocationFragment;
import com.dorrotec.suzhou.museum.MuseumFragment;
import com.dorrotec.suzhou.server.MuseumServer;
import com.dorrotec.suzhou.usercenter.UserCenterFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the start and the main screen, each run from the launcher as a person uses the app. */
@RunWith(MuseumTestRunner.class)
public class MainScreenJobsTest {
    /**
     * This is the runner's own server instance, so edits to its state change what the app receives
     * in every test.
     */
    static final MuseumServer SERVER = MuseumTestRunner.SERVER;
    /**
     * JUnit creates a new test instance for each test method, so each test drives its own host.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs before every test, so a login left by an earlier test cannot leak in: an empty ID and
     * null user information are the logged-out state.
     */
    @Before
    public void loggedOut() {
        StaticFieldsAndMethods.userID = "";
        StaticFieldsAndMethods.userInformation = null;
    }

    /** Starts the launcher and lets the splash pass to the main screen with its first list. */
    static AppHost home(AppHost host) throws Exception {
        // The cast picks the String overload of launch. The first waitReplies lets the splash's
        // requests finish. Passing 2000 ms of clock lets the splash hand over to MainActivity, and
        // the last waitReplies lets its first list load.
        return host.launch((String) null).waitReplies().pass(2000).waitReplies();
    }

    static void setServedVersion(int version) {
        // Holds the SERVER lock while changing its shared state, like every other edit of that
        // state in these tests.
        synchronized (SERVER) {
            SERVER.state().getAsJsonObject("version").addProperty("version", version);
        }
    }

    /** The rows of the shown list with this id name (header and footer left out). */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(AppHost host, String id) throws Exception {
        // The view with this id must be a ListView with an adapter set, or this throws.
        ListAdapter adapter = ((ListView) host.find(id)).getAdapter();
        List<T> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) != null) rows.add((T) adapter.getItem(i));
        return rows;
    }

    static List<String> names(List<ActivityInfo> rows) {
        List<String> names = new ArrayList<>();
        for (ActivityInfo a : rows) names.add(a.Name);
        return names;
    }

    /** The one fragment MainActivity shows in its container. */
    static Class<?> shown(AppHost host) {
        Fragment visible = null;
        // host.top() must be MainActivity, or the cast throws. All fragments of its manager are
        // checked, and the assertion below fails as soon as a second one is visible.
        for (Fragment f : ((MainActivity) host.top()).getSupportFragmentManager().getFragments())
            if (f.isVisible()) {
                assertNull("two fragments shown", visible);
                visible = f;
            }
        return visible.getClass();
    }

    static String request(long id) {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Looks up the request the download manager's shadow recorded under this id and returns
        // its URI as text.
        return shadowOf(shadowOf(dm).getRequest(id)).getUri().toString();
    }

    @Test
    public void splashOffersTheUpdateOfANewerServedVersionThenOpensTheMainScreen() throws Exception {
        // The served version becomes 9 for this test. The finally block sets it back to 8.
        setServedVersion(9);
        try {
            // There is only a waitReplies and no pass of the clock, so the splash is still on
            // screen with its update question.
            host.launch((String) null).waitReplies();
            assertTrue(host.texts().contains("有新版本，是否进行升级?"));
            // Answering yes queues the download. The 1000 ms pass then lets the main screen
            // appear, which the last assertion checks.
            host.click("是").pass(1000);
            assertEquals("正在后台更新", ShadowToast.getTextOfLatestToast());
            // The APK address is built from the server's base URL.
            assertEquals(SERVER.baseUrl() + "/files/suzhou-museum.apk", request(0));
            assertTrue(host.top() instanceof MainActivity);
        } finally {
            setServedVersion(8);
        }
    }

    @Test
    public void homeCardListsTheRecommendedActivitiesRefreshesLoadsMoreAndARowOpensTheDetail() throws Exception {
        home(host);
        List<String> first = names(rows(host, "data_lv"));
        // The first page holds 10 rows. Two known activities are kept out of it, as the next
        // assertion checks.
        assertEquals(10, first.size());
        assertEquals("虎丘塔文物专题讲座", first.get(0));
        assertTrue(!first.contains("端午香囊制作") && !first.contains("秋季书画鉴赏课"));
        // Tapping row 2 opens the detail screen, which gets the row's ActivityInfo as the
        // Serializable extra "info".
        host.item("data_lv", 2);
        assertTrue(host.top() instanceof ActivityDetailActivity);
        assertEquals("周末亲子导览", ((ActivityInfo) host.top().getIntent().getSerializableExtra("info")).Name);
        host.back();

        JsonObject act = null;
        // Renames the activity with Guid act-11 in the server's data. Its new name is expected at
        // row 0, so this is the row the list shows first.
        synchronized (SERVER) {
            for (com.google.gson.JsonElement e : SERVER.state().getAsJsonArray("activities"))
                if (e.getAsJsonObject().get("Guid").getAsString().equals("act-11")) act = e.getAsJsonObject();
            act.addProperty("Name", "虎丘塔文物专题讲座（改期）");
        }
        try {
            // A downward swipe of 300 px on the list is the pull to refresh, so the list loads
            // again and shows the new name.
            host.swipe("data_lv", 0, 300).waitReplies();
            assertEquals("虎丘塔文物专题讲座（改期）", names(rows(host, "data_lv")).get(0));
        } finally {
            // Puts the old name back even if the assertion failed.
            synchronized (SERVER) { act.addProperty("Name", "虎丘塔文物专题讲座"); }
        }

        // A long upward swipe scrolls to the end of the list, where the next page loads: 10 + 2 =
        // 12 rows, the last one at index 11.
        host.swipe("data_lv", 0, -3000).waitReplies();
        List<String> all = names(rows(host, "data_lv"));
        assertEquals(12, all.size());
        assertEquals("苏绣入门（第二讲）", all.get(11));

    }

    @Test
    public void aSwipeOnTheEdgeStripFlipsToTheRecommendedExhibitionsAndBack() throws Exception {
        home(host);
        // A leftward swipe on the edge strip flips the card to the exhibition list.
        host.swipe("main_side_to_right", -200, 0).waitReplies();
        assertEquals(TempShowListFragment.class, shown(host));
        assertTrue(host.texts().contains("[物换星移]"));
        List<String> shows = new ArrayList<>();
        for (Object t : rows(host, "data_lv")) shows.add(((TempShowInfo) t).TempName);
        assertEquals(3, shows.size());
        assertTrue(shows.contains("吴门四家——明代苏州绘画特展") && !shows.contains("吴地青铜器展"));

        // Lets 1200 ms of clock pass, then swipes the other strip the other way to return.
        host.pass(1200).swipe("main_side_to_left", 200, 0);
        assertEquals(ActivityListFragment.class, shown(host));
        assertTrue(host.texts().contains("[精选活动]"));
    }

    @Test
    public void bottomTabsAndTheSideMenuSwitchTheContent() throws Exception {
        home(host);
        // Each bottom tab must leave exactly one fragment visible, as shown() checks.
        host.click("main_indoorlocation");
        assertEquals(IndoorLocationFragment.class, shown(host));
        host.click("main_museum");
        assertEquals(MuseumFragment.class, shown(host));
        host.click("main_mine");
        assertEquals(UserCenterFragment.class, shown(host));
        host.click("main_choice");
        assertEquals(ActivityListFragment.class, shown(host));

        host.click("actionbar_menu").click("menu_collection");
        assertEquals(CollectionFragment.class, shown(host));
        // While the collection page from the side menu is shown, the bottom buttons are gone. They
        // come back with the home page, as checked at the end.
        assertNull(host.find("bottom_button_container"));
        host.click("actionbar_menu").click("menu_exhibtion");
        assertEquals(ExhibitionFragment.class, shown(host));
        host.click("actionbar_menu").click("menu_activity");
        assertEquals(AllActivityFragment.class, shown(host));
        host.click("actionbar_menu").click("menu_homepage");
        assertEquals(ActivityListFragment.class, shown(host));
        assertTrue(host.find("bottom_button_container") != null);
    }

    @Test
    public void aKnownVoiceCodeShowsTheExhibitAndPlaysItsAudio() throws Exception {
        // Gives the media player shadow a 65000 ms length for the exhibit's audio URL, so the
        // source can be prepared: 65000 ms shows as "01:05" in total_tv.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SERVER.baseUrl() + "/files/ex-101.mp3"), new ShadowMediaPlayer.MediaInfo(65000, 0));
        home(host).click("actionbar_search");
        assertTrue(host.top() instanceof VoiceCodeSearchActivity);
        // Code 101 must map to the exhibit whose name and text are checked below.
        host.type("search_et", "101").click("search_btn").waitReplies();
        assertEquals("澄光熙微展品1", ((TextView) host.find("ruleName_tv")).getText().toString());
        assertTrue(host.texts().contains("这件展品出自澄光熙微展厅。"));
        assertTrue(host.find("image_iv") != null);
        // Letting 3000 ms pass moves playback, so the position label no longer reads "00:00".
        host.pass(3000);
        assertEquals("01:05", ((TextView) host.find("total_tv")).getText().toString());
        assertNotEquals("00:00", ((TextView) host.find("show_tv")).getText().toString());
    }

    @Test
    public void theArButtonOffersTheDownloadWhenTheArAppIsMissing() throws Exception {
        home(host).click("actionbar_ar");
        assertTrue(host.texts().contains("[下载提醒] [是否进行下载?]"));
        host.click("是");
        assertEquals("正在后台下载", ShadowToast.getTextOfLatestToast());
        // The request is read twice. It must be an https address whose path ends in the AR
        // package's file name.
        assertTrue(request(0).startsWith("https://") && request(0).endsWith("/APK/增强现实.apk"));
    }

    @Test
    public void backPressedTwiceLeavesTheApp() throws Exception {
        // After two back presses no activity of the app is on top.
        home(host).back().back();
        assertNull(host.top());
    }
}
