/*
 * Walks the activity screens end to end against the test server: the all-activities list filtered
 * by year and month with paging, the detail screen's favourite, comments and share, booking with
 * its on-device QR code, a paid booking that stays unpaid, the home card's button, and the privacy
 * consent screen. Expected values come from asking the server's web methods directly through call,
 * the way the app asks them, so the tests follow the seed data. freshVisitor registers a new user
 * with its own name, phone and ID number, keeping orders and favourites from other tests out of
 * the checks.
 */
package com.dorrotec.suzhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Activities: all by year and month, detail, booking, paying (stays unpaid), the home card button, privacy. */
@RunWith(MuseumTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityJobsTest {
    /**
     * Month labels by index: a month of 03 taken from a start time picks MONTHS[2].
     */
    static final String[] MONTHS = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};

    /** A web method of the stand-in, asked as the app asks it; answers the reply's dataSource ("" for none). */
    static String call(String method, String query) throws Exception {
        // The base address comes from the suzhou.http.url system property, with the method and
        // query appended as they are, so query values must not need escaping.
        try (InputStream in = new URL(System.getProperty("suzhou.http.url") + method + "?" + query).openStream()) {
            // The reply is read as UTF-8 JSON; a reply without dataSource makes get return null
            // and this line throw NullPointerException.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("dataSource").getAsString();
        }
    }

    static JsonObject activity(String guid, String user) throws Exception {
        // dataSource is itself a JSON text, so it is parsed a second time.
        return JsonParser.parseString(call("getActivityByGuid", "guid=" + guid + "&userGuid=" + user)).getAsJsonObject();
    }

    /** The user's activity orders on the server. */
    static JsonArray orders(String user) throws Exception {
        String data = call("getMakeAppointmentRecordByGuid", "guid=" + user + "&pagesize=100&pageindex=1");
        // An empty dataSource means no orders and gives an empty array instead of a parse.
        return data.isEmpty() ? new JsonArray() : JsonParser.parseString(data).getAsJsonArray();
    }

    /** Logs in as the app keeps a login: the login reply's user in StaticFieldsAndMethods. */
    static UserInformation login(String name) throws Exception {
        // Every account here uses the same password; the reply's userID goes into the static
        // fields the app reads for its login.
        UserInformation user = new Gson().fromJson(call("login", "Name=" + name + "&password=123456"), UserInformation.class);
        StaticFieldsAndMethods.userID = user.userID;
        StaticFieldsAndMethods.userInformation = user;
        return user;
    }

    static void logout() {
        StaticFieldsAndMethods.userID = "";
        StaticFieldsAndMethods.userInformation = null;
    }

    /** Registers a new visitor with a phone and a valid ID card number of its own, and logs in. */
    static UserInformation freshVisitor() throws Exception {
        long n = System.nanoTime();
        // The region prefix, a birth date up to 19999 days after the fixed start date, and three
        // digits from the higher part of n make the first 17 digits.
        String id = "320508" + LocalDate.of(1960, 1, 1).plusDays(n % 20000).format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%03d", n / 20000 % 1000);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        // The weighted sum modulo 11 picks the check character from this string: a remainder of 0
        // gives 1 and a remainder of 2 gives X.
        id += "10X98765432".charAt(sum % 11);
        String name = "act" + n;
        // The phone is 139 followed by the last eight digits of n, zero-padded, so n ending in 123
        // with no digits above gives 13900000123.
        call("register", "Name=" + name + "&password=123456&tel=139" + String.format("%08d", n % 100000000) + "&IDCardNum=" + id);
        return login(name);
    }

    static AppHost open(Class<? extends Activity> screen, String key, Object value) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // A String value is put as a String extra; anything else is cast to Serializable, which
        // throws ClassCastException for other types.
        if (value instanceof String) intent.putExtra(key, (String) value); else intent.putExtra(key, (java.io.Serializable) value);
        return new AppHost().launch(intent).waitReplies();
    }

    /** Scrolls the list to the row of this activity and answers its list position. */
    static int position(AppHost host, String listId, String guid) throws Exception {
        ListView list = (ListView) host.find(listId);
        // Scans adapter positions, header rows included; only ActivityInfo items are compared, so
        // the answer is an adapter position, not an index among activities.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ActivityInfo && guid.equals(((ActivityInfo) item).Guid)) {
                list.setSelection(i);
                host.settle();
                return i;
            }
        }
        throw new AssertionError(guid + " is not listed");
    }

    static ActivityInfo shownActivity(AppHost host) {
        return (ActivityInfo) host.top().getIntent().getSerializableExtra("info");
    }

    /** From the detail's booking button to the result screen, with the name and e-mail the registration left empty. */
    static AppHost book(String guid, UserInformation user) throws Exception {
        AppHost host = open(ActivityDetailActivity.class, "Guid", guid).click("activity_detail_book_btn");
        assertEquals(MakeAppointmentActivity.class, host.top().getClass());
        assertEquals(user.tel, ((TextView) host.find("make_appointment_tel")).getText().toString());
        assertEquals(user.IDCardNum, ((TextView) host.find("make_appointment_idcard")).getText().toString());
        // The name uses the four characters after the act prefix of freshVisitor's name, so
        // act123456789 gives 王1234; this needs a user made by freshVisitor.
        return host.type("make_appointment_username", "王" + user.userName.substring(3, 7))
                .type("make_appointment_email", user.userName + "@example.com").click("make_appointment_submit").waitReplies();
    }

    @Test
    public void allActivitiesByYearAndMonthPageAndOpenTheDetail() throws Exception {
        logout();
        String start = activity("act-01", "").get("StartTime").getAsString();
        // Assumes StartTime begins with a four-digit year, one separator and a two-digit month.
        String year = start.substring(0, 4), month = start.substring(5, 7);
        // The expected count is asked of the server for that month with a page size of 100.
        int inMonth = JsonParser.parseString(call("getActivity", "pagesize=100&pageindex=1&years=" + year + "&month=" + month)).getAsJsonArray().size();

        AppHost host = new AppHost().launch((String) null);
        // As in MainScreenRulesTest, pass(2000) between the replies gets from the start to the
        // main screen before the menu is opened.
        host.waitReplies().pass(2000).waitReplies().click("actionbar_menu").click("menu_activity").waitReplies();
        ListView list = (ListView) host.find("all_activity_listview");
        // The wrapped adapter's count leaves out the list's header and footer rows.
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        host.click(year).waitReplies().click(MONTHS[Integer.parseInt(month) - 1]).waitReplies();
        // The first page holds at most 10: with 13 in the month it shows 10, and all 13 after the
        // more row is tapped.
        assertEquals(Math.min(10, inMonth), ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        host.scrollEnd("all_activity_listview").click("查看更多").waitReplies();
        assertEquals(inMonth, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

        host.item("all_activity_listview", position(host, "all_activity_listview", "act-01"));
        assertEquals(ActivityDetailActivity.class, host.top().getClass());
        assertEquals("act-01", shownActivity(host).Guid);
        assertTrue(host.texts().contains("[活动地点：报告厅]"));
    }

    @Test
    public void detailKeepsAFavouriteOpensCommentsAndShares() throws Exception {
        UserInformation user = freshVisitor();
        AppHost host = open(ActivityDetailActivity.class, "Guid", "act-09");
        assertTrue(host.texts().contains("[碑帖拓印工作坊]"));
        assertTrue(host.texts().contains("碑帖拓印工作坊：本活动由博物馆社会教育部主办，欢迎报名参加。"));
        assertTrue(host.texts().contains("[立即预约]"));

        host.click("activity_detail_favorite_view").waitReplies();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The favourite is checked on the server, not on screen; the second click must remove it,
        // leaving an empty dataSource.
        assertTrue(call("getFavoriteActivity", "userGuid=" + user.userID + "&pagesize=10&pageindex=1").contains("act-09"));
        host.click("activity_detail_favorite_view").waitReplies();
        assertEquals("", call("getFavoriteActivity", "userGuid=" + user.userID + "&pagesize=10&pageindex=1"));

        host.click("activity_detail_comment_view");
        assertEquals(CommentListActivity.class, host.top().getClass());
        assertEquals("act-09", host.top().getIntent().getStringExtra("Guid"));
        host.back().click("activity_detail_share_view");
        assertNotNull(host.find("微信朋友圈"));
    }

    @Test
    public void bookingAnActivityShowsOneOnDeviceQrCodePerPerson() throws Exception {
        UserInformation user = freshVisitor();
        // Read before booking so a drop of exactly one can be checked afterwards.
        int left = activity("act-10", "").get("RemainingNumber").getAsInt();

        AppHost host = book("act-10", user);
        assertEquals(MakeAppointResultActivity.class, host.top().getClass());
        // A fresh visitor has exactly one order, so the first one is this booking.
        JsonObject order = orders(user.userID).get(0).getAsJsonObject();
        assertEquals(user.IDCardNum, order.get("DocumentNumber").getAsString());
        assertEquals(left - 1, activity("act-10", "").get("RemainingNumber").getAsInt());
        assertTrue(host.texts().contains("[活动预约成功] [古琴雅集]"));

        // The code is read from the pixels the app drew, which the class's native graphics mode
        // makes real, and decoded with ZXing's QR reader; its text must be the order's Number.
        Bitmap qr = ((BitmapDrawable) ((ImageView) host.find("QR_iv")).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(order.get("Number").getAsString(), new QRCodeReader().decode(image).getText());
    }

    @Test
    public void payingForAPaidActivityLeavesTheOrderUnpaid() throws Exception {
        UserInformation user = freshVisitor();
        List<String> asked = new ArrayList<>();
        RequestQueue queue = ((SuZhouMuseumApplication) RuntimeEnvironment.getApplication()).getRequestQueue();
        // Records the URL of each request the application's Volley queue finishes.
        RequestQueue.RequestFinishedListener<Object> listener = (Request<Object> r) -> asked.add(r.getUrl());
        queue.addRequestFinishedListener(listener);
        try {
            AppHost host = book("act-02", user);
            assertEquals(MakeAppointResultActivity.class, host.top().getClass());
            String orderGuid = orders(user.userID).get(0).getAsJsonObject().get("OrderGuid").getAsString();

            // Cleared after booking so that only the requests caused by the pay button and the
            // WeChat reply are checked.
            asked.clear();
            host.click("pay_btn").waitReplies().wechatPayReply(0).waitReplies();
            assertTrue(asked.stream().anyMatch(u -> u.contains("UnifiedOrderForActivity?activityId=act-02&activityOrderId=" + orderGuid)));
            assertTrue(asked.stream().anyMatch(u -> u.endsWith("getActReservationStatus?guid=" + orderGuid)));
            assertEquals("活动已预约(待付款，15分钟内未付款将自动取消)", ((TextView) host.find("status_tv")).getText().toString());
            assertEquals(View.VISIBLE, host.find("pay_btn").getVisibility());
            JsonObject status = JsonParser.parseString(call("getActReservationStatus", "guid=" + orderGuid)).getAsJsonObject();
            // The server's own reservation and payment codes for the order after the reply; the
            // screen still offers to pay.
            assertEquals(4, status.get("ReserveStatus").getAsInt());
            assertEquals(3, status.get("PayState").getAsInt());
        } finally {
            // The queue belongs to the application, so the listener is removed even when an
            // assertion fails.
            queue.removeRequestFinishedListener(listener);
        }
    }

    @Test
    public void homeCardButtonBooksForAMemberAndOpensASeriesDetail() throws Exception {
        // lisi is logged in directly, without the login screen.
        login("lisi");
        AppHost host = new AppHost().launch((String) null);
        host.waitReplies().pass(2000).waitReplies();

        ListView list = (ListView) host.find("data_lv");
        int p = position(host, "data_lv", "act-03");
        // p is an adapter position, so the first visible position is subtracted to reach the child
        // view that holds the button.
        list.getChildAt(p - list.getFirstVisiblePosition()).findViewById(R.id.activity_items_appointment).performClick();
        host.settle();
        assertEquals(MakeAppointmentActivity.class, host.top().getClass());
        assertEquals("act-03", shownActivity(host).Guid);

        host.back();
        p = position(host, "data_lv", "act-07");
        list.getChildAt(p - list.getFirstVisiblePosition()).findViewById(R.id.activity_items_appointment).performClick();
        // Replies are awaited here, unlike for the booking screen, before the series heading on
        // the detail is checked.
        host.settle().waitReplies();
        assertEquals(ActivityDetailActivity.class, host.top().getClass());
        assertEquals("act-07", shownActivity(host).Guid);
        assertTrue(host.texts().contains("[系列活动场次]"));
    }

    @Test
    public void privacyAgreeAndDisagreeStoreTheFlagAndReturnTheirCodes() throws Exception {
        AppHost host = new AppHost().launch(PrivacyActivity.class.getName());
        Activity privacy = host.top();
        host.click("agree_textView");
        // With a default of false, this passes only if true was written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(privacy).getBoolean(PrivacyActivity.PRIVACY_FLAG, false));
        assertEquals(PrivacyActivity.PRIVACY_AGREE, shadowOf(privacy).getResultCode());

        host = new AppHost().launch(PrivacyActivity.class.getName());
        privacy = host.top();
        // Refusing takes two clicks: the link, then the button labelled 不同意.
        host.click("disagree_textView").click("不同意");
        assertTrue(privacy.isFinishing());
        // With a default of true, this passes only if the refusal wrote false over the flag the
        // first launch stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(privacy).getBoolean(PrivacyActivity.PRIVACY_FLAG, true));
        assertEquals(PrivacyActivity.PRIVACY_DISAGREE, shadowOf(privacy).getResultCode());
    }
}
