/*
 * One quiz question with id, text, qtype and total_correct strings, plus its QuestionOptions list.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class MainQuestion implements Serializable {
    public String question_id;
    public String question_name;
    public String total_correct;
    public List<QuestionOptions> question_options;
    public String qtype;
}
