/*
 * Drives the app under MuseumTestRunner through AppHost, which launches screens, clicks views by
 * id or text, waits for server replies and lets time pass, then checks the top activity, the shown
 * fragment and the latest toast. Sign-in, the home screen and fresh ID card numbers come from
 * helpers in OlderAppJobsTest. Some tests change the server's shared JSON state to force an error
 * path. They make each change under a lock on MuseumTestRunner.SERVER and undo it in a finally
 * block, so a failed assertion still leaves the data as the other tests expect it.
 */
package com.dorrotec.suzhou.view;

import static com.dorrotec.suzhou.view.OlderAppJobsTest.freshIdCard;
import static com.dorrotec.suzhou.view.OlderAppJobsTest.home;
import static com.dorrotec.suzhou.view.OlderAppJobsTest.signIn;
import static com.dorrotec.suzhou.view.OlderAppJobsTest.signInNewVisitor;
import static com.dorrotec.suzhou.view.OlderAppJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dorrotec.common.Tools_Information;
import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.HomePageFragment;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.dorrotec.suzhou.exhibit.ExhibitDetailActivity;
import com.dorrotec.suzhou.museum.BookMuseumTicketsFragment;
import com.dorrotec.suzhou.museum.MuseumDetailFragment;
import com.dorrotec.suzhou.user.UserCenterActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules and error paths the older generation's jobs rest on. */
@RunWith(MuseumTestRunner.class)
public class OlderAppRulesTest {

    /** Sets a number in the stand-in's live state and answers the old value. */
    private static int setServerNumber(String object, String key, int value) {
        // Locking on SERVER keeps this read-and-write from interleaving with other code that locks
        // the same object. If the object or key is missing, Gson returns null and a
        // NullPointerException follows before anything is written. The returned value lets a
        // caller restore the state: setServerNumber("visit", "capacity", 0) gives back the
        // previous capacity for its finally block.
        synchronized (MuseumTestRunner.SERVER) {
            com.google.gson.JsonObject o = MuseumTestRunner.SERVER.state().getAsJsonObject(object);
            int old = o.get(key).getAsInt();
            o.addProperty(key, value);
            return old;
        }
    }

    @Test
    public void welcomeWithWifiOffWarnsAboutDataAndGoesOnOnlyWhenAcknowledged() throws Exception {
        // With wifi off, the welcome screen must stop on the data-use warning. It is still on top
        // after 3000 ms have passed, so it does not move on by itself.
        AppHost host = new AppHost().wifi(false).launch(Activity_Welcome.class.getName()).waitReplies().pass(3000);
        assertTrue(host.top() instanceof Activity_Welcome);
        assertTrue(host.texts().contains("流量消耗提醒"));
        // Only pressing the acknowledge button leads on to Activity_Main.
        host.click("我知道了").waitReplies().pass(2000);
        assertTrue(host.top() instanceof Activity_Main);
    }

    @Test
    public void theHomePageWithoutRecommendedRelicsStillOpens() throws Exception {
        // Collects every collection whose Recommend is 1 and sets it to 0, so the home page gets
        // no recommended relic. Entries with no Recommend member or another value are left alone.
        List<JsonObject> recommended = new ArrayList<>();
        synchronized (MuseumTestRunner.SERVER) {
            for (JsonElement e : MuseumTestRunner.SERVER.state().getAsJsonArray("collections")) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("Recommend") && c.get("Recommend").getAsInt() == 1) {
                    recommended.add(c);
                    c.addProperty("Recommend", 0);
                }
            }
        }
        // The finally block sets Recommend back to 1 on exactly the entries that were changed,
        // even when an assertion fails.
        try {
            AppHost host = home();
            // The home fragment still opens with the empty list, and the data problem is reported
            // as a toast.
            assertTrue(((Activity_Main) host.top()).getmContent() instanceof HomePageFragment);
            assertTrue(ShadowToast.showedToast("展品数据异常"));
        } finally {
            synchronized (MuseumTestRunner.SERVER) {
                for (JsonObject c : recommended) c.addProperty("Recommend", 1);
            }
        }
    }

    @Test
    public void welcomeOffersTheUpdateWhenTheServedVersionIsNewerAndDownloadsIt() throws Exception {
        // The test relies on a served version of 9 being newer than the app's, so that the update
        // dialog appears.
        int served = setServerNumber("version", "version", 9);
        try {
            AppHost host = new AppHost().launch(Activity_Welcome.class.getName()).waitReplies().pass(3000);
            assertTrue(host.top() instanceof Activity_Welcome);
            assertTrue(host.texts().contains("发现新版本"));
            host.click("是");
            assertEquals("正在后台更新", ShadowToast.getTextOfLatestToast());
            // Robolectric's ShadowDownloadManager records each enqueued request without
            // downloading anything.
            ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
            assertEquals(1, downloads.getRequestCount());
            // The test does not know the request id, so it probes ids 0 to 99 and keeps the first
            // one that holds a request. Since exactly one request was counted, that is the update
            // download.
            DownloadManager.Request request = null;
            for (long id = 0; request == null && id < 100; id++) request = downloads.getRequest(id);
            assertEquals(MuseumTestRunner.SERVER.baseUrl() + "/files/suzhou-museum.apk", shadowOf(request).getUri().toString());
            // After the download starts, the welcome screen still goes on to the main activity.
            host.pass(1000);
            assertTrue(host.top() instanceof Activity_Main);
        } finally {
            setServerNumber("version", "version", served);
        }
    }

    @Test
    public void loggedOutVisitBookingSendsToTheOlderUserCentre() throws Exception {
        // Clearing userID signs the user out before the booking button is pressed.
        Tools_Information.userID = null;
        AppHost host = home().click("homepage_booktickets");
        assertEquals("请先登录再预约", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof UserCenterActivity);
    }

    @Test
    public void bookingFromTheMuseumDetailGoesBackToTheDetail() throws Exception {
        signIn("u-zhangsan");
        // Booking is opened from the museum detail page, so BookMuseumTicketsFragment gets its
        // fromMuseumDetail flag. Because of that flag, back returns to a visible
        // MuseumDetailFragment.
        AppHost host = home().click("homepage_MusIntroduction").waitReplies().click("activity_museum_detail_booktickets").waitReplies();
        Activity_Main main = (Activity_Main) host.top();
        assertTrue(((BookMuseumTicketsFragment) main.getmContent()).fromMuseumDetail);
        host.back();
        assertTrue(main.getmContent() instanceof MuseumDetailFragment);
        assertTrue(main.getmContent().isVisible());
    }

    @Test
    public void aSecondVisitBookingOfTheSamePersonIsRefusedWithTheServersMessage() throws Exception {
        signIn("u-zhangsan");
        AppHost host = home().click("homepage_booktickets").waitReplies();
        // The first submit uses a never-used ID card, so it succeeds. The second submit sends the
        // same form again.
        host.type("book_museum_idcard", freshIdCard()).click("book_museum_submit").waitReplies();
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        host.click("book_museum_submit").waitReplies();
        // Only the prefix is checked, because the rest of the refusal text comes from the server.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已预约"));
    }

    @Test
    public void aVisitBookingOfAFullSlotIsRefused() throws Exception {
        signIn("u-zhangsan");
        AppHost host = home().click("homepage_booktickets").waitReplies();
        // Capacity drops to 0 only after the booking page has loaded, so the page opens normally
        // and only the submit meets the full slot.
        int capacity = setServerNumber("visit", "capacity", 0);
        try {
            host.type("book_museum_idcard", freshIdCard()).click("book_museum_submit").waitReplies();
            assertEquals("该预约已满", ShadowToast.getTextOfLatestToast());
            // No booking number may appear when the booking is refused.
            assertFalse(host.texts().contains("预约号"));
        } finally {
            setServerNumber("visit", "capacity", capacity);
        }
    }

    @Test
    public void aSecondActivityBookingIsRefused() throws Exception {
        // A new visitor is used so that the first activity booking is not refused because of an
        // earlier one.
        signInNewVisitor();
        AppHost host = home().click("homepage_Activity").waitReplies();
        ListView list = (ListView) host.find("fragment_list_listView");
        // The row is found by the activity's name rather than a fixed index, so the test does not
        // depend on list order.
        int row = 0;
        while (!((ActivityInfo) list.getAdapter().getItem(row)).Name.equals("昆曲艺术欣赏")) row++;
        host.item("fragment_list_listView", row).waitReplies().click("activity_detail_book_btn").waitReplies();
        host.type("activity_booktickets_username", "王小明").type("activity_booktickets_idcardnum", freshIdCard())
                .type("activity_booktickets_email", "wxm@example.com").click("activity_booktickets_submit").waitReplies();
        // Back returns from the confirmation to the filled-in form, and the same booking is
        // submitted again.
        host.back().click("activity_booktickets_submit").waitReplies();
        assertEquals("您已经预约过了，不需要重复预约", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRelicWithoutSouvenirsShowsNone() throws Exception {
        AppHost host = home().click("homepage_relic3").waitReplies();
        assertTrue(host.top() instanceof ExhibitDetailActivity);
        assertEquals("两塔瑰宝之3", text(host.top(), R.id.relic_name));
        // findViewById searches the whole view tree, so null means no souvenir view was added
        // anywhere.
        assertNull(host.top().findViewById(Integer.MAX_VALUE)); // the id ExhibitDetailActivity gives each souvenir
    }

    @Test
    public void anUnknownVoiceCodeFindsNothing() throws Exception {
        // 999 is submitted as the search text and is expected to match nothing.
        AppHost host = home().click("actionbar_homepage_search").type("search_src_text", "999").submit("search_src_text");
        // The search reply arrives asynchronously. The loop polls up to 200 times, sleeping 50 ms
        // of real time and passing 50 ms on the host each time, which is about 10 s at most. It
        // stops as soon as the toast appears, and the assertion below fails clearly if it never
        // does.
        for (int i = 0; i < 200 && !"未查询到结果".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            host.pass(50);
        }
        assertEquals("未查询到结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMapShowsThePlaceNamedByTheNameExtra() throws Exception {
        // The map screen is launched directly with extras. "name" is expected as both the museum
        // name and the title, and "address" as the address line.
        AppHost host = new AppHost().launch(new Intent(RuntimeEnvironment.getApplication(), Activity_GaoDeMap.class)
                .putExtra("name", "拙政园").putExtra("address", "东北街178号"));
        assertEquals("拙政园", text(host.top(), R.id.museum_name));
        assertEquals("东北街178号", text(host.top(), R.id.museum_address));
        assertEquals("拙政园", host.top().getTitle().toString());
    }

    @Test
    public void clearingAnEmptyCacheSaysThereIsNothingToClear() throws Exception {
        // The app's external data folder is removed first, so the about page's clear-cache finds
        // nothing to clear.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.dorrotec.suzhou").delete();
        // Home title bar back, then menu, About, clear cache, and the dialog's confirm button.
        home().click("titlebar_homepage_back").click("menu_about").click("clearCache").click("清空");
        assertEquals("不需要再次清理", ShadowToast.getTextOfLatestToast());
    }
}
