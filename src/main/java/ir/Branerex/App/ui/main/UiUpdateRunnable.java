/*
 * Rebuilds the home sections on the UI thread from the callback's fragment and view.
 */
package ir.Branerex.App.ui.main;

class UiUpdateRunnable implements Runnable {
    final HomeDataCallback callback;

    UiUpdateRunnable(HomeDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.setupSections(callback.view);
    }
}
