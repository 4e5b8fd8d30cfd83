/*
 * Checks that two request classes, HttpRequest in this package and the one in common.http, both
 * hand replies to a ResponseListener as method, dataSource and message. Each test builds a Volley
 * RequestQueue with no cache and a network that answers from the URL's last path segment. It then
 * sends four requests in order, and assertReplies reads the captured replies back in the same
 * order.
 */
package com.dorrotec.suzhou.common;

import static org.junit.Assert.assertArrayEquals;

import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replies of the web service reach the screens as (method, dataSource, message), in both request classes. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestEnvelopeTest {

	/**
	 * Each reply or error is stored here as three strings; the network thread adds to it and the
	 * test thread polls it, hence a blocking queue.
	 */
	private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

	private final com.dorrotec.suzhou.common.http.ResponseListener listener = new com.dorrotec.suzhou.common.http.ResponseListener() {
		@Override
		public void onResponse(String method, String dataSource, String message) {
			received.add(new String[] {method, dataSource, message});
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// An error is stored as "error" with the error's text, so a failure shows up as a
			// mismatch instead of a ten-second wait ending in null.
			received.add(new String[] {"error", String.valueOf(error), ""});
		}
	};

	/** A queue whose network answers each web method (the URL's last path segment) with a fixed body. */
	private static RequestQueue queue() {
		RequestQueue queue = new RequestQueue(new NoCache(), request -> {
			// Drops the query and everything up to the last slash, so ".../getVersion?x=1" gives
			// "getVersion".
			String method = request.getUrl().split("\\?")[0].replaceAll(".*/", "");
			// getVersion gets a bare object with no envelope, getMuseumInfo gets an envelope
			// without dataSource, and every other method gets an envelope whose dataSource is a
			// JSON string holding an array.
			String body = method.equals("getVersion") ? "{\"version\":9,\"updateUrl\":\"a.apk\"}"
					: method.equals("getMuseumInfo") ? "{\"method\":\"getMuseumInfo\",\"message\":\"no dataSource\"}"
					: "{\"method\":\"" + method + "\",\"dataSource\":\"[{\\\"Name\\\":\\\"展\\\"}]\",\"message\":\"ok\"}";
			return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
					Collections.singletonMap("Content-Type", "application/json; charset=utf-8"), false);
		}, 1, new ExecutorDelivery(Runnable::run));
		queue.start();
		return queue;
	}

	private void assertReplies() throws InterruptedException {
		assertArrayEquals(new String[] {"getRecommendActivity", "[{\"Name\":\"展\"}]", "ok"}, received.poll(10, TimeUnit.SECONDS));
		// The bare getVersion body arrives whole as dataSource, with an empty message.
		assertArrayEquals(new String[] {"getVersion", "{\"version\":9,\"updateUrl\":\"a.apk\"}", ""}, received.poll(10, TimeUnit.SECONDS));
		// the reply without dataSource was dropped: the next one is the recommended exhibitions
		assertArrayEquals(new String[] {"getRecommendTempDisplay", "[{\"Name\":\"展\"}]", "ok"}, received.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void applicationRequestDispatchesEnvelopeBareVersionAndDropsIncompleteReply() throws Exception {
		HttpRequest httpRequest = new HttpRequest(queue());
		httpRequest.setResponseListener(listener);
		httpRequest.getRecommendActivity(1, "");
		httpRequest.getVersion();
		// getMuseumInfo must produce no callback at all, which assertReplies checks by what comes
		// third.
		httpRequest.getMuseumInfo();
		httpRequest.getRecommendTempDisplay(1, "");
		assertReplies();
	}

	@Test
	public void screenRequestDispatchesEnvelopeBareVersionAndDropsIncompleteReply() throws Exception {
		com.dorrotec.suzhou.common.http.HttpRequest httpRequest = new com.dorrotec.suzhou.common.http.HttpRequest(queue());
		httpRequest.setResponseListener(listener);
		httpRequest.getRecommendActivity(1, "");
		httpRequest.getVersion();
		httpRequest.getMuseumInfo();
		httpRequest.getRecommendTempDisplay(1, "");
		assertReplies();
	}
}
