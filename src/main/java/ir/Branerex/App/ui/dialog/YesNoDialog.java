/*
 * Wraps a Dialog that can't be cancelled and has a title, a message and two buttons. Callers set
 * the text with setTitle and setMessage, attach their own click handlers through the button
 * getters and then call show. The context must be an Activity: show and dismiss cast it and act
 * only while that activity is not finishing.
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

public class YesNoDialog {
	private Dialog dialog;
	private TextView titleView;
	private TextView messageView;
	private Button acceptButton;
	private Button dismissButton;
	Context context;
	public YesNoDialog( Context context ) {
		/** External access to context **/
		this.context = context;
		this.dialog = new Dialog( context , R.style.TransparentDialog );
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView( R.layout.dialog_yes_no );
		// Back presses and outside touches can't close it, so the caller's button handlers must
		// call dismiss.
		this.dialog.setCancelable( false );
		this.titleView = (TextView) this.dialog.findViewById( R.id.dialog_yesno_title );
        /** Assign theme coloring **/
        this.titleView.setBackgroundColor(Splash.themeBackgroundColor);
        this.titleView.setTextColor(Splash.themeTextColor);

		this.messageView = (TextView) this.dialog.findViewById( R.id.dialog_yesno_message );
		this.acceptButton = (Button) this.dialog.findViewById( R.id.dialog_yesno_accept );
        /** Assign theme style **/
        this.acceptButton.setBackgroundColor( ContextCompat.getColor( context, android.R.color.transparent));
        acceptButton.setTextColor(Color.BLACK);

		this.dismissButton = (Button) this.dialog.findViewById( R.id.dialog_yesno_dismiss );
        /** Update the button text color and background color **/
        this.dismissButton.setBackgroundColor( ContextCompat.getColor( context, android.R.color.transparent));
        this.dismissButton.setTextColor(Color.BLACK);
	}

	public void dismiss(){
		// A dialog whose owning activity is finishing is left alone rather than dismissed.
		if ( this.dialog != null && this.dialog.isShowing() ) {
			Activity dialogOwnerActivity = (Activity) context;
			if (dialogOwnerActivity != null && !dialogOwnerActivity.isFinishing()) {
				this.dialog.dismiss();
            }
        }
	}

	/**
	 * Replaces the stored context, so a later dismiss checks the activity passed here rather than
	 * the one given to the constructor.
	 */
	public void show( Context context ){
		this.context = context;
		Activity dialogOwnerActivity = (Activity) this.context;
		if ( dialogOwnerActivity != null && !dialogOwnerActivity.isFinishing()) {
			this.dialog.show();
		}
	}

	public void setMessage(String message) {
		this.messageView.setText(message);
	}

	public Button getAcceptButton() {
		return acceptButton;
	}

	public void setTitle(String title) {
		this.titleView.setText(title);
	}

	public Button getDismissButton() {
		return dismissButton;
	}
}
