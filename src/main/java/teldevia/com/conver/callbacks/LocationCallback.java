/*
 * Callback that hands a single Location value back to its requester.
 */
package teldevia.com.conver.callbacks;

import android.location.Location;

public interface LocationCallback
{
	void onLocation(Location location);
}
