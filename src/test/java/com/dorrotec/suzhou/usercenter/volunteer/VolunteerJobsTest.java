/*
 * Checks the volunteer screens end to end against the shared MuseumServer: revoking, signing in
 * and out of your own services, adding a service, viewing a group's services, viewing all services
 * of one day, and dispatching. Each test first writes user, group and schedule rows into the
 * server's tables through ServerState. It then logs in through the main screen, clicks through the
 * screens, and checks the shown texts, the latest toast, the top activity and the server rows.
 * Before each test the server clock is fixed at 09:00 today, and after each test it is returned to
 * the system clock. The static helpers are also imported by VolunteerRulesTest.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MainActivity;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.ServerState;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.server.MuseumServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

/** Volunteers: my services (revoke, sign in and out), adding a service, team services, all services by day and dispatch. */
@RunWith(MuseumTestRunner.class)
public class VolunteerJobsTest {
    /**
     * The one server instance from the test runner, shared by every test, helper and lock in this
     * class.
     */
    static final MuseumServer SERVER = MuseumTestRunner.SERVER;
    /**
     * Read once when the class loads; at() builds its fixed instants from this same date, so the
     * seeded dates and the server's "today" agree.
     */
    static final LocalDate TODAY = LocalDate.now();
    final AppHost host = new AppHost();

    /** The stand-in's clock stands still at this time today, so sign-in windows and times are known. */
    static void at(int hour, int minute) {
        // Uses the system zone both to build the instant and as the clock's zone, so the server
        // reads back exactly hour:minute on TODAY, for example 09:00.
        ZoneId zone = ZoneId.systemDefault();
        SERVER.setClock(Clock.fixed(TODAY.atTime(hour, minute).atZone(zone).toInstant(), zone));
    }

    /**
     * Runs before every test so that sign-in windows and the expected "09:00" sign-in times are
     * known.
     */
    @Before
    public void nineInTheMorning() {
        at(9, 0);
    }

    /**
     * Puts the server back on the system clock so a later test does not inherit a frozen time.
     */
    @After
    public void realClock() {
        SERVER.setClock(Clock.systemDefaultZone());
    }

    /**
     * Parses the JSON text into an object, adds it to the named table, and returns that same
     * object so the caller can read its fields later through str().
     */
    static JsonObject add(String table, String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        ServerState.add(table, o);
        return o;
    }

    static List<JsonObject> rows(String table, String key, String value) {
        return ServerState.rows(table, key, value);
    }

    /**
     * Takes the SERVER monitor because the tests read rows the server is working on, for example
     * the SignIn field after a sign-in. A key that is missing or JSON null gives "", which is what
     * the tests compare against for a field that was never set.
     */
    static String str(JsonObject o, String key) {
        synchronized (SERVER) {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
        }
    }

    /** A volunteer account (password 123456) of this role in this group; its volunteer guid is "v-" + name. */
    static void volunteer(String name, String realName, String role, String group, String job) {
        // Both userID and userGuid become "u-" + name and VolunteerGuid becomes "v-" + name, so
        // volunteer("j7signer", ...) gives u-j7signer and v-j7signer. These are the keys later
        // looked up in the pushes and schedules tables.
        add("users", "{\"userID\":\"u-" + name + "\",\"userGuid\":\"u-" + name + "\",\"userName\":\"" + name + "\",\"password\":\"123456\","
                + "\"realName\":\"" + realName + "\",\"sex\":\"男\",\"tags\":\"volunteer\",\"VolunteerGuid\":\"v-" + name + "\",\"ServiceJob\":\"" + job + "\","
                + "\"VolGroup\":\"" + group + "\",\"VolRole\":\"" + role + "\",\"IsVolunteer\":1,\"userType\":2}");
    }

    static JsonObject schedule(String name, LocalDate day, String hour, String minute, String job) {
        // The Guid is "s-" + name + "-" + day + "-" + hour + minute, for example
        // s-j7signer-<tomorrow>-1400, which the revoke test searches for. SignIn and SignOut start
        // as empty strings and InfoFrom as 1.
        return add("schedules", "{\"Guid\":\"s-" + name + "-" + day + "-" + hour + minute + "\",\"VolunteerGuid\":\"v-" + name + "\",\"Date\":\"" + day
                + "\",\"Hour\":\"" + hour + "\",\"Minute\":\"" + minute + "\",\"ServiceJob\":\"" + job + "\",\"InfoFrom\":1,\"SignIn\":\"\",\"SignOut\":\"\"}");
    }

    /** Starts the app on the main screen, opens the "mine" tab and logs in there. */
    static void login(AppHost host, String name) throws Exception {
        // Besides deleting the saved config, the two static login fields are cleared, so every
        // launch starts logged out no matter what an earlier test left behind.
        new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "config/config.json").delete(); // no login kept
        StaticFieldsAndMethods.userID = "";
        StaticFieldsAndMethods.userInformation = null;
        // The login form is reached from the "mine" tab by clicking the user-name area; the
        // credentials use the password that volunteer() stores.
        host.launch(MainActivity.class.getName()).waitReplies().click("main_mine");
        host.click("usercenter_name").type("login_user_name", name).type("login_user_password", "123456").click("signup_button").waitReplies();
    }

    /** Picks the entry with this text in the drop-down with this id name. */
    static void choose(AppHost host, String spinner, String text) throws Exception {
        // Compares String.valueOf of each adapter entry with the text and selects the first match
        // through the host. If no entry matches, it fails with an AssertionError naming the
        // spinner and the text.
        AdapterView<?> s = (AdapterView<?>) host.find(spinner);
        for (int i = 0; i < s.getCount(); i++)
            if (text.equals(String.valueOf(s.getItemAtPosition(i)))) {
                host.item(spinner, i);
                return;
            }
        throw new AssertionError(spinner + " does not offer " + text);
    }

    /**
     * Gives the selected entry as a string, so a date spinner gives its shown date text.
     */
    static String chosen(AppHost host, String spinner) throws Exception {
        return String.valueOf(((AdapterView<?>) host.find(spinner)).getSelectedItem());
    }

    /**
     * Seeds one service today at 09:30 and one tomorrow at 14:00; with the clock at 09:00 neither
     * service has started.
     */
    @Test
    public void myServicesRevokeOneThenSignInAndOutOfTodays() throws Exception {
        volunteer("j7signer", "钱一", "DAM13004", "grp-1", "DAM14001");
        JsonObject todays = schedule("j7signer", TODAY, "09", "30", "DAM14001001");
        schedule("j7signer", TODAY.plusDays(1), "14", "00", "DAM14001002");
        login(host, "j7signer");
        host.click("my_service").waitReplies();
        String later = "[服务时间：" + TODAY.plusDays(1) + " 14:00 (专题讲解)]";
        // The row texts show the later service with its three buttons, then the 09:30 service, and
        // both sign-in and sign-out times empty.
        assertTrue(host.texts().contains(later + " [签到时间：] [签退时间：] [撤销] [签到] [签退] [服务时间：" + TODAY + " 09:30 (展厅讲解)]"));

        host.click("撤销").waitReplies(); // the later service is listed first
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(host.texts().contains(later));
        // The revoked service's row is gone from the server, looked up by the Guid that schedule()
        // built.
        assertTrue(rows("schedules", "Guid", "s-j7signer-" + TODAY.plusDays(1) + "-1400").isEmpty());

        // With tomorrow's service revoked, the first "签到" on screen belongs to today's 09:30
        // service.
        host.click("签到");
        assertEquals(SignInOrOutActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("[签到] [志愿者：钱一] [服务岗位：展厅讲解] [服务时间：" + TODAY + " 09:30]"));
        host.click("sign_in_or_out_button").waitReplies();
        assertEquals(MyServicesRecordActivity.class, host.top().getClass());
        // The recorded sign-in time is the fixed clock, 09:00, not the scheduled 09:30.
        assertTrue(host.texts().contains("[签到时间：" + TODAY + " 09:00] [签退时间：] [已签到] [签退]"));

        host.click("签退").click("sign_in_or_out_button").waitReplies();
        assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().contains("[签到时间：" + TODAY + " 09:00] [签退时间：" + TODAY + " 09:00] [已签到] [已签退]"));
        // todays is the object returned by schedule(); the test expects the server's updates to
        // show on it.
        assertEquals(TODAY + " 09:00", str(todays, "SignIn"));
        assertEquals(TODAY + " 09:00", str(todays, "SignOut"));
    }

    /**
     * A volunteer with job DAM14002 picks 秩序维护; the stored ServiceJob is expected to be
     * DAM14002002.
     */
    @Test
    public void addServiceSchedulesTheChosenDateHourAndJob() throws Exception {
        volunteer("j7adder", "孙二", "DAM13002", "grp-2", "DAM14002");
        login(host, "j7adder");
        host.click("my_service").waitReplies().click("actionbar_right_button").waitReplies();
        assertEquals(AddServicesActivity.class, host.top().getClass());
        AdapterView<?> dates = (AdapterView<?>) host.find("addservices_spinner_date");
        // Picks the last offered date, then reads it back on the next line, so the assertion does
        // not depend on how many dates the spinner offers.
        host.item("addservices_spinner_date", dates.getCount() - 1);
        String day = chosen(host, "addservices_spinner_date");
        choose(host, "addservices_spinner_hour", "13");
        choose(host, "addservices_spinner_minute", "45");
        choose(host, "addservices_spinner_job", "秩序维护");
        host.click("addservices_button").waitReplies();
        assertEquals("添加服务成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> added = rows("schedules", "VolunteerGuid", "v-j7adder");
        assertEquals(1, added.size());
        // Joins the stored fields into one string, for example "<day> 13:45 DAM14002002 1";
        // InfoFrom 1 marks a service the volunteer added.
        assertEquals(day + " 13:45 DAM14002002 1", str(added.get(0), "Date") + " " + str(added.get(0), "Hour") + ":" + str(added.get(0), "Minute")
                + " " + str(added.get(0), "ServiceJob") + " " + str(added.get(0), "InfoFrom"));

        // Going back is expected to reload the list with the new service.
        host.back().waitReplies();
        assertEquals(MyServicesRecordActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("[服务时间：" + day + " 13:45 (秩序维护)]"));
    }

    /**
     * The leader and the member share the group grp-j7team; the member also has a past service
     * with a sign-in time.
     */
    @Test
    public void teamServicesShowTodaysAndTheNextServicesOfTheGroup() throws Exception {
        add("volGroups", "{\"Guid\":\"grp-j7team\",\"GroupName\":\"文物讲解组\"}");
        volunteer("j7lead", "郑三", "DAM13003", "grp-j7team", "DAM14001");
        volunteer("j7member", "冯四", "DAM13004", "grp-j7team", "DAM14001");
        schedule("j7member", TODAY, "14", "00", "DAM14001001");
        schedule("j7lead", TODAY.plusDays(2), "10", "00", "DAM14001002");
        // The service three days back is given a sign-in time, yet it should not be listed under
        // today's or later services.
        schedule("j7member", TODAY.minusDays(3), "10", "00", "DAM14001002").addProperty("SignIn", TODAY.minusDays(3) + " 09:50");
        login(host, "j7lead");
        host.click("team_service").waitReplies();
        assertEquals(TeamServicesRecordActivity.class, host.top().getClass());
        // The text must end with today's member service followed by the leader's service two days
        // on; an unsigned service shows 未签到 and 未签退.
        assertTrue(host.texts().endsWith("[本组服务情况] [今日服务] [冯四(展厅讲解)] [服务时间：" + TODAY + " 14:00] [签到时间：未签到] [签退时间：未签退]"
                + " [后续服务] [郑三(专题讲解)] [服务时间：" + TODAY.plusDays(2) + " 10:00] [签到时间：未签到] [签退时间：未签退]"));
    }

    @Test
    public void allServicesOfADaySplitIntoMorningAndAfternoonAndOneIsCancelled() throws Exception {
        add("volGroups", "{\"Guid\":\"grp-j7day\",\"GroupName\":\"周末服务组\"}");
        volunteer("j7head", "褚五", "DAM13001", "grp-1", "DAM14001");
        volunteer("j7early", "卫六", "DAM13004", "grp-j7day", "DAM14001");
        volunteer("j7late", "蒋七", "DAM13004", "grp-j7day", "DAM14002");
        // Four days ahead, so both services are still in the future and both show a revoke button.
        LocalDate day = TODAY.plusDays(4);
        schedule("j7early", day, "09", "30", "DAM14001001");
        schedule("j7late", day, "14", "00", "DAM14002001");
        login(host, "j7head");
        host.click("volunteer_service").waitReplies();
        assertEquals(VolunteerServicesRecordActivity.class, host.top().getClass());
        // The day spinner's entries are ISO dates, so day.toString() matches one of them.
        choose(host, "services_record_servicesdate_spinner", day.toString());
        host.waitReplies();
        String early = "[卫六(周末服务组 - 展厅讲解)] [服务时间：" + day + " 09:30] [签到时间：] [签退时间：] [撤销]";
        String late = "[蒋七(周末服务组 - 咨询引导)] [服务时间：" + day + " 14:00] [签到时间：] [签退时间：] [撤销]";
        // The 09:30 service comes under the 上午 heading and the 14:00 service under 下午; each label
        // is "name(group name - job name)".
        assertTrue(host.texts().endsWith("[上午] " + early + " [下午] " + late));

        // Clicks the first "撤销" on screen, which is the morning service; afterwards the morning
        // section is empty and the afternoon one is unchanged.
        host.click("撤销").waitReplies();
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().endsWith("[上午] [下午] " + late));
        assertTrue(rows("schedules", "VolunteerGuid", "v-j7early").isEmpty());
    }

    /**
     * The dispatcher is in grp-1, and the volunteer being dispatched is the only member of the new
     * group grp-j7disp.
     */
    @Test
    public void dispatchSchedulesAVolunteerOfTheChosenTeamAndTellsThem() throws Exception {
        add("volGroups", "{\"Guid\":\"grp-j7disp\",\"GroupName\":\"调度测试组\"}");
        volunteer("j7chief", "韩九", "DAM13001", "grp-1", "DAM14001");
        volunteer("j7sent", "沈八", "DAM13004", "grp-j7disp", "DAM14001");
        login(host, "j7chief");
        host.click("volunteer_service").waitReplies().click("调度").waitReplies();
        assertEquals(AdminDispatchActivity.class, host.top().getClass());
        choose(host, "admin_dispatch_team_spinner", "调度测试组");
        host.waitReplies();
        // Choosing the team fills the volunteer spinner, and its only member is selected.
        assertEquals("沈八", chosen(host, "admin_dispatch_volunteer_spinner"));
        String day = chosen(host, "admin_dispatch_servicesdate_spinner");
        choose(host, "admin_dispatch_serviceshour_spinner", "15");
        choose(host, "admin_dispatch_servicesminute_spinner", "30");
        choose(host, "admin_dispatch_job_spinner", "专题讲解");
        host.click("admin_dispatch_volunteer_commit").waitReplies();
        assertEquals("添加服务成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = rows("schedules", "VolunteerGuid", "v-j7sent");
        assertEquals(1, sent.size());
        // A dispatched service is expected to store InfoFrom 3, unlike the 1 of a service added by
        // the volunteer.
        assertEquals(day + " 15:30 DAM14001002 3", str(sent.get(0), "Date") + " " + str(sent.get(0), "Hour") + ":" + str(sent.get(0), "Minute")
                + " " + str(sent.get(0), "ServiceJob") + " " + str(sent.get(0), "InfoFrom"));
        // Dispatching also writes a push row for the volunteer's user guid with the notification
        // title.
        assertEquals("志愿服务调度通知", str(rows("pushes", "UserGuid", "u-j7sent").get(0), "ZTitle"));

        host.back().waitReplies();
        assertEquals(VolunteerServicesRecordActivity.class, host.top().getClass());
        choose(host, "services_record_servicesdate_spinner", day);
        host.waitReplies();
        String shown = host.texts(), sent15 = "[沈八(调度测试组 - 专题讲解)] [服务时间：" + day + " 15:30]";
        // 15:30 is an afternoon time, so the dispatched row must appear after the 下午 heading.
        assertTrue(shown.contains(sent15) && shown.indexOf("[下午]") < shown.indexOf(sent15));
    }
}
