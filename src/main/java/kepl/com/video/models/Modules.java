/*
 * Module name, number and lock flag, each held as a String.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Modules implements Serializable {
    public String module_name;
    public String module_no;
    public String is_locked;

}
