/*
 * Dashboard payload combining TopLevelValues totals with lists of Points, Badges, Achievements and
 * MyCourses; each nested type is Serializable.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class DashboardData implements Serializable {
    public TopLevelValues toplevel_values;
    public List<Points> points;
    public List<Badges> badges;
    public List<Achievements> achievements;
    public List<MyCourses> my_courses;
}
