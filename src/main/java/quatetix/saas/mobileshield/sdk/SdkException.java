/*
 * A checked exception that carries only a message.
 */
package quatetix.saas.mobileshield.sdk;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
