package com.dorrotec.suzhou.common;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;

/**
 * State and helpers shared by the current screens: the signed-in user ("" / null when signed
 * out), the device id sent with requests, screen metrics, running services, and JSON, image, QR
 * and form helpers.
 */
public class StaticFieldsAndMethods {

	/**
	 * "" when signed out; screens test for both "" and null.
	 */
	public static String userID = "";
	public static UserInformation userInformation;
	public static String deviceID;

	public static float SCREEN_WIDTH;
	public static float SCREEN_DENSITY;
	/** Centre of the home cards' 3D flip, measured by the card that starts the flip. */
	public static float rotate3DCenterX;
	public static float rotate3DCenterY;

	public static Service searchBeaconsService;
	public static Service downLoadService;

	/** Placeholders of the WeChat app and the museum's mini program (filled in on release). */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WX_MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";

	/** The dataSource of a reply as T; null when it is empty or not such JSON. */
	public static <T> T parseJson(String json, TypeToken<T> typeToken) {
		try {
			return new Gson().fromJson(json, typeToken.getType());
		} catch (JsonParseException e) {
			Log.e("zx", "JSON解析失败 " + e.getMessage());
			return null;
		}
	}

	public static void showImageByGlide(Context context, ImageView imageView, String url) {
		Glide.with(context).load(url).into(imageView);
	}

	/** For recycled rows: the image is shown only if the view's R.id.theme_iv1 tag is still url. */
	public static void showImageWithTagByGlide(Context context, final ImageView imageView, final String url) {
		Glide.with(context).load(url).into(new GlideDrawableImageViewTarget(imageView) {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				if (url != null && url.equals(imageView.getTag(R.id.theme_iv1))) {
					super.onResourceReady(resource, animation);
				}
			}
		});
	}

	public static void showImageByNetworkImageView(Context context, NetworkImageView imageView, String url) {
		SuZhouMuseumApplication application = (SuZhouMuseumApplication) context.getApplicationContext();
		Tools_WebConnection.showImageByNetworkImageView(application.getRequestQueue(), imageView, url);
	}

	/** Draws text as a QR code filling the (laid out) image view. */
	public static void createQRcodeImage(String text, ImageView imageView) {
		try {
			// Sized to the view, so it must be laid out; UTF-8 lets Chinese text encode.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, imageView.getWidth(), imageView.getHeight(),
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major: pixel (x, y) is at y * width + x.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			imageView.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			Log.e("zx", "二维码生成失败", e);
		}
	}

	public static boolean isEmail(String email) {
		return Tools_WebConnection.isEmail(email);
	}

	public static void openWeChatMiniProgram(Activity activity) {
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = WX_MINI_PROGRAM_ID;
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		WXAPIFactory.createWXAPI(activity, WX_APP_ID).sendReq(req);
	}

	/** Writes the user to the config file the user centre reads at start (Gson JSON). */
	public static void saveUserConfig(Context context, UserInformation information) {
		// Overwritten on each save; the parent folder is created first so the first save works.
		File file = new File(context.getExternalFilesDir(null), "config/config.json");
		file.getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8")) {
			writer.write(new Gson().toJson(information));
		} catch (IOException e) {
			Log.e("zx", "用户信息保存失败", e);
		}
	}

	/** Makes the user the signed-in one and saves it. */
	public static void saveUserInfo(Context context, UserInformation information) {
		// The statics are set before the file is written, so the user is signed in for this run
		// even if saving fails.
		userID = information.userID;
		userInformation = information;
		saveUserConfig(context, information);
	}
}
