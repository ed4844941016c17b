/*
 * In-video quiz entry with timing fields backto_x_time and timeopen, correctness and move flags,
 * question ids, a MainQuestion list, total count and quiz number; every field except the list is
 * text.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class MainQuiz  implements Serializable {
    public String quiz_id;
    public String backto_x_time;
    public String name;
    public String timeopen;
    public String is_quiz_correct;
    public String allowed_to_move;
    public String question_ids;
public List<MainQuestion> main_questions;
    public String total_count;
    public String quiz_no;
}
