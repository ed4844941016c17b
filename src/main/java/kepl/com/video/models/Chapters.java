/*
 * Describes one chapter by id, number and name, links it to its module and course, and holds a
 * lock flag, all as text.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Chapters implements Serializable {
    public String chap_id;
    public String module_id;
    public String course_id;
    public String chap_no;

    public String is_locked;
    public String chap_name;
}
