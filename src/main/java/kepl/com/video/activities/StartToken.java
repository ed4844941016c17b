/*
 * Serializable holder for a response flag, a token code and a message.
 */
package kepl.com.video.activities;

import java.io.Serializable;

public class StartToken implements Serializable{

    public String response;
    public String token_code;
    public String message;
}
