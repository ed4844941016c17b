/*
 * Envelope of response and message around one UserData payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class UserDetails implements Serializable {
    public UserData data;
    public String message;
    public String response;
}
