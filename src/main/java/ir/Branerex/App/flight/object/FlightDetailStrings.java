/*
 * Mutable holder for five display strings of a flight detail (label, main text, subtitle, hint and
 * tooltip), each read and written on its own through a getter and setter.
 */
package ir.Branerex.App.flight.object;

public class FlightDetailStrings {
    /**
     * No defaults or checks are applied, so each getter returns null until its setter runs, and
     * after that whatever string was last passed, null or empty included.
     */
    private String label;
    private String text;
    private String subtitle;
    private String hint;
    private String tooltip;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
