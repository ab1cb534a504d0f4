package activa.diort.com.suristream.Models;

/**
 * One content item: a row of content/getContenidos (id and Titulo) or the answer of content/Details.
 */
public class UserHomeResultDetail {
    public int id;
    public String Titulo;
    public String titulo_org;
    public String sinopsis;
    public String rating;
    public String year;
    public String duration;
    public String director;
    public String Categoria;
    public String PicPath;
}
