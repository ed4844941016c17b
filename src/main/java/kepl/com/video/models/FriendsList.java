/*
 * Envelope of response and message around a list of UserData entries.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class FriendsList implements Serializable {
    public String response;
    public String message;
    public List<UserData> data;
}
