/*
 * One topic with id, name, image and an isSelected flag, all strings.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class TopicData implements Serializable {
    public String id;
    public String name;
    public String image;
    public String isSelected;
}
