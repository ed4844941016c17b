/*
 * Reply that carries user_left and show_popup flags as strings beside response and message.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class UserIdleConference implements Serializable {
    public String response;
    public String message;
    public String user_left;
    public String show_popup;
}
