/*
 * Receives connection and login states that CorsManager forwards or raises.
 */
package cors.client;

public interface StateListener {
	void onState(NetworkState state);
}
