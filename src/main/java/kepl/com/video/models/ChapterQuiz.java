/*
 * Quiz attached to one chapter and tied to its module and course by id strings. It carries its
 * questions as a list of MainQuestion objects beside profile, watch and lock flags.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class ChapterQuiz  implements Serializable {
    public List<MainQuestion> main_questions;
    public String quiz_id;
    public String chapter_id;
    public String module_id;
    public String course_id;
    public String name;
    public String profile;
    public String watch_chapter_quiz;
    public String is_quizLocked;
    public String total_count;
}
