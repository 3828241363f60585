/*
 * Lets CorsManager send raw command strings outward, such as the serial-number query.
 */
package cors.client;

public interface CommandSender {
    void sendCommand(String command);
}
