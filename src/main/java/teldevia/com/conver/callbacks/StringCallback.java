/*
 * Callback that hands a single string result back to its caller.
 */
package teldevia.com.conver.callbacks;

public interface StringCallback
{
	void onResult(String path);
}
