package activa.diort.com.suristream.Models;

/**
 * Request body of user/login and user/change_pwd.
 */
public class LoginModel {
    public String email;
    public String password;
    public String password_new;
}
