/*
 * Dashboard totals for courses, points, badges and achievements, each held as text.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class TopLevelValues implements Serializable  {
    public String total_course_count;
    public String points;
    public String badges;
    public String achievements;
}
