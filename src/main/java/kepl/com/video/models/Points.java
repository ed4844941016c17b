/*
 * One points line, pairing an action name with its points text.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Points  implements Serializable{
    public String action_name;
    public String points;
}
