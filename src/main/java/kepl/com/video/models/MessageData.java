/*
 * Chat payload: a list of MessageList entries plus conference id, online total and last seen
 * marker as strings.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class MessageData implements Serializable {
    public List<MessageList> message_list;
    public String conference_id;
    public String total_online;
    public String last_message_seen;
}
