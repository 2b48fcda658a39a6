/*
 * Builds a non-cancellable message dialog on the transparent style, with a title strip in the
 * Splash theme colours and a flat OK button. The title constructor just adds setTitle to the
 * message one. show and dismiss only act while the owning Activity is not finishing. show also
 * stores the context it gets for dismiss to check.
 */
package ir.Branerex.App.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;

/**
 * A message with one button, beside YesNoDialog and built the same way: it can't be cancelled and
 * sets no click handler of its own. Callers attach their action through getOkButton.
 */
public class MessageDialog {
	private Dialog dialog;
	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	Context context;

	public MessageDialog( Context context, String message ) {
		this.context = context;
		this.dialog = new Dialog( context , R.style.TransparentDialog );
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView( R.layout.dialog_message );
		this.dialog.setCancelable( false );
		this.titleView = (TextView) this.dialog.findViewById( R.id.dialog_message_title );
		// The title strip takes the theme colours from Splash, while the OK button below keeps
		// fixed black text on a transparent background.
		this.titleView.setBackgroundColor(Splash.themeBackgroundColor);
		this.titleView.setTextColor(Splash.themeTextColor);

		this.messageView = (TextView) this.dialog.findViewById( R.id.dialog_message_text );
		this.messageView.setText(message);
		this.okButton = (Button) this.dialog.findViewById( R.id.dialog_message_ok );
		this.okButton.setBackgroundColor( ContextCompat.getColor( context, android.R.color.transparent));
		this.okButton.setTextColor(Color.BLACK);
	}

	public MessageDialog( Context context, String title, String message ) {
		// The message constructor runs first so titleView exists before setTitle writes to it.
		// Without a title the layout's own title text stays.
		this(context, message);
		setTitle(title);
	}

	public void dismiss(){
		if ( this.dialog != null && this.dialog.isShowing() ) {
			// The stored context must be an Activity, or this cast throws.
			Activity dialogOwnerActivity = (Activity) context;
			if (dialogOwnerActivity != null && !dialogOwnerActivity.isFinishing()) {
				this.dialog.dismiss();
			}
		}
	}

	public void show( Context context ){
		// Replaces the constructor's context, so dismiss checks the Activity last passed to show.
		this.context = context;
		Activity dialogOwnerActivity = (Activity) this.context;
		if ( dialogOwnerActivity != null && !dialogOwnerActivity.isFinishing()) {
			this.dialog.show();
		}
	}

	public void setTitle(String title) {
		this.titleView.setText(title);
	}

	/**
	 * The dialog cannot be cancelled and OK has no handler of its own. Unless the caller's handler
	 * calls dismiss, the user has no way to close it.
	 */
	public Button getOkButton() {
		return okButton;
	}
}
