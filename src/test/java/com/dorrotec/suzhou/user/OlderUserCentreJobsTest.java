/*
 * Drives the older user centre screens against MuseumServer: sign-up, profile edit, password
 * change, sign-out, listing and cancelling bookings, push history and route replay, and volunteer
 * services with sign-in and sign-out. Each test makes its own account, through newUser or the
 * sign-up screen, with fresh random names and guids. Rows the screens read (visit and activity
 * orders, positions, schedules) are added to server tables through ServerState before logging in.
 * Results are checked both on screen and in those tables. Tests that fix the server clock restore
 * the system clock in finally.
 */
package com.dorrotec.suzhou.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dorrotec.common.Tools_Information;
import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MapActivityJobsTest;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.ServerState;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.UUID;

/** The older user centre (user.UserCenterActivity) with its account, booking, route and volunteer screens. */
@RunWith(MuseumTestRunner.class)
public class OlderUserCentreJobsTest {
    private final AppHost host = new AppHost();

    /**
     * Appends the first 8 hex characters of a random UUID to the prefix; fresh("n") gives n
     * followed by 8 hex characters.
     */
    static String fresh(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A new account on the server made from a seeded one, with its own name, id, phone and volunteer id. */
    static JsonObject newUser(String like, String role) throws Exception {
        // deepCopy keeps the edits below off the JsonObject the lookup returned.
        JsonObject u = ServerState.row("users", "userName", like).deepCopy();
        // userID and userGuid get the same value: u- followed by the fresh name, which itself
        // starts with u.
        String name = fresh("u"), guid = "u-" + name;
        u.addProperty("userName", name);
        u.addProperty("userID", guid);
        u.addProperty("userGuid", guid);
        u.addProperty("realName", "义工" + name);
        // The 11-digit phone number is 139 followed by the first 8 digits of nanoTime.
        u.addProperty("tel", "139" + String.valueOf(System.nanoTime()).substring(0, 8));
        // Only volunteer accounts get a VolunteerGuid and VolRole; the volunteer tests pass
        // different role values to reach different service screens.
        if (role != null) {
            u.addProperty("VolunteerGuid", "v-" + name);
            u.addProperty("VolRole", role);
        }
        ServerState.add("users", u);
        return u;
    }

    static AppHost logIn(AppHost host, JsonObject user) throws Exception {
        // Types the password 123456; newUser leaves the copied row's password unchanged, so the
        // seed row must have that password.
        host.launch(UserCenterActivity.class.getName());
        return host.type("fragment_login_username", user.get("userName").getAsString()).type("fragment_login_pw", "123456")
                .click("fragment_login_login").waitReplies();
    }

    @Before
    public void loggedOut() {
        // Runs before every test so that no sign-in from an earlier test carries over.
        Tools_Information.userID = null;
    }

    @Test
    public void signUpEditTheProfileChangeThePasswordSignOutAndSignInAgain() throws Exception {
        String name = fresh("n");
        host.launch(UserCenterActivity.class.getName()).click("fragment_login_signup");
        host.type("fragment_signup_username", name).type("fragment_signup_pw", "abc123").type("fragment_signup_confirmpw", "abc123")
                .click("fragment_signup_login").waitReplies();
        JsonObject user = ServerState.row("users", "userName", name);
        // Sign-up also signs in: the static userID holds the new row's userGuid.
        assertEquals(user.get("userGuid").getAsString(), Tools_Information.userID);
        assertTrue(host.texts().contains("[我的苏博] [" + name + "]"));

        host.click("user_center_myinfo").waitReplies().click("fragment_myinfo_editinfo");
        host.type("fragment_myinfo_realname", "钱十").type("fragment_myinfo_idcardnum", "320508199001151235").type("fragment_myinfo_tel", "13900000010")
                .click("fragment_myinfo_editinfo").waitReplies();
        // The row is read again because the profile save updates the server row.
        user = ServerState.row("users", "userName", name);
        assertEquals("钱十", user.get("realName").getAsString());
        assertEquals("男", user.get("sex").getAsString());

        host.back().click("user_center_modify_pw").type("fragment_modifypw_oldpw", "abc123").type("fragment_modifypw_newpw", "abc456")
                .type("fragment_modifypw_confirmpw", "abc456").click("fragment_modifypw_commit").waitReplies();
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc456", ServerState.row("users", "userName", name).get("password").getAsString());

        // Sign-out asks for confirmation with 退出 and removes the userID key from the suzhou
        // preferences.
        host.back().click("user_center_singout").click("退出");
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("suzhou", Context.MODE_PRIVATE).getString("userID", null));
        // Signing in with the new password reaches the same account.
        host.type("fragment_login_username", name).type("fragment_login_pw", "abc456").click("fragment_login_login").waitReplies();
        assertEquals(user.get("userGuid").getAsString(), Tools_Information.userID);
        assertTrue(host.texts().contains("[我的苏博] [" + name + "]"));
    }

    @Test
    public void bookingsAreListedAndCancelled() throws Exception {
        // act-04 supplies the activity name and times copied into the booking.
        JsonObject user = newUser("zhangsan", null), activity = ServerState.row("activities", "Guid", "act-04");
        String guid = user.get("userGuid").getAsString(), visit = fresh("vo-"), booking = fresh("ao-"), day = LocalDate.now().plusDays(3).toString();
        JsonObject v = new JsonObject();
        // String fields come from key/value pairs. ReserveStatus is added separately as a number:
        // 0 now, and expected to be 1 after cancelling.
        for (String[] kv : new String[][]{{"Guid", visit}, {"UserGuid", guid}, {"Date", day}, {"Time", "09:00-11:30"}, {"ReserveDate", day + " 09:00-11:30"},
                {"CteateTime", LocalDate.now() + " 08:00"}, {"Name", "张三"}, {"DocumentNumber", "320508199001151235"}, {"Number", "V" + visit}})
            v.addProperty(kv[0], kv[1]);
        v.addProperty("ReserveStatus", 0);
        ServerState.add("visitOrders", v);
        JsonObject a = new JsonObject();
        for (String[] kv : new String[][]{{"Guid", booking}, {"ActivityGuid", "act-04"}, {"UserGuid", guid}, {"Name", activity.get("Name").getAsString()},
                {"DocumentNumber", "320508199001151235"}, {"UserName", "张三"}, {"Number", "A" + booking}, {"StartTime", activity.get("StartTime").getAsString()},
                {"EndTime", activity.get("EndTime").getAsString()}, {"PlaceName", "青少年活动中心"}, {"CreateTime", LocalDate.now() + " 08:00"}})
            a.addProperty(kv[0], kv[1]);
        a.addProperty("ReserveStatus", 0);
        ServerState.add("activityOrders", a);

        // This fresh user has one order of each kind, so row 0 is the one just added.
        logIn(host, user).click("user_center_bookmuseumtickets").waitReplies().item("fragment_order_list_listView", 0)
                .click("cancel_museum_order").waitReplies();
        assertEquals("预约已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ServerState.row("visitOrders", "Guid", visit).get("ReserveStatus").getAsInt());

        host.back().click("user_center_bookactivitiestickets").waitReplies().item("fragment_order_list_listView", 0)
                .click("cancel_showorder").waitReplies();
        assertEquals("预约已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ServerState.row("activityOrders", "Guid", booking).get("ReserveStatus").getAsInt());
    }

    @Test
    public void pushHistoryAndMyRouteAreShown() throws Exception {
        String mac = MapActivityJobsTest.freshWifiMac();
        JsonObject p = new JsonObject();
        // The position row ties the point 120,270 at 10:00 today to the fresh MAC.
        p.addProperty("mac", mac);
        p.addProperty("point_x", 120);
        p.addProperty("point_y", 270);
        p.addProperty("time", LocalDate.now() + " 10:00");
        ServerState.add("positions", p);

        logIn(host, newUser("zhangsan", null)).click("user_center_pushhistory").waitReplies();
        assertTrue(host.texts().contains("标题：新展预告"));
        host.back().click("user_center_myroute").waitReplies();
        assertTrue(host.top() instanceof MyRouteActivity);
        String replay = shadowOf((WebView) host.find("my_route_webview")).getLastLoadedUrl();
        // The route page is driven by a javascript: URL that calls CreateReplay, and the URL must
        // contain the stored coordinates 120 and 270; the URL is also the failure message.
        assertTrue(replay, replay.startsWith("javascript:CreateReplay(") && replay.contains("120") && replay.contains("270"));
    }

    @Test
    public void aVolunteerCaptainAddsAServiceAndSeesAllServices() throws Exception {
        // This role value gives access to adding a service and to the list of all volunteers'
        // services.
        JsonObject captain = newUser("sunqi", "DAM13002");
        logIn(host, captain).click("user_center_myservices").waitReplies();
        host.click("myservices_record_title_addservices").waitReplies().click("addservices_button").waitReplies();
        assertEquals("添加服务成功", ShadowToast.getTextOfLatestToast());
        // Adding with the screen's default choices creates exactly one schedule row for this
        // volunteer.
        assertEquals(1, ServerState.rows("schedules", "VolunteerGuid", captain.get("VolunteerGuid").getAsString()).size());
        assertTrue(host.top() instanceof MyServicesRecordActivity);

        host.back().click("user_center_volunteerservices").waitReplies();
        assertTrue(host.top() instanceof ServicesRecordActivity);
        assertTrue(host.texts().contains("王五"));
    }

    @Test
    public void aTeamLeaderSeesTheTeamsServices() throws Exception {
        JsonObject member = newUser("wangwu", "DAM13004");
        // A service scheduled for a member with role DAM13004 appears for a leader with role
        // DAM13003, shown as the member's real name followed by the job in parentheses.
        schedule(member);
        logIn(host, newUser("zhaoliu", "DAM13003")).click("user_center_myteamservices").waitReplies();
        assertTrue(host.top() instanceof TeamServicesRecordActivity);
        assertTrue(host.texts().contains(member.get("realName").getAsString() + "(展厅讲解)"));
    }

    /** The sign-in (type 1) or sign-out (2) screen as the service list opens it for a service at 09:30 today. */
    static AppHost signScreen(AppHost host, String schedule, int type) throws Exception {
        // The screen receives the record in the servicesRecordInfo extra and the direction in
        // type. Sign-in and sign-out times start empty.
        ServicesRecordInfo info = new ServicesRecordInfo();
        info.Guid = schedule;
        info.VolName = "钱十";
        info.ServiceJobName = "展厅讲解";
        // Today at 09:30, the same time that schedule() gives the server row.
        info.ScheduleDateFormat = LocalDate.now() + " 09:30";
        info.SignInFormat = "";
        info.SignOutFormat = "";
        return host.launch(new Intent(RuntimeEnvironment.getApplication(), SignInOrOutActivity.class)
                .putExtra("servicesRecordInfo", info).putExtra("type", type));
    }

    /** A service at 09:30 today for this volunteer. */
    static String schedule(JsonObject volunteer) throws Exception {
        JsonObject s = new JsonObject();
        String guid = fresh("sch-");
        // Hour 09 and Minute 30 place the service at 09:30 today; SignIn and SignOut start empty.
        for (String[] kv : new String[][]{{"Guid", guid}, {"VolunteerGuid", volunteer.get("VolunteerGuid").getAsString()},
                {"Date", LocalDate.now().toString()}, {"Hour", "09"}, {"Minute", "30"}, {"ServiceJob", "DAM14001001"}, {"SignIn", ""}, {"SignOut", ""}})
            s.addProperty(kv[0], kv[1]);
        ServerState.add("schedules", s);
        return guid;
    }

    static void serverClockAt(int hour, int minute) {
        // Fixes the server clock at the given time today in the system zone; serverClockAt(9, 10)
        // gives today at 09:10.
        MuseumTestRunner.SERVER.setClock(Clock.fixed(LocalDateTime.now().toLocalDate().atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
    }

    @Test
    public void aVolunteerSignsInAndOutOfTodaysService() throws Exception {
        String schedule = schedule(newUser("wangwu", "DAM13004"));
        try {
            // Sign-in at 09:10, twenty minutes before the 09:30 start, gets the success toast;
            // sign-out follows at 11:40.
            serverClockAt(9, 10);
            signScreen(host, schedule, 1).click("sign_in_or_out_button").waitReplies();
            assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
            serverClockAt(11, 40);
            signScreen(host, schedule, 2).click("sign_in_or_out_button").waitReplies();
            assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restoring in finally keeps a failing test from leaving the shared server on a fixed
            // clock for later tests.
            MuseumTestRunner.SERVER.setClock(Clock.systemDefaultZone());
        }
        JsonObject row = ServerState.row("schedules", "Guid", schedule);
        // The stored sign times are the fixed clock times, in yyyy-MM-dd HH:mm form.
        assertEquals(LocalDate.now() + " 09:10", row.get("SignIn").getAsString());
        assertEquals(LocalDate.now() + " 11:40", row.get("SignOut").getAsString());
    }
}
