package com.dorrotec.suzhou;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start command: launches the manifest's launcher (or -Dactivity=<class> with
 * -Dextra.<key>=<value>, where {server} stands for the stand-in's address; -Dwifi=off switches the host's Wi-Fi off), runs
 * the steps of -Dsteps=<file> (click, type, submit, item, swipe, scroll, back, wxpay <errCode>: WeChat's unpaid reply, -1 or -2, wait: answers
 * and 2 s; beacon <uuid> <major> <minor> <rssi>: an advertisement heard, with a Bluetooth LE radio on from the start; page <webview-id>
 * <object>.<method>: the page's script calls the app; notification <n>: the n-th one tapped; clock [yyyy-MM-dd] HH:mm:
 * the stand-in's clock set to then; slide <id> <value>: a seek bar dragged; pick <uri>: a picker's answer; sms <phone>: the SMS
 * sent to it arrives) and
 * after each prints what is shown and writes target/screens/NN.png. Not a test: plain `mvn test` skips it.
 */
@RunWith(MuseumTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private final AppHost host = new AppHost();
    private int shot;
    private int toasts;

    @Test
    public void run() throws Exception {
        // Each -Dextra.<key>=<value> becomes a key followed by its value; substring(6) drops the
        // six characters of "extra.". For example, -Dextra.id=7 adds "id", "7". With no such
        // property the array is empty.
        String[] extras = System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("extra."))
                .flatMap(k -> java.util.stream.Stream.of(k.substring(6), System.getProperty(k).replace("{server}", MuseumTestRunner.SERVER.baseUrl())))
                .toArray(String[]::new); // {server}: the stand-in's address, e.g. for an image URL
        String steps = System.getProperty("steps");
        List<String> lines = steps == null ? List.of() : Files.readAllLines(Paths.get(steps));
        // The whole step file is scanned before launch because the radio has to be on from the
        // app's start, not only from the first beacon step.
        if (lines.stream().anyMatch(l -> l.trim().startsWith("beacon "))) host.bluetooth();
        // Wi-Fi stays on when the property is absent and for every value except exactly "off".
        host.wifi(!"off".equals(System.getProperty("wifi"))).launch(System.getProperty("activity"), extras);
        report("start");
        for (String line : lines) {
            line = line.trim();
            // Blank and # lines are neither run nor reported, so they use up no screen number.
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The line splits into at most three parts, so the last part keeps its spaces, as
            // typed text may need.
            String[] w = line.split(" ", 3);
            switch (w[0]) {
                // "click " and "clock " are both six characters long. The rest of the line, spaces
                // included, is the name or the time.
                case "click": host.click(line.substring(6).trim()); break;
                case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "submit": host.submit(w[1]); break;
                case "item": host.item(w[1], Integer.parseInt(w[2])); break;
                // The third part holds both dx and dy, so it is split again. For example, "swipe
                // data_lv 0 300" drags down by 300.
                case "swipe": host.swipe(w[1], Integer.parseInt(w[2].split(" ")[0]), Integer.parseInt(w[2].split(" ")[1])); break;
                case "back": host.back(); break;
                case "notification": host.notification(Integer.parseInt(w[1])); break;
                case "page": host.page(w[1], w[2]); break;
                // This step takes four arguments, so the line is split again on every space.
                case "beacon": w = line.split(" "); host.beacon(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])).idle(1100); break;
                case "scroll": host.scrollEnd(w[1]); break;
                case "wxpay": // the start command pays nothing: WeChat answers only failed (-1) or cancelled (-2)
                    if (Integer.parseInt(w[1]) < 0) host.wechatPayReply(Integer.parseInt(w[1]));
                    else System.out.println("== refused: wxpay takes -1 or -2, nothing is paid here");
                    break;
                case "clock": host.clock(line.substring(6).trim()); break;
                case "slide": host.slide(w[1], Integer.parseInt(w[2])); break;
                case "pick": host.pick(w[1]); break;
                case "sms": host.sms(w[1]); break;
                // Replies are waited for before and after the two seconds, so answers to requests
                // made during them are in too.
                case "wait": host.waitReplies().pass(2000).waitReplies(); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            report(line);
        }
    }

    private void report(String step) throws Exception {
        System.out.println("---- " + step);
        System.out.println("activity: " + (host.top() == null ? "none" : host.top().getClass().getName()));
        System.out.println("shows:" + host.texts());
        for (Notification n : AppHost.notifications())
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // A toast is printed only if it was shown since the last report, so an old one is not
        // repeated.
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        // With no activity, or a window not yet measured, nothing is drawn and no file number is
        // used.
        if (host.top() == null) return;
        View decor = host.top().getWindow().getDecorView();
        if (decor.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Each root is drawn at its own screen offset, so a dialog shows over the activity in the
        // picture.
        for (View root : AppHost.roots()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // File names run 00, 01, and so on; from the hundredth shot on they have three digits.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", shot++)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
