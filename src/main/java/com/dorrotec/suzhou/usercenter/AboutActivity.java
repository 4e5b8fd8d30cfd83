package com.dorrotec.suzhou.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.WelcomeActivity;
import com.dorrotec.suzhou.common.DownLoadService;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

public class AboutActivity extends HttpActivity implements View.OnClickListener {
    private WelcomeActivity.VersionInfo versionInfo;
    /**
     * Stays -1 when the package info lookup fails, and both version-check clicks are ignored while
     * it does.
     */
    private int versionCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initUI();
    }

    private void initUI() {
        // The action bar is an included layout, so its title and back button are looked up inside
        // that view.
        TextView title = (TextView) findViewById(R.id.about_actionbar).findViewById(R.id.actionbar_text);
        title.setText(getResources().getString(R.string.about));
        findViewById(R.id.about_actionbar).findViewById(R.id.actionbar_back).setOnClickListener(this);

        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            TextView version = (TextView) findViewById(R.id.version);
            // The numeric versionCode is what gets compared with the server's version; versionName
            // is only displayed.
            versionCode = pi.versionCode;
            version.setText("当前版本  " + pi.versionName);
            // Set inside the try, so the version text becomes clickable only when the package info
            // was found.
            version.setOnClickListener(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.checkVersion).setOnClickListener(this);
        findViewById(R.id.copy_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.version:
                if (versionCode != -1)
                    httpRequest.getVersion();
                break;
            case R.id.checkVersion:
                if (versionCode != -1)
                    httpRequest.getVersion();
                break;
            case R.id.copy_right:
                Intent intent = new Intent();
                // An implicit VIEW intent lets the system pick an app, such as a browser, to open
                // the URL.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.exhibit.example/");
                intent.setData(content_url);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        // A null result from parsing is handled below as a failure to get the latest version.
        versionInfo = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<WelcomeActivity.VersionInfo>() {
        });
        // Example: installed code 12 and server version 13 opens the dialog; a server version of
        // 12 or lower shows the already-latest toast.
        if (versionInfo != null && versionInfo.version > versionCode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Non-cancelable, so back or an outside tap cannot dismiss it; the user must choose
            // one of the two buttons.
            builder.setCancelable(false);
            builder.setTitle("发现新版本")
                    .setMessage("有新版本，是否进行升级?");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent updateServiceIntent = new Intent(AboutActivity.this, DownLoadService.class);
                    // DownLoadService reads the download address from the "downloadURL" extra.
                    updateServiceIntent.putExtra("downloadURL", versionInfo.updateUrl);
                    startService(updateServiceIntent);
                    Toast.makeText(AboutActivity.this, "正在后台更新", Toast.LENGTH_LONG).show();
                }
            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } else if (versionInfo == null)
            Toast.makeText(this, "获取最新版本失败", Toast.LENGTH_LONG).show();
        else Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_LONG).show();

    }
}
