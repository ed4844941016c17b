/*
 * Wraps a single my_courses list of LibraryDetails entries.
 */
package kepl.com.video.models;

import java.io.Serializable;
import java.util.List;

public class LibraryCourse  implements Serializable{
    public List<LibraryDetails> my_courses;
}
