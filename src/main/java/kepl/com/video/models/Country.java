/*
 * Envelope of response and message around a list of CountryData entries.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class Country implements Serializable {
    public String response;
    public String message;
    public List<CountryData> data;
}
