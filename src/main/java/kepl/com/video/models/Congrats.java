/*
 * Envelope of response and message around a Data payload, the same payload type LoginData carries.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Congrats implements Serializable {
    public String response;
    public String message;
    public Data data;
}
