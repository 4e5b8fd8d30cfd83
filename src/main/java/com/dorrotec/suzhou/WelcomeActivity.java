/*
 * Splash screen: onCreate stores the screen width and density in StaticFieldsAndMethods, registers
 * itself as listener of the application's HttpRequest and asks for the server's version.
 * onResponse compares that version with the installed versionCode, and a larger one brings up a
 * dialog offering to start DownLoadService with the update URL. Every path, failures included,
 * ends in goHome, which posts a delayed switch to MainActivity. onDestroy removes a pending post,
 * so a splash left early does not start MainActivity afterwards.
 */
package com.dorrotec.suzhou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.common.DownLoadService;
import com.dorrotec.suzhou.common.HttpRequest;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.google.gson.reflect.TypeToken;

/**
 * 启动页面：记下屏幕尺寸，获取服务器版本号，有新版本时询问是否升级，然后进入主界面。
 */
public class WelcomeActivity extends Activity implements HttpRequest.ResponseListener {

    /** Answer of getVersion. */
    public static class VersionInfo {
        /**
         * Compared with the installed versionCode; only a larger number counts as an update.
         */
        public int version;
        /**
         * Handed to DownLoadService as the "downloadURL" extra.
         */
        public String updateUrl;
    }

    private final Handler handler = new Handler();
    /**
     * A single Runnable instance, so onDestroy can remove exactly the post goHome made.
     */
    private final Runnable goHome = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Finishing takes the splash off the back stack, so Back in MainActivity does not
            // return here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        StaticFieldsAndMethods.SCREEN_WIDTH = metrics.widthPixels;
        StaticFieldsAndMethods.SCREEN_DENSITY = metrics.density;
        HttpRequest httpRequest = ((SuZhouMuseumApplication) getApplication()).getHttpRequeset();
        // Replies for other methods that reach this listener are ignored at the top of onResponse.
        httpRequest.setResponseListener(this);
        httpRequest.getVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a delayed post still pending would open MainActivity after the splash was
        // closed.
        handler.removeCallbacks(goHome);
    }

    /** 延迟跳转到主页 */
    private void goHome(int millisecond) {
        handler.postDelayed(goHome, millisecond);
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        if (!"getVersion".equals(method))
            return;
        // A reply that does not parse leaves versionInfo null, which is treated below as no
        // update.
        final VersionInfo versionInfo = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<VersionInfo>() {
        });
        int currentVersion;
        // If the installed version can't be read, no comparison is made and the app moves on after
        // one second.
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("zx", "获取本机版本号失败！");
            goHome(1000);
            return;
        }
        // Equal or older versions go home after two seconds: a server version of 5 against an
        // installed 5 gives no dialog, while 6 against 5 shows it.
        if (versionInfo == null || versionInfo.version <= currentVersion) {
            goHome(2000);
            return;
        }
        // Not cancellable, so the user has to choose; both buttons lead home after one second, and
        // "是" first starts the background download.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle("发现新版本").setMessage("有新版本，是否进行升级?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent updateServiceIntent = new Intent(WelcomeActivity.this, DownLoadService.class);
                        updateServiceIntent.putExtra("downloadURL", versionInfo.updateUrl);
                        startService(updateServiceIntent);
                        Toast.makeText(WelcomeActivity.this, "正在后台更新", Toast.LENGTH_LONG).show();
                        goHome(1000);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goHome(1000);
                    }
                }).show();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed version request goes home after one second, skipping the update check.
        Log.e("zx", "获取服务器版本号失败！");
        goHome(1000);
    }
}
