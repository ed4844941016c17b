/*
 * One country with id, name, code and an image path, all held as strings.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class CountryData  implements Serializable{
    public String id;
    public String image_path;
    public String name;
    public String code;
}
