/*
 * Groups the interfaces that adapters use to hand row events back to their host; OnPickListener
 * passes only the row index.
 */
package ir.Branerex.App.common.adapter;

/**
 * Callbacks from list adapters to the screen that hosts them.
 */
public class AdapterCallbacks {

    /**
     * Asks the host to open the saved passengers picker for the row at passengerIndex.
     */
    public interface OnPickListener {
        void openPassengerPicker(int passengerIndex);
    }
}
