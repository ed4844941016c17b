/*
 * User profile record used by UserDetails and FriendsList. It holds names, username, two emails
 * each with a verify flag, phone, identity document numbers, profile, country and image path.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class UserData  implements Serializable {
    public String id;
    public String firstname;
    public String lastname;
    public String username;
    public String email;
    public String email2;
    public String email_verify;
    public String email_verify2;
    public String phone1;
    public String aadhaarcard;
    public String pancard;
    public String profile;
    public String country;
    public String profile_image_path;
    public String fullname;
}
