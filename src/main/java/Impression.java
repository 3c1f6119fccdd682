// One ad impression; ImpressionStore keeps it in RMS "transid0" as id|adId|status|timestamp|transactionId|mdn|duration|watched
final class Impression
{
    int id;
    int adId;
    int status;
    long timestamp;
    String transactionId = "";
    String mdn = "";        // a-party: the subscriber's own MDN
    String bPartyMdn = "";  // the number called after the ad (not stored)
    /**
     * In whole seconds where ThreeGpScreen sets it. watched gets the same value there.
     */
    int duration;
    int watched;
}
