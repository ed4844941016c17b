/*
 * One answer with id, text and correct flag; it has the same first three fields as QuestionOptions
 * but no sub-question arrays.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class question implements Serializable {
    public String correct_answer;
    public String answer_id;
    public String answer;
}
