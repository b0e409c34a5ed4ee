/*
 * Batch callback: success delivers all results as a string map, and an error gives an index and a
 * message.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

import java.util.HashMap;

public interface BatchSignListener {
    void onSuccess(HashMap<String, String> results);

    void onError(int index, String error);
}
