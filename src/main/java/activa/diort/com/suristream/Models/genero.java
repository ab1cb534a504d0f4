package activa.diort.com.suristream.Models;

/**
 * One genre of content/getGeneros.
 */
public class genero {
    public int id;
    public String Genero;
}
