/*
 * Holds a single notification_count value, as text rather than a number.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class NotificationCount implements Serializable {
    public String notification_count;
}
