package activa.diort.com.suristream.Models;

/**
 * Request body of the content and profile calls: who asks, in which language, for which profile.
 */
public class SearchModel {
    public String user;
    public int language;
    public int profile;
    /** The picture chosen for the profile (user/update_pic). */
    public String pic;
}
