/*
 * Login reply: response, message and a device_change string beside a Data payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class LoginData implements Serializable {
    public String response;
    public  String message;
    public String device_change;
    public Data data;
}
