/*
 * Checks the start screen and the home list's rules against the shared test server: a phone that
 * withholds its device id, the version check, voice-code searches with an empty and an unknown
 * code, and the home card's status button for a logged-out user, a series activity, activities
 * with no series and a member-only one. Each test builds its own AppHost. Login is set directly in
 * StaticFieldsAndMethods, without the login screen, and the @Before step clears it first. Server
 * data is read and changed in place under the SERVER lock, and a test that changes a row puts it
 * back in a finally block.
 */
package com.dorrotec.suzhou;

import static com.dorrotec.suzhou.MainScreenJobsTest.SERVER;
import static com.dorrotec.suzhou.MainScreenJobsTest.home;
import static com.dorrotec.suzhou.MainScreenJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dorrotec.suzhou.activity.ActivityDetailActivity;
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.dorrotec.suzhou.activity.MakeAppointmentActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.homepage.VoiceCodeSearchActivity;
import com.dorrotec.suzhou.usercenter.LoginActivity;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rules and error paths the start and the main screen rest on. */
@RunWith(MuseumTestRunner.class)
public class MainScreenRulesTest {
    private final AppHost host = new AppHost();

    @Before
    public void loggedOut() {
        // These are static fields, so clearing them makes each test start logged out whatever an
        // earlier test stored in them.
        StaticFieldsAndMethods.userID = "";
        StaticFieldsAndMethods.userInformation = null;
    }

    /** Logs in as the seed's visitor zhangsan, as the login screen leaves it. */
    private static void loggedIn() {
        UserInformation user = new UserInformation();
        user.userID = "zhangsan";
        user.userName = "zhangsan";
        user.userGuid = "u-zhangsan";
        user.type = "DAM03001";
        StaticFieldsAndMethods.userInformation = user;
        // userID gets the guid u-zhangsan, not the login name, and the type value is the one the
        // member-only activity in anExclusiveActivityRefusesAUserOfAnotherType turns away.
        StaticFieldsAndMethods.userID = user.userGuid;
    }

    /** Scrolls the home card to the activity with this name and answers its status button. */
    private Button status(String name) throws Exception {
        ListView list = (ListView) host.find("data_lv");
        List<ActivityInfo> rows = rows(host, "data_lv");
        int position = 0;
        while (!rows.get(position).Name.equals(name)) position++;
        // The list row is one past the index in rows, so one row sits ahead of the activities;
        // setSelection scrolls the wanted row to the top.
        list.setSelection(position + 1);
        host.pass(100);
        // Turns the list position into a child index: with position 2, the row is list position 3,
        // and with first visible position 3 it is child 0.
        View row = list.getChildAt(position + 1 - list.getFirstVisiblePosition());
        return (Button) row.findViewById(R.id.activity_items_appointment);
    }

    private static JsonObject activity(String guid) {
        // Returns the server's own object, not a copy as ServerState.rows gives, so callers change
        // what the server serves and must hold the SERVER lock.
        for (JsonElement e : SERVER.state().getAsJsonArray("activities"))
            if (e.getAsJsonObject().get("Guid").getAsString().equals(guid)) return e.getAsJsonObject();
        return null;
    }

    /** A phone that refuses the app its device id at its start, as Android 10 and later do. */
    public static class PhoneWithoutDeviceId extends com.dorrotec.suzhou.common.SuZhouMuseumApplication {
        @Override
        public void onCreate() {
            ShadowTelephonyManager phone = shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
            // Only super.onCreate() runs without the read-phone-state permission, so only the
            // app's start is refused the id.
            phone.setReadPhoneStatePermission(false);
            super.onCreate();
            phone.setReadPhoneStatePermission(true); // the host reads it
        }
    }

    @Test
    @Config(application = PhoneWithoutDeviceId.class)
    public void aPhoneThatRefusesTheDeviceIdStillStarts() throws Exception {
        // The cast picks the launch(String) overload with no class name, and pass(2000) follows
        // the replies before the top screen is checked.
        host.launch((String) null).waitReplies().pass(2000);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void anEqualServedVersionGoesStraightToTheMainScreen() throws Exception {
        host.launch((String) null).waitReplies();
        // Checked right after the replies and before any time passes, so an update prompt would
        // still be showing here.
        assertFalse(host.texts().contains("发现新版本"));
        host.pass(2000);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void anEmptyVoiceCodeAsksForOne() throws Exception {
        host.launch(VoiceCodeSearchActivity.class.getName()).click("search_btn").waitReplies();
        assertEquals("请输入语音码查询!", ShadowToast.getTextOfLatestToast());
        // The result view is not found, so the empty code produced no result.
        assertNull(host.find("container_view"));
    }

    @Test
    public void anUnknownVoiceCodeSaysItIsWrong() throws Exception {
        host.launch(VoiceCodeSearchActivity.class.getName()).type("search_et", "999").click("search_btn").waitReplies();
        assertEquals("语音码错误,请重新查询!", ShadowToast.getTextOfLatestToast());
        assertNull(host.find("container_view"));
    }

    @Test
    public void theStatusButtonAsksALoggedOutUserToLogIn() throws Exception {
        home(host);
        status("宋代瓷器修复体验课").performClick();
        host.settle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void anActivityWithANullOrEmptySeriesIsBookedDirectly() throws Exception {
        loggedIn();
        // Removing the field makes act-02 reach the app with no Series at all, and the home list
        // is loaded while the field is gone.
        synchronized (SERVER) { activity("act-02").remove("Series"); }
        try {
            home(host);
        } finally {
            // Puts the field back as an empty string even when loading fails, so later tests see
            // the row with the field present.
            synchronized (SERVER) { activity("act-02").addProperty("Series", ""); }
        }
        // This row keeps its empty Series and is checked after the restore, since status() reads
        // the rows the list has already loaded.
        assertEquals("立即预约", status("碑帖拓印工作坊").getText().toString());
        Button button = status("宋代瓷器修复体验课");
        assertEquals("立即预约", button.getText().toString());
        button.performClick();
        host.settle();
        assertTrue(host.top() instanceof MakeAppointmentActivity);
        // The booking screen receives the row's ActivityInfo as the serializable extra named info.
        assertEquals("act-02", ((ActivityInfo) host.top().getIntent().getSerializableExtra("info")).Guid);
    }

    @Test
    public void aSeriesActivityOpensItsDetail() throws Exception {
        loggedIn();
        home(host);
        Button button = status("苏绣入门（第一讲）");
        // A series activity shows this label in place of the booking label.
        assertEquals("系列活动", button.getText().toString());
        button.performClick();
        host.settle();
        assertTrue(host.top() instanceof ActivityDetailActivity);
        assertEquals("act-07", ((ActivityInfo) host.top().getIntent().getSerializableExtra("info")).Guid);
    }

    @Test
    public void anExclusiveActivityRefusesAUserOfAnotherType() throws Exception {
        loggedIn();
        home(host);
        status("会员专场：夜游博物馆").performClick();
        host.settle();
        assertEquals("当前活动为会员专属，您不是会员", ShadowToast.getTextOfLatestToast());
        // The user stays on the main screen: the click opens no other screen.
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void theFirstBackOnlyWarns() throws Exception {
        // A single back press; the screen must not start finishing.
        home(host).back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(host.top().isFinishing());
    }
}
