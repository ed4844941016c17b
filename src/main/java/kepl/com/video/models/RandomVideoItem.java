/*
 * Video entry used both in RandomVideoListItem lists and as MainCourse.video. It links to course,
 * module and chapter by id and carries lock, watched and sequential flags, quiz counts and points,
 * each one a String.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class RandomVideoItem implements Serializable {
    public String course_id;
    public String videoname;
    public String video_thumbnail;
    public String is_locked;
    public String video_url;
    public String watched_video;
    public String video_id;
    public String video_summary;
    public String quiz_count;
    public String quiz_cleared;
    public String points;
    public String course;
    public String chap_id;
    public String module_id;
    public String is_sequential;
    public String profile;
}
