/*
 * Envelope of response and message around one JoinNowDetails payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class JoinNowData implements Serializable{
    public String response;
    public String message;
    public JoinNowDetails data;
}
