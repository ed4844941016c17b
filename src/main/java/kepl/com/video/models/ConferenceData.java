/*
 * Sorts ConferenceArrayData entries into three separate lists named global, course and company; a
 * list left unassigned stays null.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class ConferenceData implements Serializable {
    public List<ConferenceArrayData> global;
    public List<ConferenceArrayData> course ;
    public List<ConferenceArrayData> company ;
}
