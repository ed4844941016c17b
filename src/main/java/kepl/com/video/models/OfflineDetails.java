/*
 * One offline video entry: video id, name, unique key, summary and thumbnail.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class OfflineDetails  implements Serializable {
    public String video_id;
    public String videoname;
    public String unique_key;
    public String video_summary;
    public String video_thumbnail;
}
