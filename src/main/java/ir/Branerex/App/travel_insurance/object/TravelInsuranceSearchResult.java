/*
 * Carries one plan from the search list to the passenger and booking screens as a Serializable
 * Intent extra under "searchResult". It is plain fields with getters and setters. bindInfo reads
 * the title, extras, destination name and price, and book sends the code back to the server to
 * name the plan.
 */
package ir.Branerex.App.travel_insurance.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One insurance plan of a search, as the screens after the list use it. Prices are in rials;
 * destinationName is the country's display name.
 */
public class TravelInsuranceSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One coverage line of the plan: a local and an English title and its limit, all kept as
     * Strings, so no number parsing happens here.
     */
    public static class InsuranceItemCover implements Serializable {

        private static final long serialVersionUID = 1L;

        private String title;
        private String titleEnglish;
        private String planCoverLimit;

        public InsuranceItemCover() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleEnglish(String titleEnglish) {
            this.titleEnglish = titleEnglish;
        }

        public String getPlanCoverLimit() {
            return planCoverLimit;
        }

        public void setPlanCoverLimit(String planCoverLimit) {
            this.planCoverLimit = planCoverLimit;
        }
    }

    private String destinationId;
    private String destinationName;
    private String code;
    private String title;
    private String titleEnglish;
    /**
     * The plan's overall limit as text, separate from the per-cover limits held in covers.
     */
    private String coverLimit;
    /**
     * The insurer's name.
     */
    private String extras;
    /**
     * A double in rials; TravelInsuranceListAdapter.formatPrice turns it into the text shown in
     * the info block.
     */
    private double price;
    private double discount;
    /**
     * Stored apart from discount; nothing here derives one from the other or from price.
     */
    private double discountPercentage;
    /**
     * Starts empty, so a fresh object never returns null from getCovers, though setCovers can
     * store null.
     */
    private ArrayList<InsuranceItemCover> covers = new ArrayList<>();

    public TravelInsuranceSearchResult() {
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEnglish(String titleEnglish) {
        this.titleEnglish = titleEnglish;
    }

    public String getCoverLimit() {
        return coverLimit;
    }

    public void setCoverLimit(String coverLimit) {
        this.coverLimit = coverLimit;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public ArrayList<InsuranceItemCover> getCovers() {
        return covers;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * here.
     */
    public void setCovers(ArrayList<InsuranceItemCover> covers) {
        this.covers = covers;
    }
}
