/*
 * Holds a single profileImage string.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class Profilepic implements Serializable {
    public String profileImage;
}
