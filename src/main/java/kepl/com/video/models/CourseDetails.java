/*
 * Envelope of response and message around one CourseData payload.
 */
package kepl.com.video.models;

public class CourseDetails {
    public String response;
    public String message;
    public CourseData data;
}
