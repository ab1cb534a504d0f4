package activa.diort.com.suristream.Models;

import java.util.List;

/**
 * Answer of user/getProfile: the profile's picture and the pictures it may choose from.
 */
public class profileResults {
    public String PicPath;
    public List<String> pics;
}
