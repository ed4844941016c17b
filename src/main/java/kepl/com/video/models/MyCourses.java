/*
 * One course row in DashboardData.my_courses. Percentages, module counts, days_left and the dates
 * are all Strings, so sorting or arithmetic must parse them and handle null first. No
 * serialVersionUID is declared, so changing the fields changes the computed one and breaks older
 * serialized copies.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class MyCourses implements Serializable {

    public   String id                         ;
    public   String shortname                  ;
    public   String status                     ;
    public   String fullname                   ;
    public   String watch                      ;
    public   String course_percentage          ;
    public   String modules_completed          ;
    public   String total_modules              ;
    public   String enddate                    ;
    public   String show_quiz                  ;
    public   String course_summary             ;
    public   String company_name              ;
    public   String type                       ;
    public   String days_left                  ;
    public   String expirydate                  ;

}
