/**
 * Tells the server that an ad file arrived: one request to the ad's ad_file_notify URL
 * with its ad_id, on its own thread; the reply is ignored.
 */
public final class ConfirmationHandler extends Thread {
	private mAdCall adCall;
	private int adId;
	private String notifyUrl;

	public ConfirmationHandler(mAdCall adCall, int adId, String notifyUrl) {
		this.adCall = adCall;
		this.adId = adId;
		this.notifyUrl = notifyUrl;
		start();
	}

	public final void run() {
		RequestWorker sender = new RequestWorker(adCall);
		sender.adId = "" + adId;
		adCall.rqid = "adFileNotify";
		sender.sendRequest(notifyUrl, "ad_id=" + adId, "AdFileNotify");
	}
}
