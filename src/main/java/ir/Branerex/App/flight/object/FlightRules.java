/*
 * Gson-mapped pair of a rule category and its rules text; with no setters or constructor, both
 * fields are filled only by deserialization and stay null when their JSON keys are absent.
 */
package ir.Branerex.App.flight.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlightRules {


    @Expose
    @SerializedName("category")
    private String category;

    public String getCategory() {
        return category;
    }

    public String getRules() {
        return rules;
    }

    @Expose
    @SerializedName("rules")
    private String rules;
}
