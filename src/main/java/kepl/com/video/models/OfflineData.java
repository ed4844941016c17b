/*
 * Envelope of response and message around a list of OfflineDetails entries.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class OfflineData implements Serializable {
    public String response;
    public String message;
    public List<OfflineDetails> data;
}
