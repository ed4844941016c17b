/*
 * One cell of a course outline: a module id and celltag beside chapter, module and course quiz,
 * module, chapter and video objects. Each of these types is Serializable, and any of them stays
 * null if unassigned.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class MainCourse implements Serializable {
    public String module_id;
    public String celltag;
    public ChapterQuiz chapter_quiz;
    public CourseQuiz course_quiz;
    public ModuleQuiz module_quiz;
    public Modules module;
    public Chapters chapter;
    public RandomVideoItem video;


}
