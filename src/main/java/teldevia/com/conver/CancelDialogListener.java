/*
 * Negative-button handler for the GPS prompt built in LocationHelper.startTracking; pressing it
 * just closes the dialog, and location updates are requested either way.
 */
package teldevia.com.conver;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final LocationHelper helper;

    CancelDialogListener(LocationHelper locationHelper) {
        helper = locationHelper;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}//class CancelDialogListener
