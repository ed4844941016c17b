/*
 * Progress and summary figures for one course, with completion counts, percentages, points and
 * flags all held as text. main_course lists MainCourse cells, each holding a module, chapter,
 * video or quiz object. module_drop_down lists ModuleDropdown name and value pairs.
 */
package kepl.com.video.models;

import java.util.List;

public class CourseData {
    public String id;

    public String chapter_completed;
    public String chapter_percentage;
    public String course_completed;
    public String course_percentage;
    public String course_summary;
    public String fullname;
    public String is_sequential;
    public String modules_completed;
    public String modules_percentage;
    public String participants;
    public String points_earned;
    public String points_earned_total;
    public String points_percentage;
    public String shortname;
    public String show_quiz;
    public String Sections;
    public String show_course_quiz;

    public String show_conference;

public List<MainCourse> main_course;
public List<ModuleDropdown> module_drop_down;

}
