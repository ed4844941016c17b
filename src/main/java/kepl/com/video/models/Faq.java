/*
 * Response envelope whose data field is a single String, not a nested object.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Faq implements Serializable {
    public String response;
    public String message;
    public String  data;
}
