/*
 * Extends the shared class shape with fees per passenger type; everything else comes from
 * SearchResultClasses.
 */
package ir.Branerex.App.flight.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one class of a searched flight: the SearchResultClasses entry (class code in
 * "classs", adult "fee", "remain" seats, "status") with the child and infant fees.
 */
public class FlightListClass extends SearchResultClasses {

    @Expose
    @SerializedName("child_fee")
    private int childFee;

    @Expose
    @SerializedName("infant_fee")
    private int infantFee;

    public int getChildFee() {
        return childFee;
    }

    public int getInfantFee() {
        return infantFee;
    }
}
