/*
 * Envelope that adds a total_records string to response and message around one LeaderBoardDetails
 * payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class LeaderBoard  implements Serializable {
    public String response;
    public String message;
    public String total_records;

    public LeaderBoardDetails data;
}
