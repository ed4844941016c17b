/*
 * Envelope of response, message and a total_records string around a list of LibraryDetails
 * entries.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class LibraryData  implements Serializable {
    public String response;
    public String message;
    public String total_records;
    public List<LibraryDetails> data;
}
