/*
 * Video detail payload: identity, duration, summary, URL, thumbnail and points as strings, with a
 * quiz_dot_array list of QuizDotArray entries and a main_quiz list of MainQuiz. total_quiz and
 * quiz_cleared are text and need parsing before numeric use.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class MainData  implements Serializable {
    public String id;
    public String videoduration;
    public String video_summary;
    public String videoname;
    public String course_id;
    public String module_id;
    public String video_thumbnail;
    public String video_url;
    public String with_quiz;
    public String points;
    public List<QuizDotArray> quiz_dot_array;
    public String unique_key;


    public String total_quiz;
    public String quiz_cleared;
    public List<MainQuiz> main_quiz;
}
