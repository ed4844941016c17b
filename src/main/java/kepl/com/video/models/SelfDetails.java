/*
 * The current user's leaderboard figures; it mirrors CompanyBoard's counts but names its fields
 * point and my_rank where that class has points and rank.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class SelfDetails  implements Serializable{
    public String id;
    public String profileImage;
    public String fullname;
    public String points_earned;
    public String course_completed;
    public String quiz_completed;
    public String badges_earned;

    public String course_count;
    public String point;
    public String my_rank;
}
