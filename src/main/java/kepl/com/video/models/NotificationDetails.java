/*
 * One notification with id, type and time, and notif_properties kept as a single raw string.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class NotificationDetails  implements Serializable{
    public String notification_id;
    public String notif_properties;
    public String notif_time;
    public String notif_type ;
}
