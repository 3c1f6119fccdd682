/*
 * Asks a server over HTTP whether the current user is barred and, when the reply's status is 0,
 * records that in the persistent stores of the shared mAdCall object. checkBarred drives the work:
 * it skips everything if the user is already marked barred, sets the request id, then calls
 * postRequest. postRequest encodes spaces in the URL, sends many lowercased header fields as a
 * POST and hands an OK response to readStream. readStream collects the body and sets
 * contentComplete, which checkBarred reads before trusting the bytes. The check runs once in the
 * constructor on the caller's thread and again from run when the thread is started.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class BarringChecker extends Thread {
	private mAdCall adCall;
	private String statusCode = "";
	/**
	 * Written by readStream and postRequest; checkBarred parses the body only when this is true,
	 * so a partial or failed download never changes stored settings.
	 */
	private boolean contentComplete = false;

	public BarringChecker(mAdCall adCall) {
		this.adCall = adCall;

		// Runs the whole check synchronously during construction, before any call to start.
		checkBarred();
	}

	public final void run() {
		checkBarred();
	}

	private void checkBarred() {
		try {
			// Once the barred flag is stored no request is ever sent again.
			if (adCall.versionStore.barredUser) {
				return;
			}
			// postRequest sends this lowercased in the rqid header, so it must be set before the
			// request.
			adCall.rqid = "barredME";

			String response;
			byte[] content = postRequest(adCall.barredUrl);

			int separatorPos;
			if (contentComplete) {
				response = new String(content).trim();
				// Replies look like status#rest, so "0#done" gives statusCode "0"; a reply without
				// '#' changes nothing.
				if ((separatorPos = response.indexOf("#")) != -1) {
					statusCode = response.substring(0, separatorPos);

					// Only status 0 changes state: the flags are updated in memory first and then
					// written to both stores.
					if (statusCode.equals("0")) {
						adCall.versionStore.barredUser = true;
						adCall.settings.allowed = true;
						adCall.versionStore.numberOfMisuseAllowed = 0;
						adCall.versionStore.introEnabled = false;
						adCall.versionStore.saveToStore();
						adCall.settings.saveToStore();
						adCall.versionStore.saveToStore();
						return;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads in 1024-byte chunks until end of stream or until the loading canvas requests exit,
	 * returning what was read even when incomplete, and null only after an exception.
	 */
	private byte[] readStream(final InputStream ins, final int length) {
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int read = 0;
			int totalRead = 0;

			try {
				while ((read = ins.read(buffer)) >= 0 && !adCall.loadingCanvas
						.exitRequested) {
					baos.write(buffer, 0, read);
					totalRead += read;
				}

				// Complete means the byte count matches the declared length, such as 120 of 120,
				// or, with an unknown length of -1, that end of stream was reached rather than an
				// exit request stopping the loop.
				if (length == totalRead || length == -1 && read < 0) {
					contentComplete = true;
				} else {
					contentComplete = false;
				}
				return baos.toByteArray();
			} catch (IOException ioe) {
			}
		} catch (final Exception ignore) {
		}
		return null;
	}

	private byte[] postRequest(String destination) {
		HttpConnection hc = null;
		DataInputStream dis = null;

		// Spaces become %20, so "a b" is sent as "a%20b"; other characters pass through unchanged.
		String trimmedUrl = destination.trim();

		String encodedUrl = null;
		if (trimmedUrl != null) {
			final StringBuffer urlBuffer = new StringBuffer(trimmedUrl.length());
			for (int pos = 0; pos < trimmedUrl.length(); ++pos) {
				final char urlChar = trimmedUrl.charAt(pos);
				switch (urlChar) {
				case ' ':
					urlBuffer.append("%20");
					break;
				default:
					urlBuffer.append(urlChar);
					break;
				}
			}
			encodedUrl = urlBuffer.toString();
		}
		destination = encodedUrl;

		try {

			hc = (HttpConnection) Connector.open(destination);

			hc.setRequestProperty("Connection".toLowerCase(), "close");
			hc.setRequestProperty("APP_ID".toLowerCase(), adCall.appId);
			hc
					.setRequestProperty("APP_Version".toLowerCase(),
							adCall.midletVersion);
			if (adCall.profileInfo != null) {
				hc.setRequestProperty("User-Agent1".toLowerCase(),
						adCall.profileInfo);
			}

			hc.setRequestProperty("TRANSACTION_ID".toLowerCase(), adCall
					.generateTransID());

			hc.setRequestProperty("IMSI", "");
			hc.setRequestProperty("IMEI".toLowerCase(), "");

			hc.setRequestProperty("DEVICE_MODEL".toLowerCase(),
					adCall.platform);
			hc.setRequestProperty("VIDEO_SCREEN_SIZE".toLowerCase(),
					adCall.canvasWidth + "x" + adCall.canvasHeight);
			hc.setRequestProperty("LONGITUTE".toLowerCase(), "");
			hc.setRequestProperty("LATITUDE".toLowerCase(), "");

			hc.setRequestProperty("MCC_NETWORK".toLowerCase(), "");
			hc.setRequestProperty("MNC_NETWORK".toLowerCase(), "");
			hc.setRequestProperty("MCC_OPERATOR".toLowerCase(), "");
			hc.setRequestProperty("MNC_OPERATOR".toLowerCase(), "");

			hc.setRequestProperty("ROAMING_STATUS".toLowerCase(), "");
			hc.setRequestProperty("PAID_CALL_COUNTER".toLowerCase(), "");
			hc
					.setRequestProperty("required_response_format".toLowerCase(),
							adCall.responseFormat.toLowerCase());
			hc.setRequestProperty("media_type_supported".toLowerCase(),
					adCall.mediaFormat.toLowerCase());

			hc.setRequestProperty("rqid".toLowerCase(), adCall.rqid
					.toLowerCase());

			hc.setRequestProperty("ad_id".toLowerCase(), adCall.requestWorker.adId
					.toLowerCase());
			hc.setRequestProperty("ad_transaction_id".toLowerCase(),
					adCall.requestWorker.transactionId.toLowerCase());

			hc.setRequestProperty("status".toLowerCase(), adCall.requestWorker.statusCode
					.toLowerCase());
			hc.setRequestProperty("date_time".toLowerCase(),
					adCall.requestWorker.impressionDateTime.toLowerCase());

			hc.setRequestProperty("a_party_mdn".toLowerCase(),
					adCall.requestWorker.aPartyMdn.toLowerCase());
			hc.setRequestProperty("b_party_mdn".toLowerCase(),
					adCall.requestWorker.bPartyMdn.toLowerCase());

			hc.setRequestProperty("ad_total_duration".toLowerCase(),
					adCall.requestWorker.adTotalDuration.toLowerCase());
			hc.setRequestProperty("Ad_watched_duration".toLowerCase(),
					adCall.requestWorker.adWatchedDuration.toLowerCase());
			hc.setRequestProperty("request_type".toLowerCase(),
					adCall.requestWorker.requestType.toLowerCase());

			// Method and headers must be set while the connection is still in setup; getLength and
			// getResponseCode move it to connected, after which they can no longer change.
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			int contentLength = (int) hc.getLength();
			int responseCode = hc.getResponseCode();

			// Only HTTP 200 yields a body; any other code or an exception leaves contentComplete
			// false and returns null.
			if (responseCode == HttpConnection.HTTP_OK) {
				dis = new DataInputStream(hc.openInputStream());
				return readStream(dis, contentLength);
			} else {
				contentComplete = false;
			}
		} catch (Exception exc) {
			contentComplete = false;
		} finally {
			// Closes the input stream and then the connection on every path.
			try {
				if (dis != null) {
					dis.close();
				}
				if (hc != null) {
					hc.close();
				}
			} catch (Exception ignore) {
				contentComplete = false;
				// a failed close discards any content read
				return null;
			}
		}
		return null;
	}
}
