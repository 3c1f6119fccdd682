/*
 * Sends each pending impression record from the shared ImpressionStore to
 * adCall.impressionBookedUrl as an HTTP POST, with the impression details carried in lowercase
 * request headers. A record is marked for removal when the server answers 200 or when its
 * timestamp is 48 or more whole hours old. Marked indices are collected during the loop and
 * removed together in the finally block. The store is then saved and reloaded. The same pass keeps
 * adCall.remainingCalls in step with the configured call budget. The constructor either starts a
 * thread or runs the whole pass in the caller's thread.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ImpressionBookedSender extends Thread {

	/**
	 * Holds Integer indices into store.impressions. The same index can be added twice when a
	 * record is both old and sent.
	 */
	private Vector indicesToRemove = new Vector(1);
	private ImpressionStore store;
	private boolean removalNeeded;
	private mAdCall adCall;
	/**
	 * Set by sendImpressionBooked and read right after each call, so it reflects only the most
	 * recent send.
	 */
	private boolean lastResponseOk = false;

	public ImpressionBookedSender(mAdCall adCall) {
		this.adCall = adCall;
		// When thread_flag is set, it is cleared and the work runs on a new thread under the
		// ImpressionStore.class lock; otherwise it runs synchronously, without that lock.
		if (adCall.thread_flag) {
			adCall.thread_flag = false;
			this.start();
		} else {
			sendPendingImpressions();
		}
	}

	public final void run() {
		synchronized (ImpressionStore.class) {
			sendPendingImpressions();
		}
	}

	private void sendPendingImpressions() {
		try {
			if (store == null) {
				store = ImpressionStore.getInstance();
			}

			if (store.impressions == null || store.impressions.size() <= 0) {
				return;
			}

			// The bound is recordCount, read once, not impressions.size(). An index past the
			// vector's end throws inside the per-record try and that record is skipped.
			for (int i = 0, n = store.recordCount; i < n; i++) {
				try {

					try {

						int impression_max = 0, impression_sent = 0;
						// A value that does not parse throws NumberFormatException, caught at the
						// inner level. That skips the quota and age checks for this record, but
						// the record is still sent.
						if (adCall.adConfig.remainingCalls != null) {
							adCall.remainingCalls = Integer.parseInt(adCall.adConfig.remainingCalls);
						}

						if (adCall.adConfig.totalCalls != null) {
							impression_max = Integer.parseInt(adCall.adConfig.totalCalls);
						}

						if (store.impressions != null) {
							impression_sent = store.impressions.size();
						}

						Impression savedImpression = (Impression) store.impressions.elementAt(i);
						try {
							try {
								long saved_time = savedImpression.timestamp;
								long cur_time = System.currentTimeMillis();
								long diff = cur_time - saved_time;
								// Integer division truncates to whole hours, so 47 h 59 min gives
								// 47 and the record is kept.
								diff /= (60 * 60 * 1000);
								String curent_date = adCall.getDate(cur_time);
								String old_date = adCall.getDate(saved_time);

								if (curent_date.equals(old_date)) {

									// impression_max was read before totalCalls is overwritten
									// with "0". For example, totalCalls "10" with 3 stored
									// impressions gives remainingCalls 7.
									if (adCall.remainingCalls == 0) {
										adCall.adConfig.totalCalls = "" + adCall.remainingCalls;
										adCall.remainingCalls = impression_max - impression_sent;
									}
									// Clamps a negative budget, e.g. totalCalls "2" with 5 stored
									// gives -3, stored as 0.
									if (adCall.remainingCalls <= 0) {
										adCall.remainingCalls = 0;
									}
								} else {
									System.out.println("New Date no need to delete pending URL");
								}

								// Entries older than 48 hours are dropped from the store
								if (diff >= 48) {
									this.removalNeeded = true;
									indicesToRemove.addElement(new Integer(i));
								}
							} catch (Exception e) {
								System.out.println("Exception in Impession booked currentTimeMillis ");
							}
						} catch (Exception exx) {
							System.out.println("Pending impression Exception " + exx);
						}
					} catch (Exception ex) {
					}

					// Sent regardless of age, so a record just marked as too old is still posted
					// once.
					Impression impressionBooked = (Impression) store.impressions.elementAt(i);
					sendImpressionBooked(this.adCall.impressionBookedUrl, impressionBooked, "Impression_booked");

					// Successfully sent entries are dropped from the store as well
					if (lastResponseOk) {
						this.removalNeeded = true;
						indicesToRemove.addElement(new Integer(i));
					}
				} catch (Exception exx) {
				}
			}
			System.out.println("after .......... 1111 ");
		} catch (Exception e) {
		} finally {
			// Reloads before removing the collected indices, then saves and reloads again. Reload
			// and save failures are swallowed, so removal proceeds on whatever the store holds.
			if (this.removalNeeded) {
				try {
					this.store.reload();
				} catch (Exception exx) {
				}

				this.store.removeIndices(indicesToRemove);
				try {
					this.store.save();
					this.store.reload();
				} catch (Exception exx) {
				}
			}
		}
	}

	/**
	 * Reads 1024-byte chunks until read returns -1. It returns the bytes gathered so far if
	 * loadingCanvas.exitRequested becomes set, and null on any IOException.
	 */
	private byte[] readResponse(final InputStream inputStream, final int length, final String operation) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			final byte[] chunk = new byte[1024];
			int chunkLength;

			try {
				while ((chunkLength = inputStream.read(chunk)) >= 0) {
					if (adCall.loadingCanvas.exitRequested) {
						break;
					}
					baos.write(chunk, 0, chunkLength);
				}
			} catch (IOException ioe) {
				return null;
			}

			return baos.toByteArray();

		} catch (Exception exx) {
			return null;
		}
	}

	/**
	 * The send result reaches the caller through lastResponseOk, which is reset first, so any
	 * exception leaves it false.
	 */
	private byte[] sendImpressionBooked(final String urlString, final Impression impressionBooked,
			final String operation) {

		byte[] resp = null;
		DataInputStream inputStream = null;

		Date dateTime = new Date();
		// date_time is the moment of sending, built as compact date followed by compact time, not
		// the impression's stored timestamp.
		String date = mAdCall.formatDateCompact(dateTime);
		String time = mAdCall.formatTimeCompact(dateTime);
		date += time;

		String encodeUrlString = escapeSpaces(urlString.trim());
		HttpConnection conn = null;
		lastResponseOk = false;
		try {

			conn = (HttpConnection) Connector.open(encodeUrlString);

			// These fields live on the shared requestWorker and are overwritten here before being
			// copied into headers.
			adCall.rqid = "impressionBooked";
			adCall.requestWorker.adId = "" + impressionBooked.adId;
			adCall.requestWorker.transactionId = "" + impressionBooked.transactionId;
			adCall.requestWorker.statusCode = "" + impressionBooked.status;
			adCall.requestWorker.impressionDateTime = "" + date;
			adCall.requestWorker.aPartyMdn = "" + adCall.versionStore.mdn;
			adCall.requestWorker.bPartyMdn = "" + adCall.callNumber;
			adCall.requestWorker.adTotalDuration = "" + impressionBooked.duration;
			adCall.requestWorker.adWatchedDuration = "" + impressionBooked.watched;
			adCall.requestWorker.requestType = "0";

			conn.setRequestProperty("Connection".toLowerCase(), "close");
			conn.setRequestProperty("APP_ID".toLowerCase(), this.adCall.appId);
			conn.setRequestProperty("APP_Version".toLowerCase(), this.adCall.midletVersion);
			if (this.adCall.profileInfo != null) {
				conn.setRequestProperty("User-Agent1".toLowerCase(), this.adCall.profileInfo);
			}
			conn.setRequestProperty("TRANSACTION_ID".toLowerCase(), adCall.requestWorker.transactionId.toLowerCase());
			conn.setRequestProperty("IMSI", "");
			conn.setRequestProperty("IMEI".toLowerCase(), "");
			conn.setRequestProperty("DEVICE_MODEL".toLowerCase(), this.adCall.platform);
			conn.setRequestProperty("VIDEO_SCREEN_SIZE".toLowerCase(), this.adCall.canvasWidth + "x"
					+ this.adCall.canvasHeight);
			conn.setRequestProperty("LONGITUTE".toLowerCase(), "");
			conn.setRequestProperty("LATITUDE".toLowerCase(), "");
			conn.setRequestProperty("MCC_NETWORK".toLowerCase(), "");
			conn.setRequestProperty("MNC_NETWORK".toLowerCase(), "");
			conn.setRequestProperty("MCC_OPERATOR".toLowerCase(), "");
			conn.setRequestProperty("MNC_OPERATOR".toLowerCase(), "");
			conn.setRequestProperty("ROAMING_STATUS".toLowerCase(), "");
			conn.setRequestProperty("PAID_CALL_COUNTER".toLowerCase(), "");
			conn.setRequestProperty("required_response_format".toLowerCase(),
					adCall.responseFormat.toLowerCase());
			conn.setRequestProperty("media_type_supported".toLowerCase(), adCall.mediaFormat.toLowerCase());
			conn.setRequestProperty("rqid".toLowerCase(), "impressionBooked".toLowerCase()); // not adCall.rqid: the start's config request sets it meanwhile

			conn.setRequestProperty("ad_id".toLowerCase(), adCall.requestWorker.adId.toLowerCase());
			conn.setRequestProperty("ad_transaction_id".toLowerCase(), adCall.requestWorker.transactionId.toLowerCase());
			conn.setRequestProperty("status".toLowerCase(), adCall.requestWorker.statusCode.toLowerCase());
			conn.setRequestProperty("date_time".toLowerCase(), adCall.requestWorker.impressionDateTime.toLowerCase());
			conn.setRequestProperty("a_party_mdn".toLowerCase(), adCall.requestWorker.aPartyMdn.toLowerCase());
			conn.setRequestProperty("b_party_mdn".toLowerCase(), adCall.requestWorker.bPartyMdn.toLowerCase());
			conn.setRequestProperty("ad_total_duration".toLowerCase(), adCall.requestWorker.adTotalDuration.toLowerCase());

			conn.setRequestProperty("Ad_watched_duration".toLowerCase(), "" + impressionBooked.watched);
			conn.setRequestProperty("request_type".toLowerCase(), adCall.requestWorker.requestType.toLowerCase());

			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// HttpConnection.getLength returns -1 when the length is unknown; the value is only
			// passed on to readResponse.
			int impressionResponseLength = (int) conn.getLength();

			// Calling getResponseCode sends the request. Only 200 counts as success, and any other
			// code returns null.
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				lastResponseOk = false;
				return null;
			}
			// Success is recorded before the body is read, so a failed body read still counts the
			// record as sent.
			lastResponseOk = true;

			inputStream = new DataInputStream(conn.openInputStream());
			resp = readResponse(inputStream, impressionResponseLength, operation);

		} catch (Exception exx) {
			return null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (conn != null) {
					conn.close();
				}

			} catch (Exception exx) {
				// A return from finally replaces resp with null when closing fails, but
				// lastResponseOk keeps its value.
				return null;
			}
		}

		return resp;
	}

	/**
	 * Only spaces are escaped, as %20; every other character is copied unchanged, so "a b" becomes
	 * "a%20b".
	 */
	private static String escapeSpaces(String value) {
		if (value == null)
			return null;

		StringBuffer buffer = new StringBuffer(value.length());

		for (int i = 0; i < value.length(); i++) {
			switch (value.charAt(i)) {
			case ' ':
				buffer.append("%20");
				break;
			default:
				buffer.append(value.charAt(i));
				break;
			}
		}
		return buffer.toString();
	}
}
