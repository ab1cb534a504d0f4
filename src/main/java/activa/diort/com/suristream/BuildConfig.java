package activa.diort.com.suristream;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "imantel.diort.com.suristream.miratv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "miratv";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "4.0";
  public static final String BASE_URL = "https://api.example:8091/api/";
}
