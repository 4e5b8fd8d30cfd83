/*
 * Fills an EditText with a verification code taken from incoming SMS. The singleton keeps the
 * application context and config set by with and config. into then registers a receiver for
 * SMS_RECEIVED that joins the message parts, filters them through findCode and writes any match
 * into the field. with must run before into, since into uses the stored context. Each receiver is
 * unregistered when its field detaches from its window, unless a later into has already replaced
 * it.
 */
package com.dorrotec.suzhou.common.smscode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills a verification code field from the incoming SMS:
 * {@code AuthCode.getInstance().with(context).config(config).into(editText)}. Only the latest
 * field is filled.
 */
public class AuthCode {
	private static final AuthCode instance = new AuthCode();

	private Context context;
	private CodeConfig config;
	private BroadcastReceiver receiver;

	public static AuthCode getInstance() {
		return instance;
	}

	public AuthCode with(Context context) {
		this.context = context.getApplicationContext();
		return this;
	}

	public AuthCode config(CodeConfig config) {
		this.config = config;
		return this;
	}

	public void into(final EditText editText) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		// The config is captured now, so a later config call affects only receivers made by later
		// into calls.
		final CodeConfig codeConfig = config;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				if (parts == null || parts.length == 0) {
					return;
				}
				StringBuilder body = new StringBuilder();
				for (SmsMessage part : parts) {
					body.append(part.getMessageBody());
				}
				String code = findCode(codeConfig, parts[0].getOriginatingAddress(), body.toString());
				if (code != null) {
					editText.setText(code);
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		// Kept so that the detach of an older field does not unregister a newer receiver installed
		// by a later into.
		final BroadcastReceiver registered = receiver;
		editText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				v.removeOnAttachStateChangeListener(this);
				if (receiver == registered) {
					context.unregisterReceiver(receiver);
					receiver = null;
				}
			}
		});
	}

	static String findCode(CodeConfig config, String from, String body) {
		// With smsFrom 0 any sender passes; otherwise the sender address must end with its digits,
		// e.g. smsFrom 12345 accepts "+8612345".
		if (config.smsFrom != 0 && (from == null || !from.endsWith(String.valueOf(config.smsFrom)))) {
			return null;
		}
		if ((config.smsBodyStartWith != null && !body.startsWith(config.smsBodyStartWith))
				|| (config.smsBodyContains != null && !body.contains(config.smsBodyContains))) {
			return null;
		}
		// The lookarounds demand exactly codeLength digits that are not part of a longer run: with
		// length 6, "code 1234567" gives no match while "code 123456." gives "123456", and only
		// the first such run is returned.
		Matcher matcher = Pattern.compile("(?<!\\d)\\d{" + config.codeLength + "}(?!\\d)").matcher(body);
		return matcher.find() ? matcher.group() : null;
	}
}
