/*
 * Wraps a title-less, non-cancellable dialog that shows a loading text. Both show and dismiss
 * first cast the stored context to an Activity and do nothing while that Activity is finishing.
 * show replaces the stored context with the one passed in, so dismiss checks the Activity given to
 * the latest show.
 */
package ir.Branerex.App.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import ir.Branerex.App.R;

/**
 * A spinner with a short text that can't be cancelled; it closes only through dismiss(). Callers
 * make a new one for each load.
 */
public class LoadingDialog {
	private Dialog dialog;
	private TextView messageView;
	Context context;

	public LoadingDialog( Context context ) {
		this.context = context;
		this.dialog = new Dialog( context , R.style.TransparentDialog );
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView( R.layout.dialog_loading );
		this.dialog.setCancelable( false );
		this.messageView = (TextView) this.dialog.findViewById( R.id.dialog_loading_message );
	}

	public void setMessage(String message) {
		this.messageView.setText(message);
	}

	public void dismiss(){
		if ( this.dialog != null && this.dialog.isShowing() ) {
			// The cast needs an Activity. Any other Context passed in throws a ClassCastException
			// here.
			Activity dialogOwnerActivity = (Activity) context;
			if (dialogOwnerActivity != null && !dialogOwnerActivity.isFinishing()) {
				this.dialog.dismiss();
			}
		}
	}

	public void show( Context context ){
		// The constructor's context is replaced here, and dismiss later tests this one.
		this.context = context;
		Activity dialogOwnerActivity = (Activity) this.context;
		if ( dialogOwnerActivity != null && !dialogOwnerActivity.isFinishing()) {
			this.dialog.show();
		}
	}
}
