/*
 * Envelope of response and message around one DashboardData payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class DashboardResponse implements Serializable {
    public DashboardData data;
    public String message;
    public String response;
}
