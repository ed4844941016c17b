/*
 * Serializable record of one achievement: id, name, a download URL and its allow_download flag,
 * all as text.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Achievements implements Serializable {
    public String id;
    public String name;
    public String download_url;
    public String allow_download;
}
