/*
 * Holds one airline class's refund rules: the airline it applies to, its class code and
 * description, and the ordered penalty steps in classes. Values arrive only through the setters.
 */
package ir.Branerex.App.flight.object;

import java.util.ArrayList;
import java.util.List;

/**
 * The refund-penalty rules of one airline class, as FetchCancellationRulesTask reads them.
 */
public class CancellationRulesFlight {
    private String companyIata;
    private String companyName;
    private String classCode;
    /**
     * Free text from the server; it may be the text "null".
     */
    private String description;
    /**
     * Starts as an empty list, so getClasses is not null unless setClasses is given null.
     */
    private List<CancellationRulesFlightList> classes = new ArrayList<>();

    public void setCompanyIata(String companyIata) {
        this.companyIata = companyIata;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<CancellationRulesFlightList> getClasses() {
        return classes;
    }

    /**
     * Keeps the given list itself, so later changes made by the caller show through getClasses.
     */
    public void setClasses(ArrayList<CancellationRulesFlightList> classes) {
        this.classes = classes;
    }
}
