/*
 * One badge entry with id, course summary, badge name and its locked flag, all stored as text.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Badges implements Serializable {
    public String id;
    public String course_summary;
    public String badge_name;
    public String locked;
}
