/*
 * Envelope of response and message around a list of RandomVideoItem entries.
 */
package kepl.com.video.models;

import java.util.List;

public class RandomVideoListItem {
    public String response;
    public String message;
    public List<RandomVideoItem> data;
}
