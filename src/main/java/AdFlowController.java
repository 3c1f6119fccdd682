/**
 * Launch by alarm: runs the usual flow from step 19 (no Welcome screen) in auto-run mode,
 * on its own thread.
 */
public final class AdFlowController extends Thread {
	private mAdCall adCall;

	public AdFlowController(mAdCall adCall) {
		this.adCall = adCall;
		// The constructor starts the thread, so creating the object begins the flow.
		start();
	}

	public final void run() {
		// Set before appFlow so that the flow runs in auto-run mode from step 19 on.
		adCall.autoRunMode = true;
		adCall.appFlow(19);
	}
}
