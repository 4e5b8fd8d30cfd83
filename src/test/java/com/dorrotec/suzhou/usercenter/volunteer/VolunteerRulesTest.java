/*
 * Checks the volunteer rules through the same screens and server helpers as VolunteerJobsTest,
 * imported statically: which service rows each account sees, which minutes each hour offers, when
 * the sign-in, sign-out and revoke buttons are active, refusals of late sign-ins, of double
 * bookings and of volunteers without a group, and reloading after an empty list. Time-based tests
 * move the server clock with at(), then pull the list down so it reloads under the new time. The
 * clock starts at 09:00 before each test and returns to the system clock after it.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import static com.dorrotec.suzhou.usercenter.volunteer.VolunteerJobsTest.TODAY;
import static com.dorrotec.suzhou.usercenter.volunteer.VolunteerJobsTest.at;
import static com.dorrotec.suzhou.usercenter.volunteer.VolunteerJobsTest.choose;
import static com.dorrotec.suzhou.usercenter.volunteer.VolunteerJobsTest.login;
import static com.dorrotec.suzhou.usercenter.volunteer.VolunteerJobsTest.rows;
import static com.dorrotec.suzhou.usercenter.volunteer.VolunteerJobsTest.schedule;
import static com.dorrotec.suzhou.usercenter.volunteer.VolunteerJobsTest.str;
import static com.dorrotec.suzhou.usercenter.volunteer.VolunteerJobsTest.volunteer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dorrotec.suzhou.MuseumTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;

/** Volunteers: the rows each role sees, the hour and minute choices, sign-in windows, revoking, paging and dispatch refusals. */
@RunWith(MuseumTestRunner.class)
public class VolunteerRulesTest {
    /**
     * A fresh host for each test; eachRoleSeesItsOwnVolunteerRows also makes one host per account.
     */
    final AppHost host = new AppHost();

    @Before
    public void nineInTheMorning() {
        at(9, 0);
    }

    @After
    public void realClock() {
        VolunteerJobsTest.SERVER.setClock(Clock.systemDefaultZone());
    }

    /** The button with this id in the my-services row of the service at this time. */
    View button(String time, int id) throws Exception {
        // Only the list's laid-out children are scanned; the first row whose time text contains
        // the given time supplies the button. If none matches, it fails with "no row for" and the
        // time.
        ListView list = (ListView) host.find("myservices_record_listView");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.services_record_items_servicestime);
            if (t != null && t.getText().toString().contains(time)) return list.getChildAt(i).findViewById(id);
        }
        throw new AssertionError("no row for " + time);
    }

    /** The volunteer pulls the list down to reload it. */
    void pull() throws Exception {
        // A downward swipe on the list triggers its pull-to-refresh, and the test waits for the
        // reload to finish.
        host.swipe("myservices_record_listView", 0, 600).waitReplies();
    }

    @Test
    public void eachRoleSeesItsOwnVolunteerRows() throws Exception {
        // For each account name, the space-separated ids of the rows expected to be shown on the
        // "mine" screen, in the order my_service, team_service, volunteer_service; an empty string
        // means none are shown.
        String[][] seen = {{"zhouba", "volunteer_service"}, {"sunqi", "my_service volunteer_service"}, {"zhaoliu", "my_service team_service"},
                {"wujiu", "my_service"}, {"zhangsan", ""}};
        for (String[] user : seen) {
            // A new host for each account, so each login starts with its own launch.
            AppHost h = new AppHost();
            login(h, user[0]);
            StringBuilder rows = new StringBuilder();
            // Each row id is looked up by name through getIdentifier and counted only if isShown,
            // so a hidden row or one inside a hidden parent is left out.
            for (String row : new String[]{"my_service", "team_service", "volunteer_service"})
                if (h.top().findViewById(h.top().getResources().getIdentifier(row, "id", h.top().getPackageName())).isShown())
                    rows.append(rows.length() > 0 ? " " : "").append(row);
            // The account name is the failure message, so a failure names the role that differs.
            assertEquals(user[0], user[1], rows.toString());
        }
    }

    @Test
    public void theMinutesOfferedFollowTheHour() throws Exception {
        volunteer("j7minutes", "杨十", "DAM13004", "grp-1", "DAM14001");
        login(host, "j7minutes");
        host.click("my_service").waitReplies().click("actionbar_right_button").waitReplies();
        // Each case is an hour and the minutes expected after choosing it: 11 offers only 00, 15
        // stops at 30, and 10 offers every five minutes.
        String[][] offered = {{"11", "00"}, {"15", "00 05 10 15 20 25 30"}, {"10", "00 05 10 15 20 25 30 35 40 45 50 55"}};
        for (String[] hour : offered) {
            choose(host, "addservices_spinner_hour", hour[0]);
            // Read after each choice of hour, because choosing the hour changes the minute
            // entries.
            Spinner minutes = (Spinner) host.find("addservices_spinner_minute");
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < minutes.getCount(); i++) b.append(i > 0 ? " " : "").append(minutes.getItemAtPosition(i));
            assertEquals(hour[0], hour[1], b.toString());
        }
    }

    @Test
    public void signInAndOutOpenOnlyInTheirWindows() throws Exception {
        volunteer("j7window", "朱一", "DAM13004", "grp-1", "DAM14001");
        JsonObject morning = schedule("j7window", TODAY, "09", "30", "DAM14001001");
        schedule("j7window", TODAY, "14", "00", "DAM14001002");
        // Set before the first load, so at 08:00 neither sign-in button has a click listener.
        at(8, 0);
        login(host, "j7window");
        host.click("my_service").waitReplies();
        assertFalse(button("09:30", R.id.services_record_items_signin).hasOnClickListeners());
        assertFalse(button("14:00", R.id.services_record_items_signin).hasOnClickListeners());

        at(9, 0);
        // After each clock change the list is reloaded, so the buttons match the new time.
        pull();
        // At 09:00 the 09:30 sign-in is active while the 14:00 one is not, and sign-out is not yet
        // possible before sign-in.
        assertTrue(button("09:30", R.id.services_record_items_signin).hasOnClickListeners());
        assertFalse(button("14:00", R.id.services_record_items_signin).hasOnClickListeners());
        assertFalse(button("09:30", R.id.services_record_items_signout).hasOnClickListeners());
        button("09:30", R.id.services_record_items_signin).performClick();
        // settle lets the sign-in screen come up before its button is clicked; SignIn then becomes
        // the fixed 09:00.
        host.settle().click("sign_in_or_out_button").waitReplies();
        assertEquals(TODAY + " 09:00", str(morning, "SignIn"));

        at(12, 20);
        pull();
        // At 12:20 the morning sign-out is open; at 12:40 it has closed and the 14:00 sign-in has
        // opened.
        assertTrue(button("09:30", R.id.services_record_items_signout).hasOnClickListeners());
        assertFalse(button("14:00", R.id.services_record_items_signin).hasOnClickListeners());

        at(12, 40);
        pull();
        assertFalse(button("09:30", R.id.services_record_items_signout).hasOnClickListeners());
        assertTrue(button("14:00", R.id.services_record_items_signin).hasOnClickListeners());
    }

    @Test
    public void signingInAfterTheWindowClosedIsRefused() throws Exception {
        volunteer("j7lateone", "秦二", "DAM13004", "grp-1", "DAM14001");
        JsonObject morning = schedule("j7lateone", TODAY, "10", "00", "DAM14001001");
        // The sign-in screen is opened at 11:29, while the 10:00 service can still be signed into,
        // but is confirmed at 11:31.
        at(11, 29);
        login(host, "j7lateone");
        host.click("my_service").waitReplies().click("签到");
        at(11, 31);
        host.click("sign_in_or_out_button").waitReplies();
        assertEquals("当前不在签到时间内", ShadowToast.getTextOfLatestToast());
        // A refused sign-in keeps the user on the sign-in screen and leaves SignIn empty.
        assertEquals(SignInOrOutActivity.class, host.top().getClass());
        assertEquals("", str(morning, "SignIn"));
    }

    @Test
    public void onlyAServiceNotYetBegunCanBeRevoked() throws Exception {
        volunteer("j7begun", "尤三", "DAM13004", "grp-1", "DAM14001");
        schedule("j7begun", TODAY, "09", "30", "DAM14001001");
        schedule("j7begun", TODAY, "13", "00", "DAM14001002");
        // One minute after the 09:30 start; the started service loses its revoke button but can
        // still be signed into, while the 13:00 one keeps it.
        at(9, 31);
        login(host, "j7begun");
        host.click("my_service").waitReplies();
        assertEquals(View.GONE, button("09:30", R.id.services_record_items_revoke).getVisibility());
        assertTrue(button("09:30", R.id.services_record_items_signin).hasOnClickListeners());
        assertEquals(View.VISIBLE, button("13:00", R.id.services_record_items_revoke).getVisibility());
    }

    /** MyServicesRecordActivity.java:106-115: an empty page must not leave the list refusing the next pull; XListView: a pull loads page 1 once. */
    @Test
    public void afterAnEmptyPageTheNextPullLoadsAgain() throws Exception {
        volunteer("j7empty", "许四", "DAM13004", "grp-1", "DAM14001");
        login(host, "j7empty");
        host.click("my_service").waitReplies();
        // The empty list shows its pull header and 无数据 as the last text.
        assertTrue(host.texts().contains("[下拉刷新]"));
        assertTrue(host.texts().endsWith("[无数据]"));

        // Added directly on the server, so only a reload can show it.
        schedule("j7empty", TODAY.plusDays(1), "10", "00", "DAM14001001");
        pull();
        assertTrue(host.texts().contains("[下拉刷新]"));
        assertTrue(host.texts().contains("[服务时间：" + TODAY.plusDays(1) + " 10:00 (展厅讲解)]"));
        pull(); // a pull that refreshes a short list does not also load its page again
        // Splitting with limit -1 gives one more piece than there are matches: exactly one row
        // gives 2 pieces, a duplicated row would give 3.
        assertEquals(2, host.texts().split("10:00 \\(展厅讲解\\)", -1).length);
    }

    @Test
    public void dispatchingAVolunteerAlreadyBusyThatHourIsRefused() throws Exception {
        // add is not statically imported here, so it is called through VolunteerJobsTest.
        VolunteerJobsTest.add("volGroups", "{\"Guid\":\"grp-j7busy\",\"GroupName\":\"忙碌组\"}");
        volunteer("j7boss", "何五", "DAM13001", "grp-1", "DAM14001");
        volunteer("j7busy", "吕六", "DAM13004", "grp-j7busy", "DAM14001");
        login(host, "j7boss");
        host.click("volunteer_service").waitReplies().click("调度").waitReplies();
        // The selected default date must be in ISO form for LocalDate.parse; the existing 15:00
        // service is put on that same date.
        String day = String.valueOf(((Spinner) host.find("admin_dispatch_servicesdate_spinner")).getSelectedItem());
        schedule("j7busy", java.time.LocalDate.parse(day), "15", "00", "DAM14001001");
        choose(host, "admin_dispatch_team_spinner", "忙碌组");
        host.waitReplies();
        assertEquals("吕六", String.valueOf(((Spinner) host.find("admin_dispatch_volunteer_spinner")).getSelectedItem()));
        choose(host, "admin_dispatch_serviceshour_spinner", "15");
        // 15:10 is the same hour as the existing 15:00 service, so the server should refuse the
        // dispatch.
        choose(host, "admin_dispatch_servicesminute_spinner", "10");
        host.click("admin_dispatch_volunteer_commit").waitReplies();
        assertEquals("该时段已有服务安排", ShadowToast.getTextOfLatestToast());
        // Still only the existing row; the refused dispatch added nothing.
        assertEquals(1, rows("schedules", "VolunteerGuid", "v-j7busy").size());
    }

    @Test
    public void aVolunteerWithoutAGroupCannotAddAService() throws Exception {
        // An empty group string makes this volunteer ungrouped.
        volunteer("j7loner", "施七", "DAM13004", "", "DAM14001");
        login(host, "j7loner");
        host.click("my_service").waitReplies().click("actionbar_right_button").waitReplies();
        assertEquals("当前志愿者未分组", ShadowToast.getTextOfLatestToast());
        assertEquals(MyServicesRecordActivity.class, host.top().getClass());
        // The add screen never opens: its button is not found and the list is still on top.
        assertNull(host.find("addservices_button"));
        assertNotNull(host.find("myservices_record_listView"));
    }
}
