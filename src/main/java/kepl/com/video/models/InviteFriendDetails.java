package kepl.com.video.models;

import java.io.Serializable;

/**
 * One user found by invite_friend, or one friend of the conference invite list;
 * fields the response omits stay null.
 */
public class InviteFriendDetails implements Serializable {
    public String id;
    public String fullname;
    public String username;
    public String profile;
    public String country;
    public String message;
    public String profileImage;
    public String profile_image_path;
    public String request_type;
    /**
     * Transient, so the selection is not serialized and is false again after deserialization.
     */
    private transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
