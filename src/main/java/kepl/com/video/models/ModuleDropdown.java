/*
 * Pairs Modulevalue with Modulename; CourseData.module_drop_down holds a list of these.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class ModuleDropdown implements Serializable {
    public String Modulevalue;
    public String Modulename;

}
