/*
 * Holds the name, path and thumbnail text of a single tour video.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class App_Tour_Data implements Serializable {
    public String video_name;
    public String video_path;
    public String video_thumnail;
}
