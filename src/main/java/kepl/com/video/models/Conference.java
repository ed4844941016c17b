/*
 * Envelope of response and message strings around one ConferenceData payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Conference implements Serializable {
    public String response;
    public String message;
    public ConferenceData data;
}
