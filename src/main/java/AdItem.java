/**
 * The parameters of one ad, as AdParser reads them from the ad metadata.
 */
public final class AdItem {
    /**
     * Every field starts as "", so a parameter that is never set reads as an empty string rather
     * than null.
     */
    String adId = "";
    String adName = "";
    String adType = "";
    String placingType = "";
    String fileUrl = "";
    String providerName = "";
    String startDate = "";
    String endDate = "";
    /**
     * Corresponds to the freeCallsPerDay parameter of AdConfig.addAd, which AdConfig keeps in
     * allowedCounts.
     */
    String freeCallsPerDay = "";
    String totalFrequency = "";
    String startTime = "";
    String endTime = "";
    String impressionsBought = "";
    String impressionsRemaining = "";
    String enablePostCallAction = "";
    String postAdUrl = "";
    String secondsAfterRequest = "";
    String msg1 = "";
    String msg2 = "";
    String msg3 = "";
    String adDesc = "";
    String priority = "";
    String videoModifiedTime = "";
    String fileNotify = "";
}
