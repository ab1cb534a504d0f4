package activa.diort.com.suristream.Models;

/**
 * Answer of content/getUrl: the stream address of a content.
 */
public class urlResult {
    public String url;
}
