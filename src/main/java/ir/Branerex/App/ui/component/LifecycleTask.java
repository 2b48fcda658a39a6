/*
 * Wraps an AsyncTask around a three-step callback: onStart runs on the UI thread before the work,
 * onBackground runs on a worker thread, and onFinish runs on the UI thread after the work
 * completes.
 */
package ir.Branerex.App.ui.component;

import android.os.AsyncTask;

public class LifecycleTask extends AsyncTask<Void, Void, Void> {
    /**
     * Must be non-null, since each callback dereferences it without a check.
     */
    private Listener listener = null;

    public LifecycleTask(Listener listener){
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs off the UI thread, so the implementation must not touch views here.
        listener.onBackground();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listener.onFinish();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    public interface Listener{
        void onStart();
        void onBackground();
        void onFinish();
    }
}
