/*
 * One chat message with sender username, full name and image path, the message text, and separate
 * time and date strings.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class MessageList  implements Serializable {
    public String username;
    public String profile_image_path;
    public String message;
    public String fullname;
    public String time;
    public String date;
}
