/**
 * Tells the server that an ad file arrived: one request to the ad's ad_file_notify URL
 * with its ad_id, sent where it is created (as BarringChecker does), so it goes out before the next ad fetch;
 * the reply is ignored.
 */
public final class ConfirmationHandler extends Thread {
	private mAdCall adCall;
	private int adId;
	private String notifyUrl;

	public ConfirmationHandler(mAdCall adCall, int adId, String notifyUrl) {
		this.adCall = adCall;
		this.adId = adId;
		this.notifyUrl = notifyUrl;
		// run() is called directly, not start(), so the request is sent on the caller's thread
		// before the constructor returns.
		run();
	}

	public final void run() {
		RequestWorker sender = new RequestWorker(adCall);
		sender.adId = "" + adId;
		// rqid is set on the shared midlet before the request goes out.
		adCall.rqid = "adFileNotify";
		sender.sendRequest(notifyUrl, "ad_id=" + adId, "AdFileNotify");
	}
}
