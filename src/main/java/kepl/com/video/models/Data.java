/*
 * User account payload shared by LoginData and Congrats. It holds identity, contact, token, OTP,
 * country and profile image fields as strings, with old_mobile and old_imei kept beside the
 * current values.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Data  implements Serializable {
    public String id;
    public String login_profile;
    public String fullname;
    public String mobile;
    public String username;
    public String old_mobile;
    public String header;
    public String title;
    public String subtitle;
     public String user_token;
    public String userid;
    public String otp;
    public String profile_image_path;

    public String country;
    public String old_imei;
}
