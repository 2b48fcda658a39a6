package ir.Branerex.App.adapter;

import android.content.DialogInterface;

import ir.Branerex.App.ui.ContactIntentUtils;

/**
 * Dials the primary or secondary phone by item index. Any other index, such as cancel (index 1
 * when there is no secondary phone), does nothing.
 */
class ShareOptionListener implements DialogInterface.OnClickListener {

    final ActionDialogListener dialogListener;
    final String secondaryPhone;
    final String primaryPhone;

    /**
     * Arguments come as primary then secondary, the reverse of the field declaration order.
     */
    ShareOptionListener(ActionDialogListener dialogListener, String primaryPhone, String secondaryPhone ) {
        this.dialogListener = dialogListener;
        this.primaryPhone = primaryPhone;
        this.secondaryPhone = secondaryPhone;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == 0) {
            ContactIntentUtils.callPhone(dialogListener.listener.adapter.context, primaryPhone);
        } else if (i == 1 && secondaryPhone != null) {
            ContactIntentUtils.callPhone(dialogListener.listener.adapter.context, secondaryPhone);
        }
    }
}
