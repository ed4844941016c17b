/*
 * Envelope of response and message around a list of TopicData entries.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class Topics implements Serializable {
    public String response;
    public String message;
    public List<TopicData> data;
}
