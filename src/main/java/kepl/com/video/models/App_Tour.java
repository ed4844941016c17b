/*
 * Envelope pairing response and message strings with one App_Tour_Data payload.
 */
package kepl.com.video.models;

import java.io.Serializable;

public class App_Tour implements Serializable
{
    public String response;
    public String message;
    public App_Tour_Data data;
}
