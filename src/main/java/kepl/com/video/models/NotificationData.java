/*
 * Envelope of response and message around a list of NotificationDetails entries.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class NotificationData implements Serializable {
    public String response;
    public String message;
    public List<NotificationDetails> data;
}
