/*
 * Pairs a quiz time string with its is_quiz_correct flag string.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class QuizDotArray  implements Serializable {
    public String quiz_time;
    public String is_quiz_correct;
}
