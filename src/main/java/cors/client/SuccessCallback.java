/*
 * Receives a string result; fetchExpireTime passes either the expiry time or error text.
 */
package cors.client;

public interface SuccessCallback {
	void onSuccess(String body);
}
