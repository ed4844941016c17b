/*
 * Envelope of response and message around one DeviceChange payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class DeviceData implements Serializable {
    public String response;
    public String message;
    public DeviceChange data;
}
