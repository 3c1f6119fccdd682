/*
 * Turns an XML ad feed, passed in as bytes, into an array of AdItem records that the indexed
 * getters read back. parse builds a tree with DocumentHandler and walks it from the root to group
 * elements, then to ad elements, then to parameter elements. Each recognised parameter's text goes
 * into a shared set of string fields, and reaching an ad_file_notify parameter copies those fields
 * into the next AdItem, with defaults in place of empty or "null" values. Along the way it records
 * each group's total_number_of_items in itemCounts and pushes running ad and free-call totals into
 * AdConfig, saving it each time. parse must run before any getter is used.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class AdParser
{
    /**
     * Scratch values for the ad being read. They are never cleared between ads, so a parameter
     * missing from one ad keeps whatever an earlier ad set.
     */
    private String adId = "";
    private String adName = "";
    private String adType = "";
    private String placingType = "";
    private String fileUrl = "";
    private String providerName = "";
    private String startDate = "";
    private String endDate = "";
    private String freeCallsPerDay = "";
    private String totalFrequency = "";
    private String startTime = "";
    private String endTime = "";
    private String impressionsBought = "";
    private String impressionsRemaining = "";
    private String enablePostCallAction = "";
    private String postAdUrl = "";
    private String secondsAfterRequest = "";
    private String msg1 = "";
    private String msg2 = "";
    private String msg3 = "";
    private String adDesc = "";
    private String priority = "";
    private String videoModifiedTime = "";
    private String fileNotify = "";
    /**
     * Running sum of every group's child count. It counts all child nodes, not just elements, and
     * is not reset between parse calls.
     */
    private int adItemCount;
    /**
     * Allocated again for each group and sized to that group's child count, so after parse it
     * holds only the last group's items. Slots that no ad_file_notify filled stay null.
     */
    private AdItem [] adItems;
    /**
     * Slot for the next AdItem. It advances once per ad element and is not reset when a new group
     * starts, except by the wrap check at ad_file_notify.
     */
    private int itemIndex = 0;

    /**
     * One entry per group element, in document order: the total_number_of_items string, or null
     * when that group lacks it.
     */
    Vector itemCounts = new Vector();

    private mAdCall adCall;
    public boolean hasFreeCalls = false;
    /**
     * Sum of every parsed free-call count over this parser's lifetime; each new value is added,
     * never replaced.
     */
    public int callsAllowed;

    /**
     * The given adCall is handed to every AdConfig that parse creates.
     */
    AdParser(mAdCall adCall){
        this.adCall = adCall;
    }

    /**
     * The reader uses the platform default encoding. An IOException while building the tree prints
     * a trace and returns with all state unchanged. Failures on single parameters are swallowed so
     * the rest of the feed still loads.
     */
    public final void parse(byte[] xmlBytes) {
        InputStreamReader response = null;
        DocumentHandler handler = new DocumentHandler();

        try {
            ByteArrayInputStream is=new ByteArrayInputStream(xmlBytes);
            response = new InputStreamReader(is);
            CallContext context = new CallContext(response);
            handler.parse(context);
        }catch(IOException ex){
            ex.printStackTrace();
            return;
        }

        ElementNode root;
        int childCount;
        try{
            root = handler.getRootElement();
            childCount = root.size();
            for (int i = 0; i < childCount; i++) {
                // node type 4 marks an element child
                if (root.typeAt(i) == 4) {
                    ElementNode adGroup = root.elementAt(i);
                    // A group without this value adds null, and getItemCount then returns 0 for
                    // that group's position.
                    XmlValue value = adGroup.findValue("", "total_number_of_items".trim());
                    this.itemCounts.addElement(value == null ? null : value.getValue());

                    int groupChildCount = adGroup.size();

                    try{
                        // The static adCount is set before save so the stored record carries the
                        // total so far. For example, groups with 4 and 6 children save 4 and then
                        // 10. A failure here is ignored and parsing goes on.
                        adItemCount = adItemCount + groupChildCount;
                        AdConfig adConfig = new AdConfig(adCall);
                        AdConfig.adCount = adItemCount;
                        adConfig.save();

                    }catch (Exception e){}

                    // Sized by all children, including non-element nodes, so the array can be
                    // larger than the number of ads.
                    adItems = new AdItem[groupChildCount];

                    //ADVERTISEMENT FILES
                    for (int j = 0; j < groupChildCount; j++) {
                        ElementNode adElement = null;

                        // Non-element children, such as text between tags, are skipped but still
                        // count toward groupChildCount.
                        if (adGroup.typeAt(j) == 4) {
                            adElement = adGroup.elementAt(j);
                            int adChildCount = adElement.size();


                            //PARAMETERS OF ADS
                            for (int k = 0; k < adChildCount; k++) {
                                ElementNode paramElement = null;
                                String elementName = null;
                                if (adElement.typeAt(k) == 4) {
                                    paramElement = adElement.elementAt(k);
                                    elementName = paramElement.getName();

                                    // Both sides are upper-cased, so names match without regard to
                                    // case: "AD_ID" and "Ad_Id" both hit the first branch. Any
                                    // exception in a branch, for example from textAt on an element
                                    // with no text, lands in the catch below and skips only this
                                    // parameter.
                                    try{
                                        if (elementName.toUpperCase().equals("ad_id".toUpperCase())) {
                                            adId=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_name".toUpperCase())) {
                                            adName=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_type".toUpperCase())) {
                                            adType=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_placing_type".toUpperCase())) {
                                            placingType=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_file_url".toUpperCase())) {
                                            fileUrl=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_provider_name".toUpperCase())) {
                                            providerName=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_start_date".toUpperCase())) {
                                            startDate=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_end_date".toUpperCase())) {
                                            endDate=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("number_of_free_calls_allowed_in_a_day".toUpperCase())) {
                                            freeCallsPerDay=paramElement.textAt(0);
                                            // If the text is not an integer, the raw string stays
                                            // in freeCallsPerDay but no totals or config change.
                                            try{
                                                int calls = Integer.parseInt(freeCallsPerDay);
                                                try{
                                                    // Totals accumulate across ads: values 3 then 2 give
                                                    // callsAllowed 5. remainingCalls is then "5", and
                                                    // both setValues arguments are "5".
                                                    callsAllowed = callsAllowed + calls;
                                                    AdConfig adConfig = new AdConfig(adCall);
                                                    hasFreeCalls = true;
                                                    adConfig.remainingCalls = callsAllowed + "";
                                                    adConfig.setValues(callsAllowed + "",callsAllowed + "");
                                                    adConfig.save();
                                                }catch (Exception e){}
                                            }catch (Exception e){}
                                        }else if (elementName.toUpperCase().equals("ad_start_time".toUpperCase())) {
                                            startTime=paramElement.textAt(0);

                                            // if there is no "|" at the end of startTime, make sure it is added in!
                                            String last = startTime.substring(startTime.length() - 1,startTime.length());
                                            if(last != "|" && !last.equals("|"))
                                                startTime = startTime +"|";


                                        } else if (elementName.toUpperCase().equals("ad_end_time".toUpperCase())) {
                                            endTime=paramElement.textAt(0);

                                            // if there is no "|" at the end of endTime, make sure it is added in!
                                            String last = endTime.substring(endTime.length() - 1,endTime.length());
                                            if(last != "|" && !last.equals("|"))
                                                endTime = endTime +"|";

                                        } else if (elementName.toUpperCase().equals("total_ad_frequency".toUpperCase())) {
                                            totalFrequency=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("Total_Impression_bought".toUpperCase())) {
                                            impressionsBought=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("Total_impressions_remaining".toUpperCase())) {
                                            impressionsRemaining=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("Enable_post_call_action".toUpperCase())) {
                                            enablePostCallAction=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("post_ad_url".toUpperCase())) {
                                            //it's possible to parse empty url
                                            try{
                                                postAdUrl=paramElement.textAt(0);
                                            }catch(Exception e){
                                                postAdUrl = "";
                                            }
                                        } else if (elementName.toUpperCase().equals("num_of_seconds_after_request_sent".toUpperCase())) {
                                            secondsAfterRequest=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("msg1".toUpperCase())) {
                                            msg1=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("msg2".toUpperCase())) {
                                            msg2=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("msg3".toUpperCase())) {
                                            msg3=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_desc".toUpperCase())) {
                                            adDesc=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_priority".toUpperCase())) {
                                            priority=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_video_file_modified_time".toUpperCase())) {
                                            videoModifiedTime=paramElement.textAt(0);
                                        } else if (elementName.toUpperCase().equals("ad_file_notify".toUpperCase())) {
                                            // ad_file_notify triggers building the item, so
                                            // parameters listed after it in the same ad only reach
                                            // the next item. The index wraps only on an exact
                                            // match: with 3 children, index 3 becomes 0.
                                            if (itemIndex == groupChildCount){itemIndex = 0;}
                                            fileNotify=paramElement.textAt(0);
                                            // Each scratch field below is copied unless it is ""
                                            // or the literal text "null".
                                            adItems[itemIndex] = new AdItem();

                                            // An absent or "null" id falls back to "0".
                                            if(!adId.equals("null") && !adId.equals("") && adId != "null" && adId != ""){
                                                adItems[itemIndex].adId = adId;
                                            }else{
                                                adItems[itemIndex].adId = "0";
                                            }

                                            if(!adName.equals("null") && !adName.equals("") && adName != "null" && adName != ""){
                                                adItems[itemIndex].adName = adName;
                                            }else{
                                                adItems[itemIndex].adName = "";
                                            }

                                            if(!adType.equals("null") && !adType.equals("") && adType != "null" && adType != ""){
                                                adItems[itemIndex].adType = adType;
                                            }else{
                                                adItems[itemIndex].adType = "";
                                            }

                                            if(!placingType.equals("null") && !placingType.equals("") && placingType != "null" && placingType != ""){
                                                adItems[itemIndex].placingType = placingType;
                                            }else{
                                                adItems[itemIndex].placingType = "";
                                            }

                                            if(!fileUrl.equals("null") && !fileUrl.equals("") && fileUrl != "null" && fileUrl != ""){
                                                adItems[itemIndex].fileUrl = fileUrl;
                                            }else{
                                                adItems[itemIndex].fileUrl = "";
                                            }

                                            if(!providerName.equals("null") && !providerName.equals("") && providerName != "null" && providerName != ""){
                                                adItems[itemIndex].providerName = providerName;
                                            }else{
                                                adItems[itemIndex].providerName = "";
                                            }

                                            // Dates, times, counts, frequency, impressions,
                                            // seconds, priority and modified time fall back to
                                            // "0". Names, types, URLs, messages, description,
                                            // post-call flag and notify fall back to "".
                                            if(!startDate.equals("null") && !startDate.equals("") && startDate != "null" && startDate != ""){
                                                adItems[itemIndex].startDate = startDate;
                                            }else{
                                                adItems[itemIndex].startDate = "0";
                                            }

                                            if(!endDate.equals("null") && !endDate.equals("") && endDate != "null" && endDate != ""){
                                                adItems[itemIndex].endDate = endDate;
                                            }else{
                                                adItems[itemIndex].endDate = "0";
                                            }

                                            if(!freeCallsPerDay.equals("null") && !freeCallsPerDay.equals("") && freeCallsPerDay != "null" && freeCallsPerDay != ""){
                                                adItems[itemIndex].freeCallsPerDay = freeCallsPerDay;
                                            }else{
                                                adItems[itemIndex].freeCallsPerDay = "0";
                                            }

                                            if(!totalFrequency.equals("null") && !totalFrequency.equals("") && totalFrequency != "null" && totalFrequency != ""){
                                                adItems[itemIndex].totalFrequency = totalFrequency;
                                            }else{
                                                adItems[itemIndex].totalFrequency = "0";
                                            }

                                            if(!startTime.equals("null") && !startTime.equals("") && startTime != "null" && startTime != ""){
                                                adItems[itemIndex].startTime = startTime;
                                            }else{
                                                adItems[itemIndex].startTime = "0";
                                            }

                                            if(!endTime.equals("null") && !endTime.equals("") && endTime != "null" && endTime != ""){
                                                adItems[itemIndex].endTime = endTime;
                                            }else{
                                                adItems[itemIndex].endTime = "0";
                                            }

                                            if(!impressionsBought.equals("null") && !impressionsBought.equals("") && impressionsBought != "null" && impressionsBought != ""){
                                                adItems[itemIndex].impressionsBought = impressionsBought;
                                            }else{
                                                adItems[itemIndex].impressionsBought = "0";
                                            }

                                            if(!impressionsRemaining.equals("null") && !impressionsRemaining.equals("") && impressionsRemaining != "null" && impressionsRemaining != ""){
                                                adItems[itemIndex].impressionsRemaining = impressionsRemaining;
                                            }else{
                                                adItems[itemIndex].impressionsRemaining = "0";
                                            }

                                            if(!enablePostCallAction.equals("null") && !enablePostCallAction.equals("") && enablePostCallAction != "null" && enablePostCallAction != ""){
                                                adItems[itemIndex].enablePostCallAction = enablePostCallAction;
                                            }else{
                                                adItems[itemIndex].enablePostCallAction = "";
                                            }

                                            if(!postAdUrl.equals("null") && !postAdUrl.equals("") && postAdUrl != "null" && postAdUrl != ""){
                                                adItems[itemIndex].postAdUrl = postAdUrl;
                                            }else{
                                                adItems[itemIndex].postAdUrl = "";
                                            }

                                            if(!secondsAfterRequest.equals("null") && !secondsAfterRequest.equals("") && secondsAfterRequest != "null" && secondsAfterRequest != ""){
                                                adItems[itemIndex].secondsAfterRequest = secondsAfterRequest;
                                            }else{
                                                adItems[itemIndex].secondsAfterRequest = "0";
                                            }

                                            if(!msg1.equals("null") && !msg1.equals("") && msg1 != "null" && msg1 != ""){
                                                adItems[itemIndex].msg1 = msg1;
                                            }else{
                                                adItems[itemIndex].msg1 = "";
                                            }

                                            if(!msg2.equals("null") && !msg2.equals("") && msg2 != "null" && msg2 != ""){
                                                adItems[itemIndex].msg2 = msg2;
                                            }else{
                                                adItems[itemIndex].msg2 = "";
                                            }

                                            if(!msg3.equals("null") && !msg3.equals("") && msg3 != "null" && msg3 != ""){
                                                adItems[itemIndex].msg3 = msg3;
                                            }else{
                                                adItems[itemIndex].msg3 = "";
                                            }

                                            if(!adDesc.equals("null") && !adDesc.equals("") && adDesc != "null" && adDesc != ""){
                                                adItems[itemIndex].adDesc = adDesc;
                                            }else{
                                                adItems[itemIndex].adDesc = "";
                                            }

                                            if(!priority.equals("null") && !priority.equals("") && priority != "null" && priority != ""){
                                                adItems[itemIndex].priority = priority;
                                            }else{
                                                adItems[itemIndex].priority = "0";
                                            }

                                            if(!videoModifiedTime.equals("null") && !videoModifiedTime.equals("") && videoModifiedTime != "null" && videoModifiedTime != ""){
                                                adItems[itemIndex].videoModifiedTime = videoModifiedTime;
                                            }else{
                                                adItems[itemIndex].videoModifiedTime = "0";
                                            }

                                            if(!fileNotify.equals("null") && !fileNotify.equals("") && fileNotify != "null" && fileNotify != ""){
                                                adItems[itemIndex].fileNotify = fileNotify;
                                            }else{
                                                adItems[itemIndex].fileNotify = "";
                                            }

                                        }
                                    }catch(Exception ex){}
                                }
                            }
                            // Advances once per ad element, even when the ad had no
                            // ad_file_notify, in which case that slot stays null.
                            itemIndex = itemIndex + 1;
                        }
                    }
                }
            }
        }catch (Exception ex){
            // Any other failure, such as a null root, prints a trace and keeps whatever items were
            // already built.
            ex.printStackTrace();
        }
    }

    /**
     * Each getter reads slot index of adItems, which is a position and not an ad_id. It throws if
     * the index is out of range or the slot was never filled.
     */
    public final String getAdId(int index) {
        return adItems[index].adId;
    }
    public final String getAdName(int index) {
        return adItems[index].adName;
    }
    public final String getAdType(int index) {
        return adItems[index].adType;
    }
    public final String getPlacingType(int index) {
        return adItems[index].placingType;
    }
    /**
     * Appends the id as a query: fileUrl "media/a.3gp" with id "12" gives "media/a.3gp?ad_id=12".
     * An ad without an id gives "?ad_id=0".
     */
    public final String getFileUrlWithId(int index) {
        return adItems[index].fileUrl + "?" + "ad_id" +"="+ adItems[index].adId;
    }
    public final String getProviderName(int index) {
        return adItems[index].providerName;
    }
    public final String getStartDate(int index) {
        return adItems[index].startDate;
    }
    public final String getEndDate(int index) {
        return adItems[index].endDate;
    }
    public final String getFreeCallsPerDay(int index) {
        return adItems[index].freeCallsPerDay;
    }
    public final String getStartTime(int index) {
        return adItems[index].startTime;
    }
    public final String getEndTime(int index) {
        return adItems[index].endTime;
    }
    public final String getImpressionsBought(int index) {
        return adItems[index].impressionsBought;
    }
    public final String getImpressionsRemaining(int index) {
        return adItems[index].impressionsRemaining;
    }
    /**
     * The check ignores case: "true", "TRUE" and "True" give true, while "", "yes" or "1" give
     * false.
     */
    public final boolean isPostCallEnabled(int index) {
        String value = adItems[index].enablePostCallAction;
        boolean enabled = false;
        if(value.toUpperCase().equals("TRUE".toUpperCase())){
            enabled=true;
        }
        return enabled;
    }
    public final String getPostAdUrl(int index) {
        return adItems[index].postAdUrl;
    }
    public final String getSecondsAfterRequest(int index) {
        return adItems[index].secondsAfterRequest;
    }
    public final String getMsg1(int index) {
        return adItems[index].msg1;
    }
    public final String getMsg2(int index) {
        return adItems[index].msg2;
    }
    public final String getMsg3(int index) {
        return adItems[index].msg3;
    }
    public final String getAdDesc(int index) {
        return adItems[index].adDesc;
    }
    public final String getPriority(int index) {
        return adItems[index].priority;
    }
    public final String getVideoModifiedTime(int index) {
        return adItems[index].videoModifiedTime;
    }
    public final String getFileNotify(int index) {
        return adItems[index].fileNotify;
    }
    /**
     * The index is a group position in itemCounts. The entry "5" gives 5, while a null entry,
     * non-numeric text or an index out of range prints a trace and gives 0.
     */
    public final int getItemCount(int index) {
        int count = 0;
        try {
            String strCount = null;
            if (itemCounts != null) {
                strCount = (String) itemCounts.elementAt(index);
                count = Integer.parseInt(strCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
