/*
 * Details for joining a conference: its type and name, last seen chat marker, max limit, and the
 * joining user's name and id.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class JoinNowDetails  implements Serializable{
    public String type_of_conf;
    public String conference_name;
    public String last_seen_chat;
    public String max_limit;

    public String username;
    public String userid;
}
