/*
 * Quiz for a whole course, linked by course_id, carrying MainQuestion objects plus total count and
 * question id list as strings.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class CourseQuiz implements Serializable {
    public String quiz_id;
    public String course_id;

    public String name;
    public String watch_course_quiz;
    public String is_quizLocked;
    public List<MainQuestion> main_questions;
    public String total_count;
    public String question_ids;
}
