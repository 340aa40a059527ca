/*
 * Positive-button handler for the GPS prompt in LocationHelper.startTracking; it opens the system
 * location source settings screen so the user can turn GPS on.
 */
package teldevia.com.conver;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

// Functions for internal use
final class EnableSettingsListener implements DialogInterface.OnClickListener {
    final LocationHelper helper;

    EnableSettingsListener(LocationHelper locationHelper) {
        helper = locationHelper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        //Show location settings
        Intent loginIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS
        );
        // The intent carries no new-task flag, so this relies on the helper's context being an
        // activity.
        helper.context.startActivity(loginIntent);
    }
}//class EnableSettingsListener
