/*
 * Envelope of response and message around one MessageData payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Message implements Serializable {
    public String response;
    public String message;
    public MessageData data;
}
