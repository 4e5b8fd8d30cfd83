/*
 * Runs the jobs of the main screen's "mine" tab and the screens it opens, checking both what is
 * shown and the server rows that result. Host-side helpers open the tab, log in, read texts and
 * toasts, wait on background work and tick list rows. Server-side helpers call the HTTP API
 * directly to set up users, orders, favourites and comments, and read deep copies of rows under
 * the SERVER lock. Server state lasts across tests, so most tests build names and phone numbers
 * with fresh(). Before each test, the kept login file and the static user fields are cleared,
 * along with AuthCode's receiver.
 */
package com.dorrotec.suzhou.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SwipeCaptchaView;
import com.dorrotec.suzhou.common.smscode.AuthCode;
import com.dorrotec.suzhou.server.MuseumServer;
import com.dorrotec.suzhou.usercenter.personal.order.MyOrderActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The "mine" tab's jobs, each run from the main screen's tab as a person would. */
@RunWith(MuseumTestRunner.class)
public class UserCentreJobsTest {
    static final MuseumServer SERVER = MuseumTestRunner.SERVER;
    /**
     * A file URI of the app's default avatar drawable, handed to the image picker in the profile
     * test.
     */
    static final String PHOTO = new File("src/main/res/drawable/usercenter_default_photo.png").toURI().toString();
    final AppHost host = new AppHost();

    @Before
    public void loggedOut() throws Exception {
        new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "config/config.json").delete(); // no login kept
        StaticFieldsAndMethods.userID = "";
        StaticFieldsAndMethods.userInformation = null;
        // The singleton's receiver field is set to null by reflection, so this test's screens
        // start without a receiver.
        Field receiver = AuthCode.class.getDeclaredField("receiver"); // registered with an earlier test's application
        receiver.setAccessible(true);
        receiver.set(AuthCode.getInstance(), null);
    }

    // ------------------------------------------------------------------ the host's part of a test

    /** The main screen's "mine" tab. */
    static AppHost mine(AppHost host) throws Exception {
        return host.launch("com.dorrotec.suzhou.MainActivity").click("main_mine");
    }

    /** Logs in from the tab's header through the login screen. */
    static AppHost login(AppHost host, String name, String password) throws Exception {
        // On the login screen the button with id signup_button is the one that logs in.
        return host.click("usercenter_name").type("login_user_name", name).type("login_user_password", password)
                .click("signup_button").waitReplies();
    }

    static String text(AppHost host, String id) throws Exception {
        return ((TextView) host.find(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Settles until the condition holds (work of the app's own threads, e.g. images), 5 s at most. */
    static void until(AppHost host, Callable<Boolean> done) throws Exception {
        // Checks the condition, and if it is not met, settles the host and sleeps 40 ms, for at
        // most about 5000 ms of wall time. The final call checks once more, so a success on the
        // last pass still counts.
        for (long end = System.currentTimeMillis() + 5000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(40)) {
            host.settle();
        }
        assertTrue("timed out", done.call());
    }

    /** A name and an 11-digit phone number no other test uses. */
    static String fresh() {
        // Microseconds modulo 10^8, padded to 8 digits: 1234567890123 µs gives "67890123". With a
        // three-digit prefix this makes an 11-digit phone number.
        return String.format("%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Calls a web method of the stand-in directly (setting up what other screens would make); answers its dataSource. */
    static String call(String method, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        // Pairs the arguments as key and value and URL-encodes each value in UTF-8. For example,
        // ("objGuid", "ts-01") yields "&objGuid=ts-01", and the query starts "?&".
        for (int i = 0; i < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        try (InputStream in = new URL(SERVER.apiUrl() + method + "?" + q).openStream()) {
            // The reply must be a JSON object whose dataSource is a string. That string is
            // returned unparsed, and callers parse it again as needed.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("dataSource").getAsString();
        }
    }

    /** Registers a user with this name and phone (password 123456); answers the user's guid. */
    static String newUser(String name, String phone) throws Exception {
        // The password is always "123456", which the login steps rely on.
        return JsonParser.parseString(call("registerNew", "Name", name, "password", "123456", "phoneNumber", phone)).getAsJsonObject().get("userGuid").getAsString();
    }

    /** The stand-in's rows of this table whose key has this value (copies). */
    static List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        synchronized (SERVER) {
            for (JsonElement e : SERVER.state().getAsJsonArray(table))
                if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString())) l.add(e.getAsJsonObject().deepCopy());
        }
        return l;
    }

    static JsonObject row(String table, String key, String value) {
        List<JsonObject> l = rows(table, key, value);
        // The first match, or null when no row matches.
        return l.isEmpty() ? null : l.get(0);
    }

    /** Ticks the check box of the shown list row that has this text. */
    static void tick(AppHost host, String text) throws Exception {
        View v = host.find(text);
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        v.findViewById(com.dorrotec.suzhou.R.id.checkBox).performClick();
        host.settle();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void loginShowsNameAndAvatar_andKeepsTheLoginInTheConfigFileAndThePushAlias() throws Exception {
        mine(host);
        login(host, "zhangsan", "123456");
        assertEquals("zhangsan", text(host, "usercenter_name"));
        // The avatar loads on the app's own threads, so this waits until it is a
        // RoundedBitmapDrawable.
        until(host, () -> ((ImageView) host.find("usercenter_photo")).getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals("u-zhangsan", StaticFieldsAndMethods.userID);
        // Reads the push library's static alias and tags by reflection, to check what the app
        // registered for this user.
        Field alias = Class.forName("cn.jpush.android.api.JPushInterface").getDeclaredField("alias");
        Field tags = alias.getDeclaringClass().getDeclaredField("tags");
        alias.setAccessible(true);
        tags.setAccessible(true);
        assertEquals("uzhangsan", alias.get(null));
        assertEquals(java.util.Set.of("visitor"), tags.get(null));
        Context app = RuntimeEnvironment.getApplication();
        // The user ID must be written to config/config.json in the app's external files.
        assertTrue(new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "config/config.json").toPath()), StandardCharsets.UTF_8).contains("u-zhangsan"));
        StaticFieldsAndMethods.userID = ""; // the app starts again: the mine tab reads the kept login back
        StaticFieldsAndMethods.userInformation = null;
        // A new host with cleared statics must read the kept login back from the config file.
        mine(new AppHost());
        assertEquals("u-zhangsan", StaticFieldsAndMethods.userID);
    }

    @Test
    public void qqAndWeiboSignNobodyIn_andARegistrationAfterThemRegistersWithThePhoto() throws Exception {
        mine(host).click("usercenter_name").click("login_qq");
        // In this environment the QQ and Weibo logins each end in an error toast and sign nobody
        // in.
        assertTrue(toast().startsWith("onError"));
        host.click("login_weibo");
        assertTrue(toast().startsWith("Auth exception"));
        Activity login = host.top();
        assertEquals(LoginActivity.class, login.getClass());

        // what LoginActivity does for an account the server does not know yet (its handler's message 2)
        String name = "qq" + fresh(), uid = "qq-open-" + fresh();
        // Starts the registration screen with request code 1002 and the extras this path expects,
        // with the head image URL served by the server.
        login.startActivityForResult(new Intent(login, com.dorrotec.suzhou.usercenter.personal.information.InfomationRegistActivity.class)
                .putExtra("Name", name).putExtra("uid", uid).putExtra("hd_url", SERVER.baseUrl() + "/img/" + uid + ".png"), 1002);
        host.settle();
        until(host, () -> ((ImageView) host.find("head_portrait_iv")).getDrawable() instanceof RoundedBitmapDrawable);
        host.type("passWord_et", "123456").click("save_btn").waitReplies();
        assertEquals(name, text(host, "usercenter_name"));
        // The new row is found by openGuid, which must equal the uid passed above.
        JsonObject user = row("users", "openGuid", uid);
        assertEquals(name, user.get("userName").getAsString());
        assertTrue(user.get("avatarUrl").getAsString().contains("/avatar/"));
    }

    @Test
    public void signUp() throws Exception {
        String name = "new" + fresh(), phone = "139" + fresh();
        // The login screen's right action-bar button leads to sign-up. The password check below
        // holds only if the '+' is encoded, since a bare '+' in a form-encoded query decodes as a
        // space.
        mine(host).click("usercenter_name").click("actionbar_right_button").type("signup_user_name", name).type("signup_tel", phone)
                .type("signup_user_password", "12+3456").type("signup_confirm_password", "12+3456").click("signup_button").waitReplies();
        assertEquals(name, text(host, "usercenter_name"));
        assertEquals(phone, row("users", "userName", name).get("tel").getAsString());
        assertEquals("12+3456", row("users", "userName", name).get("password").getAsString());
    }

    @Test
    public void signUpBySms_resendAfterTheCountdown_theCodeArrivesBySms() throws Exception {
        String name = "sms" + fresh(), phone = "137" + fresh();
        // With smsValidTime 1 the resend button starts disabled and must become enabled within
        // until()'s 5 s.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SignUpWithSMSActivity.class).putExtra("phone", phone).putExtra("smsValidTime", 1));
        assertFalse(host.find("resend_button").isEnabled());
        until(host, () -> host.find("resend_button").isEnabled());
        // sms(phone) delivers the code the server sent, and the screen fills it into its code
        // field.
        host.click("resend_button").waitReplies().sms(phone);
        assertEquals(SERVER.lastCode(phone), text(host, "sms_cod_editText"));
        Activity screen = host.top();
        host.type("username_editText", name).type("password_editText", "123456").type("confirm_password_editText", "123456")
                .click("commit_button").waitReplies();
        // The screen finishes with result code 1002 and passes the new user back as
        // "userInformation".
        assertEquals(1002, shadowOf(screen).getResultCode());
        assertEquals(name, ((UserInformation) shadowOf(screen).getResultIntent().getSerializableExtra("userInformation")).userName);
        assertEquals(phone, row("users", "userName", name).get("tel").getAsString());
    }

    @Test
    public void findPassword_theNewPasswordLogsIn_theOldOneNot() throws Exception {
        String name = "fp" + fresh(), phone = "136" + fresh();
        newUser(name, phone);
        mine(host).click("usercenter_name").click("find_password").type("tel_editText", phone);
        SwipeCaptchaView captcha = (SwipeCaptchaView) host.find("swipeCaptchaView");
        // holeX and piece are private and read by reflection. Waiting until piece is set means the
        // captcha has been drawn, and the drag bar is then slid to the hole's x.
        Field hole = SwipeCaptchaView.class.getDeclaredField("holeX"), piece = SwipeCaptchaView.class.getDeclaredField("piece");
        hole.setAccessible(true);
        piece.setAccessible(true);
        until(host, () -> piece.get(captcha) != null);
        host.slide("dragBar", hole.getInt(captcha)); // where the person sees the hole
        host.click("send_sms_button").waitReplies().sms(phone);
        assertEquals(FindPassWordActivity.class, host.top().getClass());
        // The phone is masked as its first 3 digits, six stars and the digits from index 9 on:
        // "13612345678" shows as "136******78".
        assertEquals(phone.substring(0, 3) + "******" + phone.substring(9), text(host, "tel_textView"));
        assertEquals(SERVER.lastCode(phone), text(host, "sms_cod_editText"));
        host.type("password_editText", "65+4321").type("confirm_password_editText", "65+4321").click("commit_button").waitReplies();
        assertEquals("设置新密码成功，请重新登录", toast());
        assertEquals("65+4321", row("users", "userName", name).get("password").getAsString());
        // After the reset the login form is shown. The old password fails and the new one logs in.
        host.type("login_user_name", name).type("login_user_password", "123456").click("signup_button").waitReplies();
        assertEquals("用户名或密码错误！", toast());
        host.type("login_user_password", "65+4321").click("signup_button").waitReplies();
        assertEquals(name, text(host, "usercenter_name"));
    }

    @Test
    public void profile_editAField_changeTheAvatarAndThePassword_logOut() throws Exception {
        String name = "pf" + fresh();
        String guid = newUser(name, "135" + fresh());
        login(mine(host), name, "123456").click("usercenter_name").click("profile_email").type("value_et", name + "@example.com")
                .click("save_btn").waitReplies();
        assertEquals(name + "@example.com", text(host, "profile_email_value"));
        assertEquals(name + "@example.com", row("users", "userGuid", guid).get("email").getAsString());

        // The picked photo is uploaded, and the stored avatar URL then contains this user's guid.
        host.click("profile_avatar").pick(PHOTO).waitReplies();
        assertEquals("头像修改成功", toast());
        assertTrue(row("users", "userGuid", guid).get("avatarUrl").getAsString().contains("/avatar/" + guid));

        host.click("profile_password").type("lastPassword_tv", "123456").type("newPassword_tv", "abc+def")
                .type("newPasswordTwo_tv", "abc+def").click("save_btn").waitReplies();
        assertEquals("密码修改成功", toast());
        assertEquals("abc+def", row("users", "userGuid", guid).get("password").getAsString());

        // Logging out clears the name, the static ID and the config file.
        host.click("profile_logout").click("退出");
        assertEquals("点击登录", text(host, "usercenter_name"));
        assertEquals("", StaticFieldsAndMethods.userID);
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "config/config.json").exists());
    }

    @Test
    public void ordersOfThisUser_eachDetail_cancelChangesTheStatus() throws Exception {
        String name = "od" + fresh(), id = "3205081990" + fresh();
        String guid = newUser(name, "134" + fresh());
        // Takes the first date the server offers. Its time field is comma-separated, and the first
        // slot is booked.
        JsonObject day = JsonParser.parseString(call("GetSelectDate")).getAsJsonArray().get(0).getAsJsonObject();
        call("makeMuseumAppointment", "userGuid", guid, "date", day.get("date").getAsString(), "time", day.get("time").getAsString().split(",")[0],
                "Name", name, "IDCardNum", id, "tel", "13400000000", "email", "");
        call("makeAppointment", "id", "act-12", "userGuid", guid, "Name", name, "IDCardNum", id, "tel", "13400000000", "email", "");

        login(mine(host), name, "123456").click("my_appointment").waitReplies();
        assertTrue(host.texts().contains("预约状态：预约成功"));
        // Cancels the first visit order. On the server, ReserveStatus then becomes 1.
        host.item("data_lv", 0).click("cancel_btn").click("确认").waitReplies();
        assertTrue(host.texts().contains("预约状态：已取消"));
        assertEquals(1, row("visitOrders", "UserGuid", guid).get("ReserveStatus").getAsInt());

        host.click("activity_rb").waitReplies().item("data_lv", 0);
        assertTrue(host.texts().contains("昆曲艺术欣赏"));
        host.click("cancel_btn").click("确认").waitReplies();
        assertEquals("预约取消成功！", toast());
        assertEquals(MyOrderActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("已取消"));
        assertEquals(1, row("activityOrders", "UserGuid", guid).get("ReserveStatus").getAsInt());
    }

    @Test
    public void favourites_threeTabs_paging_aChangeInTheDetailRefreshesTheList() throws Exception {
        String name = "fv" + fresh();
        String guid = newUser(name, "133" + fresh());
        List<String> collections = new ArrayList<>();
        synchronized (SERVER) {
            for (JsonElement e : SERVER.state().getAsJsonArray("collections")) collections.add(e.getAsJsonObject().get("Guid").getAsString());
        }
        // Adds 11 collection favourites, then one of type 2 and one of type 3: 13 in all.
        for (String c : collections.subList(0, 11)) call("addFav", "objGuid", c, "userGuid", guid, "type", "1");
        call("addFav", "objGuid", "ts-01", "userGuid", guid, "type", "2");
        call("addFav", "objGuid", "act-01", "userGuid", guid, "type", "3");

        login(mine(host), name, "123456").click("my_favorite").waitReplies();
        android.widget.ListView list = (android.widget.ListView) host.find("data_lv");
        // getCount includes the header and footer rows, so 10 shown rows is the first page of the
        // 11 collections.
        assertEquals(10, list.getAdapter().getCount() - 2); // header and footer rows
        // Swipes at most 8 times, stopping once the last row is visible, which makes the second
        // page load.
        for (int k = 0; k < 8 && list.getLastVisiblePosition() < list.getCount() - 1; k++) host.swipe("data_lv", 0, -300); // to the end, where the next page loads
        host.waitReplies();
        assertEquals(11, list.getAdapter().getCount() - 2);
        host.click("exhibition_rb").waitReplies();
        assertTrue(host.texts().contains("吴门四家——明代苏州绘画特展"));
        host.click("activity_rb").waitReplies();
        assertTrue(host.texts().contains("吴门画派与明代苏州讲座"));
        // Opens a collection's detail and clicks the favourite icon there to remove it. Back then
        // reloads the list, leaving 10 collections, and the server keeps 13 − 1 = 12 favourites.
        host.click("cultural_rb").waitReplies().item("data_lv", 1).click("更多").click("favorite_img").waitReplies().click("actionbar_back").waitReplies();
        assertEquals(10, list.getAdapter().getCount() - 2);
        assertEquals(12, rows("favorites", "UserGuid", guid).size());
    }

    @Test
    public void comments_openTheCommentedObject_deleteSeveral() throws Exception {
        String name = "cm" + fresh();
        String guid = newUser(name, "132" + fresh());
        // Three comments with types 0, 4 and 1 on three different objects.
        call("SaveComment", "Comment", "第一条", "ActivityGuid", "col-ltgb-01", "VisitorGuid", guid, "Type", "0");
        call("SaveComment", "Comment", "第二条", "ActivityGuid", "ts-01", "VisitorGuid", guid, "Type", "4");
        call("SaveComment", "Comment", "第三条", "ActivityGuid", "act-01", "VisitorGuid", guid, "Type", "1");

        login(mine(host), name, "123456").click("my_comment").waitReplies();
        assertTrue(host.texts().contains("第三条"));
        host.click("第三条").waitReplies();
        // The type-1 comment opens the activity detail screen.
        assertEquals("com.dorrotec.suzhou.activity.ActivityDetailActivity", host.top().getClass().getName());
        assertTrue(host.texts().contains("吴门画派与明代苏州讲座"));
        host.back().click("edit_btn");
        // Ticks two rows in edit mode and deletes them, so only "第一条" is left, on screen and on
        // the server.
        tick(host, "第二条");
        tick(host, "第三条");
        host.click("删除").click("确认").waitReplies();
        assertEquals("删除成功!", toast());
        assertTrue(host.texts().contains("第一条"));
        assertFalse(host.texts().contains("第三条"));
        assertEquals(1, rows("comments", "UserGuid", guid).size());
        assertEquals("第一条", rows("comments", "UserGuid", guid).get(0).get("Comment").getAsString());
    }

    @Test
    public void pushHistory_andAPushsContent() throws Exception {
        // Logs in as an account already present in the server's data, with a push history.
        login(mine(host), "lisi", "123456").click("push_history").waitReplies();
        assertTrue(host.texts().contains("标题：文创新品"));
        host.item("push_history_listView", 0);
        assertEquals(PushContentActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("吴门画派与明代苏州讲座开放预约"));
        assertTrue(host.texts().contains(SERVER.baseUrl() + "/page/act-01.html"));
    }

    @Test
    public void about_versionAndTheUpdateOffer_theSiteLink() throws Exception {
        mine(host).click("about");
        assertEquals("当前版本  V2.3.20170731", text(host, "version"));
        host.click("checkVersion").waitReplies();
        assertEquals("当前已是最新版本", toast());
        JsonObject version;
        synchronized (SERVER) {
            version = SERVER.state().getAsJsonObject("version");
            // Raises the served version to 9 under the lock. The finally block sets it back to 8.
            version.addProperty("version", 9);
        }
        try {
            host.click("checkVersion").waitReplies();
            assertTrue(host.texts().contains("有新版本，是否进行升级?"));
            host.click("是");
            assertEquals("正在后台更新", toast());
        } finally {
            synchronized (SERVER) {
                version.addProperty("version", 8);
            }
        }
        host.find("copy_right").performClick(); // a browser would open it
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the latest
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.exhibit.example/", site.getDataString());
    }

    @Test
    public void survey_theListAndAQuestionnairesPage() throws Exception {
        mine(host).click("survey").waitReplies();
        assertTrue(host.texts().contains("观众满意度调查"));
        host.item("survey_listView", 0);
        assertEquals("观众满意度调查", text(host, "actionbar_text"));
        // The questionnaire page opens in the WebView at the server's survey URL.
        assertEquals(SERVER.baseUrl() + "/page/survey-visitor.html", shadowOf((WebView) host.find("survey_webView")).getLastLoadedUrl());
    }

    @Test
    public void clearTheImageCache_andTheBluetoothPushSwitch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Cleared first, so the assertion below sees the service started by this launch.
        StaticFieldsAndMethods.searchBeaconsService = null;
        mine(host.bluetooth());
        android.app.Service first = StaticFieldsAndMethods.searchBeaconsService;
        assertNotNull(first); // started with the main screen, the switch being on

        host.click("clean_cache").click("清空");
        // Cache clearing finishes off the main thread, so this waits for its toast before reading
        // the size, which must be "0B".
        until(host, () -> "缓存清理完成".equals(toast()));
        assertEquals("0B", text(host, "catchSize_tv"));

        // Switching off stores false and stops the service. Switching on stores true and starts a
        // new service instance, not the first one.
        host.click("push_switch_btn");
        assertFalse(app.getSharedPreferences("suzhou", 0).getBoolean("bluetoothPushState", true));
        assertNull(StaticFieldsAndMethods.searchBeaconsService);
        host.click("push_switch_btn");
        assertTrue(app.getSharedPreferences("suzhou", 0).getBoolean("bluetoothPushState", false));
        assertNotNull(StaticFieldsAndMethods.searchBeaconsService);
        assertTrue(first != StaticFieldsAndMethods.searchBeaconsService);
    }
}
