/*
 * Notification detail fields: notification_message and message strings, country, friend id, full
 * name, profile image and profile.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class NotificationProperties  implements Serializable{
    public String notification_message;
    public String message;
    public String country;
    public String friendid;
    public String fullname;
    public String profileImage;
    public String profile;
}
