/*
 * Quiz for one module, linked to module and course ids, with profile, watch and lock flags, a
 * MainQuestion list and a total count string.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class ModuleQuiz implements Serializable {
    public String quiz_id;
    public String module_id;
    public String course_id;
    public String name;
    public String profile;
    public String watch_module_quiz;
    public String is_quizLocked;
    public List<MainQuestion> main_questions;
    public String total_count;
}
