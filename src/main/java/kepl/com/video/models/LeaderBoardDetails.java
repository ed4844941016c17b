/*
 * Pairs the current user's SelfDetails with the list of CompanyBoard rows.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class LeaderBoardDetails implements Serializable {
    public SelfDetails self_details;
    public List<CompanyBoard> company_board;

}
