/*
 * One answer option with id, text and correct flag, plus the String arrays sub_questions and
 * possibilties.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class QuestionOptions implements Serializable {
    public String answer_id;
    public String answer;
    public String correct_answer;
    public String[] sub_questions;
    public String[] possibilties;
}
