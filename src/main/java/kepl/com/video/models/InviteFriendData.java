/*
 * Envelope of response and message around a list of InviteFriendDetails entries.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class InviteFriendData implements Serializable {
    public String response;
    public String message;
    public List<InviteFriendDetails> data;
}
