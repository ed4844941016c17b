/*
 * One conference entry with id, name, profile, chat start and end times, online user count,
 * maximum limit and a separate conference id, all held as strings.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class ConferenceArrayData  implements Serializable {

    public String id;
    public String name;
    public String profile;
    public String chattime;
    public String online_users;
    public String max_limit;

    public String chattime_end;
    public String mongo_conference_id;
}
