/*
 * Gson target for one plan in TravelInsuranceListObject's items. Each field maps one JSON key
 * through @SerializedName and has only a getter, so an instance is read-only after parsing. Every
 * amount stays a string, so a caller must parse price, discount and cover_limit itself before
 * doing arithmetic with them.
 */
package ir.Branerex.App.travel_insurance.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One plan of the search answer. Amounts arrive as strings of rials; price is the amount to pay,
 * discount the amount already taken off it.
 */
public class TravelInsuranceListItemsObject {
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("title_english")
    private String titleEnglish;
    @Expose
    @SerializedName("cover_limit")
    private String coverLimit;
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("discount")
    private String discount;
    /**
     * Kept as its own string next to discount; nothing here derives one value from the other.
     */
    @Expose
    @SerializedName("discount_percentage")
    private String discountPercentage;
    /**
     * The insurer's name.
     */
    @Expose
    @SerializedName("extras")
    private String extras;
    /**
     * The plan's covers, each with its own limit; Gson leaves this null when the key is absent
     * from the JSON.
     */
    @Expose
    @SerializedName("covers")
    private List<TravelInsuranceListItemsCoversObject> covers;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEnglish() {
        return titleEnglish;
    }

    public String getCoverLimit() {
        return coverLimit;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public String getExtras() {
        return extras;
    }

    public List<TravelInsuranceListItemsCoversObject> getCovers() {
        return covers;
    }
}
