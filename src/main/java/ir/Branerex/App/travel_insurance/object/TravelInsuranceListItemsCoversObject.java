/*
 * Gson target for one entry of a plan's covers list. @SerializedName maps cover_title,
 * cover_title_english and plan_cover_limit onto getter-only fields, and the limit stays the
 * server's string rather than a number.
 */
package ir.Branerex.App.travel_insurance.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cover of a plan and the most the plan pays for it.
 */
public class TravelInsuranceListItemsCoversObject {
    @Expose
    @SerializedName("cover_title")
    private String coverTitle;
    @Expose
    @SerializedName("cover_title_english")
    private String coverTitleEnglish;
    @Expose
    @SerializedName("plan_cover_limit")
    private String planCoverLimit;

    public String getCoverTitle() {
        return coverTitle;
    }

    public String getCoverTitleEnglish() {
        return coverTitleEnglish;
    }

    public String getPlanCoverLimit() {
        return planCoverLimit;
    }
}
