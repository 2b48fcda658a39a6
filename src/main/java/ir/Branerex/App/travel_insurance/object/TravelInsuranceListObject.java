/*
 * Gson target for the whole search answer: two flags and the plan list, all read-only after
 * parsing. The flags and items are independent fields, so items is parsed whatever the flags say,
 * and a missing items key leaves it null.
 */
package ir.Branerex.App.travel_insurance.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer to an insurance search. A warning counts as a failed search.
 */
public class TravelInsuranceListObject {
    @Expose
    @SerializedName("has_success")
    private boolean hasSuccess;
    @Expose
    @SerializedName("has_warning")
    private boolean hasWarning;
    @Expose
    @SerializedName("items")
    private List<TravelInsuranceListItemsObject> items;

    public boolean isHasSuccess() {
        return hasSuccess;
    }

    public boolean isHasWarning() {
        return hasWarning;
    }

    public List<TravelInsuranceListItemsObject> getItems() {
        return items;
    }
}
