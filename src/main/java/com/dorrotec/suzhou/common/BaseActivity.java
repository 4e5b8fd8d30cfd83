package com.dorrotec.suzhou.common;

import android.support.v4.app.FragmentActivity;

/** Base of the current screens that host support fragments. */
public class BaseActivity extends FragmentActivity {
}
