/*
 * Envelope of response and message around one Profilepic payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class ProfilepicData implements Serializable {
    public String response;
    public String message;
    public Profilepic data;
}
