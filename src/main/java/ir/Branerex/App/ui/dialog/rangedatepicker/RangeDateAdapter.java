package ir.Branerex.App.ui.dialog.rangedatepicker;

/**
 * The range date picker's adapter. For now it holds only the calendar type that the rest of the
 * app reads.
 */
public class RangeDateAdapter {

    /**
     * Stored by ordinal in Bundles and read back through values(), so the order must not change.
     */
    public enum CalendarType {
        PERSIAN, GREGORIAN
    }
}
