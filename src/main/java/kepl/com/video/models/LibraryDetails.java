/*
 * One library course listing with names, thumbnail, status, price, publish and paid flags, course
 * type, start and end dates, quiz flag and sections. Every value is a String, prices and dates
 * included, so callers must parse them.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class LibraryDetails implements Serializable {

    public String id;
    public String fullname;
    public String shortname;
    public String video_thumbnail;
    public String status;

    public String price;
    public String is_published;
    public String course_type;
    public String Paid;

    public String startdate;
    public String enddate;
    public String show_quiz;
    public String Sections;

    public String profile;
}
