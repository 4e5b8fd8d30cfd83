/*
 * Drives the screens in the view package the way a visitor would, starting from Activity_Welcome
 * or Activity_Main, against the shared MuseumServer. The tests follow menus, tiles, searches,
 * bookings, the 3D-model download and the about screen. They check shown texts, started intents,
 * toasts, logs, files and server rows. Helpers call the server's web methods through legacyUrl and
 * unwrap the reply with Tools_WebConnection.stringToJson. Server rows are read from a deep copy of
 * its state taken under the SERVER lock. signIn writes a user guid into both
 * Tools_Information.userID and the "suzhou" shared preferences, and the screens read the signed-in
 * user from there.
 */
package com.dorrotec.suzhou.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrotec.common.Tools_Information;
import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.HomePageFragment;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.dorrotec.suzhou.activity.BookTicketsActivity;
import com.dorrotec.suzhou.basicshow.BasicShowDetailActivity;
import com.dorrotec.suzhou.basicshow.CollectiopnDetailActivity;
import com.dorrotec.suzhou.basicshow.CollectionListActivity;
import com.dorrotec.suzhou.basicshow.SearchActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.exhibit.ExhibitDetailActivity;
import com.dorrotec.suzhou.tempshow.TempShowDetailActivity;
import com.dorrotec.suzhou.tempshow.TempShowListFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotec.common.Tools_WebConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Random;

/**
 * The older generation's jobs, each as a person does it from view.Activity_Welcome /
 * view.Activity_Main, with the web-service stand-in answering in the older envelope.
 */
@RunWith(MuseumTestRunner.class)
public class OlderAppJobsTest {

    /** Activity_Main with its home page loaded, as Activity_Welcome leaves it. */
    static AppHost home() throws Exception {
        // Starts Activity_Main directly, skipping the welcome screen, and waits for its first
        // replies.
        return new AppHost().launch(Activity_Main.class.getName()).waitReplies();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets time pass until a text is shown (replies of screens with their own request queue). */
    static AppHost until(AppHost host, String shown) throws Exception {
        // Makes at most 200 rounds, each sleeping 50 ms of real time and passing 50 ms on the
        // host, so it gives up after about 10 seconds and then fails with the missing text.
        for (int i = 0; i < 200 && !host.texts().contains(shown); i++) {
            Thread.sleep(50);
            host.pass(50);
        }
        assertTrue("not shown: " + shown, host.texts().contains(shown));
        return host;
    }

    /** A valid ID card number nobody has booked with yet. */
    static String freshIdCard() {
        // The 17 weights of the ID-card check digit, one for each of the first 17 digits.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        // A fixed 14-digit prefix plus three random digits gives the 17 digits the weights cover.
        String id = "32050819900115" + String.format("%03d", new Random().nextInt(1000));
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        // The weighted sum mod 11 indexes the check-character table; for example, a remainder of 0
        // gives '1' and a remainder of 2 gives 'X'.
        return id + "10X98765432".charAt(sum % 11);
    }

    /** Calls a web method of the stand-in in the older envelope and answers the unwrapped text. */
    static String server(String method, String query) throws Exception {
        // Sends a plain GET to the legacy endpoint with the method name and query appended,
        // outside the app's own request code.
        java.net.URLConnection c = new java.net.URL(MuseumTestRunner.SERVER.legacyUrl() + method + "?" + query).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            // The reply bytes are decoded as UTF-8 before stringToJson strips the wrapping around
            // the JSON text.
            return Tools_WebConnection.stringToJson(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** A copy of the stand-in's live state. */
    static JsonObject serverState() {
        // Copies under the server's monitor so a row cannot change while it is being read; changes
        // to the copy never reach the server.
        synchronized (MuseumTestRunner.SERVER) {
            return MuseumTestRunner.SERVER.state().deepCopy();
        }
    }

    /** The first row of a table of the stand-in whose key has this value, or null. */
    static JsonObject row(String table, String key, String value) throws Exception {
        // Scans a fresh copy on every call and returns the first row whose key's string value
        // equals value; rows without the key are skipped.
        for (JsonElement o : serverState().getAsJsonArray(table))
            if (o.getAsJsonObject().has(key) && value.equals(o.getAsJsonObject().get(key).getAsString())) return o.getAsJsonObject();
        return null;
    }

    /** Registers a new visitor with the stand-in and signs them in on the older screens; answers their guid. */
    static String signInNewVisitor() throws Exception {
        String name = "older" + System.nanoTime();
        // "139" plus eight zero-padded random digits gives an 11-digit phone number.
        String tel = "139" + String.format("%08d", new Random().nextInt(100000000));
        // register replies with a JSON object whose userID is the new visitor's guid.
        String guid = JsonParser.parseString(server("register", "Name=" + name + "&password=123456&tel=" + tel))
                .getAsJsonObject().get("userID").getAsString();
        signIn(guid);
        return guid;
    }

    static void signIn(String guid) {
        Tools_Information.userID = guid;
        // Clearing the cached user information makes the screens load it again for the new guid.
        StaticFieldsAndMethods.userInformation = null;
        // commit writes the preference at once, before the next screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("suzhou", Context.MODE_PRIVATE).edit().putString("userID", guid).commit();
    }

    @Test
    public void welcomeLeadsToMainWhoseMenuSwitchesContentAndTwoBacksLeave() throws Exception {
        // Passing 2000 ms lets the welcome screen hand over to Activity_Main, which the next line
        // expects on top.
        AppHost host = new AppHost().launch(Activity_Welcome.class.getName()).waitReplies().pass(2000);
        Activity_Main main = (Activity_Main) host.top();
        assertTrue(main.getmContent() instanceof HomePageFragment);

        host.click("titlebar_homepage_back");
        // The title bar's back button opens the sliding menu instead of leaving.
        assertTrue(main.getSlidingMenu().isMenuShowing());
        host.click("menu_about");
        assertTrue(main.getmContent() instanceof Fragment_About);
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // The first back from the about page returns to the home content, the second only shows
        // the press-again toast, and the third finishes the activity.
        host.back();
        assertTrue(main.getmContent() instanceof HomePageFragment);
        host.back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        host.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuSurveyShowsTheServedQuestionnairesPage() throws Exception {
        AppHost host = home().click("titlebar_homepage_back").click("menu_survey").waitReplies();
        assertTrue(host.top() instanceof com.dorrotec.common.WebViewActivity);
        // The web screen's texts end with its title and the survey page URL from the server's base
        // URL.
        assertTrue(host.texts().endsWith("[问卷调查] [page " + MuseumTestRunner.SERVER.baseUrl() + "/page/survey-visitor.html]"));
    }

    @Test
    public void homeShowsNewsAndRelicsAndItsTilesOpenTheirScreens() throws Exception {
        AppHost host = home();
        Activity_Main main = (Activity_Main) host.top();
        String news = text(main, R.id.news_name);
        assertFalse(news.isEmpty());

        // The first pager entry opens the detail of the same news item whose name the home page
        // shows.
        host.item("viewpager1", 0);
        assertTrue(host.top() instanceof TempShowDetailActivity);
        host.waitReplies();
        assertEquals(news, text(host.top(), R.id.tempshow_detail_name));
        host.back();

        host.click("homepage_relic1");
        assertTrue(host.top() instanceof ExhibitDetailActivity);
        assertEquals("两塔瑰宝之1", text(host.top(), R.id.relic_name));
        host.back();

        host.click("homepage_tempshow");
        assertTrue(main.getmContent() instanceof TempShowListFragment);
    }

    @Test
    public void searchByVoiceCodeShowsTheExhibitAndItsAudio() throws Exception {
        // Registers a 30000 ms length for the exhibit's audio URL, so the prepared player reports
        // 30 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MuseumTestRunner.SERVER.baseUrl() + "/files/ex-101.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        AppHost host = home().click("actionbar_homepage_search");
        assertTrue(host.top() instanceof SearchActivity);
        // The search takes a voice code; 101 is expected to find the exhibit and its audio.
        host.type("search_src_text", "101").submit("search_src_text");
        until(host, "澄光熙微展品1");
        until(host, "30秒"); // the audio's length shows once its player is prepared
        assertEquals("30秒", text(host.top(), R.id.activity_search_time));
    }

    @Test
    public void museumDetailShowsTextAndOpensPicturesMapPanoramaAndVideo() throws Exception {
        AppHost host = home().click("homepage_MusIntroduction").waitReplies();
        Activity main = host.top();
        WebView intro = (WebView) main.findViewById(R.id.museumIntroduction);
        // The introduction is loaded as HTML data with a base URL, so the check reads the last
        // data passed in.
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("本馆是收藏、展示苏州地区历史文物的综合性博物馆。"));

        host.click("activity_museum_detail_image");
        assertTrue(host.top() instanceof Activity_PictureBrowser);
        // The picture browser gets more than one image URL in its intent.
        assertTrue(host.top().getIntent().getStringArrayExtra("imageURLs").length > 1);
        host.back();
        host.click("activity_museum_detail_location");
        assertTrue(host.top() instanceof Activity_GaoDeMap);
        assertEquals("苏州博物馆", text(host.top(), R.id.museum_name));
        host.back();
        host.click("activity_museum_detail_pano");
        assertTrue(host.top() instanceof Activity_PanoramaView);
        host.back();
        host.click("activity_museum_detail_video");
        assertTrue(host.top() instanceof Activity_VideoPlayer);
        // The video path given to the player points at the server's base URL.
        assertTrue(host.top().getIntent().getStringExtra("videoPath").startsWith(MuseumTestRunner.SERVER.baseUrl()));
    }

    @Test
    public void signedInVisitorBooksAVisitAndGetsItsNumber() throws Exception {
        // Signs in as an existing account, whose name fills the booking form; the test then types
        // a different name.
        signIn("u-zhangsan");
        AppHost host = home().click("homepage_booktickets").waitReplies();
        assertEquals("张三", text(host.top(), R.id.book_museum_name));
        String id = freshIdCard();
        host.type("book_museum_name", "王小明").type("book_museum_idcard", id).click("book_museum_submit").waitReplies();

        // The result begins with the success text and a booking number that starts with V.
        assertTrue(text(host.top(), R.id.book_museum_result).startsWith("预约成功\n预约号：V"));
        JsonObject visit = row("visitOrders", "DocumentNumber", id);
        assertEquals("王小明", visit.get("Name").getAsString());
        assertEquals("u-zhangsan", visit.get("UserGuid").getAsString());
    }

    @Test
    public void activityListDetailBookingWithQrCodeThenCancel() throws Exception {
        String user = signInNewVisitor();
        AppHost host = home().click("homepage_Activity").waitReplies();
        ListView list = (ListView) host.find("fragment_list_listView");
        int row = 0;
        while (!((ActivityInfo) list.getAdapter().getItem(row)).Name.equals("昆曲艺术欣赏")) row++;
        host.item("fragment_list_listView", row).waitReplies();
        host.click("activity_detail_book_btn").waitReplies();
        BookTicketsActivity book = (BookTicketsActivity) host.top();
        assertTrue(text(book, R.id.activity_booktickets_name).equals("昆曲艺术欣赏"));

        host.type("activity_booktickets_username", "王小明").type("activity_booktickets_idcardnum", freshIdCard())
                .type("activity_booktickets_email", "wxm@example.com").click("activity_booktickets_submit").waitReplies();
        JsonObject made = row("activityOrders", "UserGuid", user);
        // A new booking has ReserveStatus 0, cancelling sets it to 1, and its Number is the order
        // number shown on screen.
        assertEquals(0, made.get("ReserveStatus").getAsInt());
        assertEquals(made.get("Number").getAsString(), text(book, R.id.showorder_num_textview));
        // A rendered QR code shows up as a bitmap drawable.
        assertTrue(((ImageView) book.findViewById(R.id.qr_image1)).getDrawable() instanceof BitmapDrawable);

        host.click("cancel_showorder").waitReplies();
        assertEquals("预约已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, row("activityOrders", "UserGuid", user).get("ReserveStatus").getAsInt());
    }

    @Test
    public void temporaryShowListDetailAndItsPictures() throws Exception {
        AppHost host = home().click("homepage_tempshow").waitReplies();
        host.item("fragment_list_listView", 0).waitReplies();
        String name = text(host.top(), R.id.tempshow_detail_name);
        host.click("tempshow_detail_image");
        assertTrue(host.top() instanceof Activity_PictureBrowser);
        // The picture browser receives the show's name in its intent.
        assertEquals(name, host.top().getIntent().getStringExtra("name"));
    }

    @Test
    public void basicDisplayDetailListsItsExhibitsDownToOne() throws Exception {
        AppHost host = home().click("homepage_basicshow").waitReplies();
        host.click("吴地遗珍").waitReplies();
        assertTrue(host.top() instanceof BasicShowDetailActivity);
        host.click("more_collection").waitReplies();
        assertTrue(host.top() instanceof CollectionListActivity);
        host.click("澄光熙微展品2").waitReplies();
        assertTrue(host.top() instanceof CollectiopnDetailActivity);
        assertEquals("澄光熙微展品2", text(host.top(), R.id.collection_detail_name));
    }

    @Test
    public void relicGridDetailWithSouvenirsShareAnd3DModel() throws Exception {
        AppHost host = home().click("homepage_more").waitReplies();
        host.item("fragment_list_gridView1", 0).waitReplies();
        assertTrue(host.top() instanceof ExhibitDetailActivity);
        assertTrue(host.texts().contains("秘色瓷莲花碗杯垫"));

        host.click("actionbar_share_share");
        // Sharing is checked through the first log message under the share tag, which must end
        // with 分享.
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.endsWith("分享"));

        host.click("relic_3d");
        // Polls for up to about 5 seconds, since the 3D screen opens only after its model file is
        // fetched.
        for (int i = 0; i < 100 && !(host.top() instanceof Activity_Unity3D); i++) {
            Thread.sleep(50);
            host.pass(50);
        }
        assertTrue(host.top() instanceof Activity_Unity3D);
        assertTrue(text(host.top(), R.id.unity3d_path).endsWith("_model_col-ltgb-01_Android"));
        // The downloaded model is written to the app folder in external storage and must not be
        // empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.dorrotec.suzhou/col-ltgb-01.unity3d").length() > 0);
    }

    @Test
    public void aboutShowsVersionChecksUpdateClearsCacheAndOpensSite() throws Exception {
        signIn("u-zhangsan");
        // A file is created in the app's data folder first, so clearing the cache has something to
        // delete.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dorrotec.suzhou");
        cache.mkdirs();
        new File(cache, "m_Android.unity3d").createNewFile();
        AppHost host = home().click("titlebar_homepage_back").click("menu_about");
        assertEquals("当前版本  V2.3.20170731", text(host.top(), R.id.version));

        host.click("checkVersion").waitReplies();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // clearCache asks for confirmation, and 清空 confirms it; the loop waits up to 100 rounds of
        // 20 ms for the done toast.
        host.click("clearCache").click("清空");
        for (int i = 0; i < 100 && !"缓存清理完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            host.pass(20);
        }
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
        // Clearing also removes the folder and signs the visitor out, both in the static userID
        // and in the stored preference.
        assertFalse(cache.exists());
        assertNull(Tools_Information.userID);
        assertNull(host.top().getSharedPreferences("suzhou", Context.MODE_PRIVATE).getString("userID", null));

        host.click("hdsy_website");
        Intent site = null;
        // Drains every started intent and keeps the last one, which is the site opened by the
        // website link.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) site = i;
        assertNotNull(site);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.museum-site.example/", site.getDataString());
    }
}
