/*
 * Carries one penalty step filled through setters; only the title and the value text can be read
 * back.
 */
package ir.Branerex.App.flight.object;

/**
 * One penalty step of a refund rule: from its time before the flight on, ruleValue is kept.
 */
public class CancellationRulesFlightList {
    private int cancellationRuleDetailId;
    private int minuteTime;
    private String ruleTitle;
    /**
     * Kept as text, so it is shown as the server wrote it rather than computed on.
     */
    private String ruleValue;
    private int value;

    public void setCancellationRuleDetailId(int cancellationRuleDetailId) {
        this.cancellationRuleDetailId = cancellationRuleDetailId;
    }

    public void setMinuteTime(int minuteTime) {
        this.minuteTime = minuteTime;
    }

    public String getRuleTitle() {
        return ruleTitle;
    }

    public void setRuleTitle(String ruleTitle) {
        this.ruleTitle = ruleTitle;
    }

    public String getRuleValue() {
        return ruleValue;
    }

    public void setRuleValue(String ruleValue) {
        this.ruleValue = ruleValue;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
