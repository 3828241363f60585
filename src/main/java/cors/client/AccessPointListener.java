/*
 * Receives mount-point names from CorsManager as one "|"-joined string.
 */
package cors.client;

public interface AccessPointListener {
	void onAccessPoints(String accessPoints);
}
