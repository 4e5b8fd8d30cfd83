package com.dorrotec.suzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command's host: launches the manifest's launcher (or -Dactivity=<class> with
 * -Dextra.<key>=<value>), follows each started activity, runs the steps of -Dsteps=<file>
 * (click, type, item, back, wait) and after each prints what is shown and writes target/screens/NN.png.
 */
@RunWith(MuseumTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;
    private int toasts;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setComponent(new ComponentName(app, name));
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) intent.putExtra(key.substring(6), System.getProperty(key));
        }
        start(intent, -1);
        settle();
        report("start");
        String steps = System.getProperty("steps");
        if (steps == null) return;
        for (String line : Files.readAllLines(Paths.get(steps))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            step(line);
            settle();
            report(line);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(c, intent).setup());
        System.out.println("== started " + c.getName() + (requestCode >= 0 ? " for result " + requestCode : ""));
    }

    private void step(String line) throws Exception {
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "click": {
                View v = find(line.substring(6).trim());
                if (v == null) throw new IllegalStateException("not shown: " + line);
                if (!v.performClick() && v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int p = list.getPositionForView(v);
                    list.performItemClick(v, p, list.getItemIdAtPosition(p));
                }
                break;
            }
            case "type": {
                ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            }
            case "item": {
                View list = find(w[1]);
                int p = Integer.parseInt(w[2]);
                if (list instanceof RecyclerView) {
                    ((RecyclerView) list).findViewHolderForAdapterPosition(p).itemView.performClick();
                } else {
                    AdapterView<?> a = (AdapterView<?>) list;
                    View row = a.getChildAt(p - a.getFirstVisiblePosition());
                    a.performItemClick(row, p, a.getItemIdAtPosition(p));
                }
                break;
            }
            case "back":
                top().onBackPressed();
                break;
            case "wait":
                for (int i = 0; i < 30; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Idles the main looper, starts what was started, and closes what finished (delivering results). */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Activity a = top();
            ShadowActivity s = shadowOf(a);
            ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
            Intent next = r != null ? r.intent : s.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next, r != null ? r.requestCode : -1);
                continue;
            }
            Intent service = shadowOf(a.getApplication()).getNextStartedService();
            if (service != null) System.out.println("== service started " + service.getComponent());
            if (a.isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                done.pause().stop().destroy();
                System.out.println("== finished " + a.getClass().getName());
                if (stack.isEmpty()) return;
                shadowOf(top()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                stack.get(stack.size() - 1).resume();
                continue;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
        f.setAccessible(true);
        return new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
    }

    /** Finds a shown view by id name or visible text, topmost window first. */
    private View find(String key) throws Exception {
        List<View> roots = roots();
        int id = top().getResources().getIdentifier(key, "id", top().getPackageName());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key, id);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String key, int id) {
        if (!v.isShown()) return null;
        if (id != 0 && v.getId() == id) return v;
        if (id == 0 && v instanceof TextView && key.equals(((TextView) v).getText().toString())) {
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View
                    && !(c.getParent() instanceof AdapterView)) c = (View) c.getParent();
            return c == null || (!c.isClickable() && !(c.getParent() instanceof AdapterView)) ? v : c;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), key, id);
                if (r != null) return r;
            }
        }
        return null;
    }

    private void report(String step) throws Exception {
        System.out.println("---- " + step);
        System.out.println("activity: " + (stack.isEmpty() ? "none" : top().getClass().getName()));
        for (View root : roots()) {
            StringBuilder b = new StringBuilder();
            texts(root, b);
            System.out.println("window " + root.getClass().getSimpleName() + ":" + b);
        }
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        if (stack.isEmpty()) return;
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", shot++)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) b.append(" [").append(t.toString().replace('\n', ' ')).append(']');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), b);
        }
    }
}
