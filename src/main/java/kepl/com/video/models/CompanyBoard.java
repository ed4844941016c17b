/*
 * One row of CompanyBoard in LeaderBoardDetails.company_board. Every field, counts, points and
 * rank included, is a String, so callers must parse values before ordering rows or doing
 * arithmetic.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class CompanyBoard  implements Serializable {
    public String id;
    public String profileImage;
    public String fullname;
    public String login_profile;
    public String points_earned;
    public String course_completed;
    public String quiz_completed;
    public String badges_earned;

    public String course_count;
    public String points;
    public String profile;
    public String rank;
    public String badges;
}
