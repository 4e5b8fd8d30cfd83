/*
 * Exercises the museum tab against the shared MuseumServer: the introduction text, the panorama
 * web view, and a full booking through to its result screen with QR codes. Expected values are
 * read from the server state or looked up with ServerState, not written into the test, so the
 * checks follow whatever the seed holds. Reads of SERVER.state() are wrapped in synchronized
 * (SERVER), so they do not interleave with other code that locks on the server. The class runs in
 * Robolectric's native graphics mode, which qr needs to get real pixels when it draws the QR
 * drawable into a bitmap. MuseumRulesTest imports login, freshId, visitor, visitorNames, status
 * and SERVER from here.
 */
package com.dorrotec.suzhou.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MainActivity;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.ServerState;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.server.MuseumServer;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The museum tab: the introduction, the panorama, and booking a visit. */
@RunWith(MuseumTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MuseumJobsTest {
    /**
     * The runner's server instance; every synchronized block in these tests locks on this object.
     */
    static final MuseumServer SERVER = MuseumTestRunner.SERVER;
    final AppHost host = new AppHost();

    /** Signs this seed user in, as LoginActivity leaves it (or nobody, for null). */
    public static void login(String userGuid) {
        // Looks up the users row by userGuid. A null guid, or no matching row, leaves nobody
        // signed in.
        JsonObject user = userGuid == null ? null : ServerState.row("users", "userGuid", userGuid);
        // Gson maps the row onto UserInformation, and userID is copied from the parsed object.
        // When nobody is signed in, userID is the empty string, not null.
        StaticFieldsAndMethods.userInformation = user == null ? null : new Gson().fromJson(user, UserInformation.class);
        StaticFieldsAndMethods.userID = user == null ? "" : StaticFieldsAndMethods.userInformation.userID;
    }

    /** A valid mainland ID number nobody has used: a random birth date and sequence, and its check character. */
    static String freshId() {
        Random r = new Random();
        // The date is 0 to 19999 days after 1950-01-01 (no later than 2004), written yyyyMMdd by
        // removing the dashes from the ISO form. Together with a sequence in 100..999, this gives
        // 17 digits after the 6-digit prefix.
        String body = "320508" + LocalDate.of(1950, 1, 1).plusDays(r.nextInt(20000)).toString().replace("-", "") + (100 + r.nextInt(900));
        // One weight for each of the 17 body digits; each digit is multiplied by its weight and
        // the products are summed.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        // The remainder of the sum mod 11 picks the check character: remainder 0 gives '1', 1
        // gives '0', 2 gives 'X', and 10 gives '2'.
        return body + "10X98765432".charAt(sum % 11);
    }

    /**
     * Sends a plain HTTP request and returns the status code. The finally block disconnects even
     * when getResponseCode throws.
     */
    public static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    /**
     * Waits for the startup replies before clicking the tab, then waits again. Callers chain
     * further steps onto the returned host.
     */
    AppHost museumTab() throws Exception {
        return host.launch(MainActivity.class.getName()).waitReplies().click("main_museum").waitReplies();
    }

    /** Fills the visitor dialog (opened by add or by a visitor row) and saves it. */
    static AppHost visitor(AppHost host, String name, String id, String tel, String email) throws Exception {
        return host.type("add_user_username", name).type("add_user_idcard", id).type("add_user_tel", tel)
                .type("add_user_email", email).click("add_user_save_btn");
    }

    /**
     * Collects the text of each row's name view, in display order. A row without a TextView with
     * id name fails with an exception.
     */
    static List<String> visitorNames(AppHost host) throws Exception {
        List<String> names = new ArrayList<>();
        ViewGroup rows = (ViewGroup) host.find("user_container");
        for (int i = 0; i < rows.getChildCount(); i++) names.add(((TextView) rows.getChildAt(i).findViewById(com.dorrotec.suzhou.R.id.name)).getText().toString());
        return names;
    }

    @Test
    public void museumTabShowsTheIntroductionTextsFromMuseumInfo() throws Exception {
        museumTab();
        StringBuilder expected = new StringBuilder();
        synchronized (SERVER) {
            for (JsonElement e : SERVER.state().getAsJsonObject("museum").getAsJsonArray("Contents"))
                if (e.getAsJsonObject().get("Type").getAsString().equals("txt"))
                    expected.append("\n　　").append(e.getAsJsonObject().get("Value").getAsString());
        }
        String shown = ((TextView) host.find("museum_text")).getText().toString();
        assertEquals(expected.toString(), shown);
        // Image entries must not leak into the shown text.
        assertFalse(shown.contains("/img/"));
    }

    @Test
    public void panoramaOpensTheTourAddressFromMuseumInfoInAWebView() throws Exception {
        museumTab().click("actionbar_pano");
        assertEquals(PanoActivity.class, host.top().getClass());
        // Takes the last URL the shadow WebView was asked to load, then fetches it to confirm the
        // server answers 200.
        String url = shadowOf((WebView) host.find("webView")).getLastLoadedUrl();
        assertEquals(SERVER.baseUrl() + "/page/pano-tour.html", url);
        assertEquals(200, status(url));
    }

    @Test
    public void bookingAVisitListsEachBookingWithItsNumberTimesAndQrCode() throws Exception {
        login("u-zhangsan");
        museumTab().click("museum_appointment_button").waitReplies();
        assertEquals(MakeMuseumAppointmentActivity.class, host.top().getClass());
        // The signed-in user's own profile is the only visitor at first.
        assertEquals(List.of("张三"), visitorNames(host));
        // These two IDs are kept so each booking can be matched to its visitor. 钱二's ID is not
        // kept because that row is edited away.
        String first = freshId(), second = freshId();
        // Removes the starting visitor, so the rows added next are the only ones.
        host.click("delete");
        visitor(host.click("add_user"), "钱一", first, "13900000021", "qian1@example.com");
        visitor(host.click("add_user"), "钱二", freshId(), "13900000022", "qian2@example.com");
        // Clicking the 钱二 row opens the same dialog for editing; saving replaces that row with 孙二
        // instead of adding a third row.
        visitor(host.click("钱二"), "孙二", second, "13900000023", "sun2@example.com");
        assertEquals(List.of("钱一", "孙二"), visitorNames(host));

        Spinner date = (Spinner) host.find("spinner_date"), time = (Spinner) host.find("spinner_time");
        // settle runs between the two selections, so the date change is handled before the time is
        // picked.
        date.setSelection(1);
        host.settle();
        time.setSelection(1);
        // The result rows must show the first 10 characters of the date item, then a space, then
        // the slot text.
        String day = date.getSelectedItem().toString().substring(0, 10), slot = time.getSelectedItem().toString();
        host.click("commit").waitReplies();

        assertEquals(OrderVisitResultActivity.class, host.top().getClass());
        LinearLayout rows = (LinearLayout) host.find("order_visit_item_container");
        assertEquals(2, rows.getChildCount());
        // Result rows follow visitor order: row 0 is 钱一 with the first ID and row 1 is 孙二 with the
        // second.
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            String number = text(row, com.dorrotec.suzhou.R.id.NO_tv);
            // The shown number must name a visitOrders row on the server; that row's document
            // number and creation time are then checked against the screen.
            JsonObject order = ServerState.row("visitOrders", "Number", number);
            assertNotNull(number, order);
            assertEquals(i == 0 ? first : second, order.get("DocumentNumber").getAsString());
            assertEquals(i == 0 ? "钱一" : "孙二", text(row, com.dorrotec.suzhou.R.id.personNmae_tv));
            assertEquals(day + " " + slot, text(row, com.dorrotec.suzhou.R.id.visiteTime_tv));
            assertEquals(order.get("CteateTime").getAsString(), text(row, com.dorrotec.suzhou.R.id.orderTime_tv));
            // The decoded QR image must carry the same order number.
            assertEquals(number, qr((ImageView) row.findViewById(com.dorrotec.suzhou.R.id.QR_iv)));
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of the QR code the image view shows, once Glide has put the downloaded image in it. */
    String qr(ImageView view) throws Exception {
        // Polls up to 100 times, sleeping 50 ms of real time and advancing the host 50 ms on each
        // miss, so the download has about 5 s.
        Drawable shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Drawable d = view.getDrawable();
            // While Glide fades the image in, the view holds a TransitionDrawable whose layer 1 is
            // the new image, so that layer is unwrapped before the check.
            if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
            if (d instanceof GlideDrawable) shown = d;
            else {
                Thread.sleep(50);
                host.pass(50);
            }
        }
        assertNotNull("no QR image shown", shown);
        // Draws the drawable at its intrinsic size into an ARGB bitmap; native graphics mode makes
        // this produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(shown.getIntrinsicWidth(), shown.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        shown.draw(new Canvas(bitmap));
        // Pixels are read row by row with a stride equal to the width, which is the layout
        // RGBLuminanceSource expects.
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white before QRCodeReader decodes it.
        // decode throws if no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), px)))).getText();
    }
}
