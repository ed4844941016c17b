/*
 * Envelope of response and message around one NotificationCount payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class NotificationCountData implements Serializable {
    public String response;
    public String message;
    public NotificationCount data;
}
