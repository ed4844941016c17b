/*
 * Envelope of response and message around one MainData payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class MainVideoDetails implements Serializable {
    public String response;
    public String message;
    public MainData data;
}
