/*
 * Read-only view of an SMS: its sender, its number of parts and a normalized body text.
 */
package unnamed;

public interface SmsMessageSource {
    String getSender();

    int getPartCount();

    String getNormalizedBody();
}
