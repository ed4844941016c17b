/*
 * Payload of a device change: previous IMEI, email, user id and OTP.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class DeviceChange implements Serializable {
    public String old_imei;
    public String email;
    public String userid;
    public String otp;
}
