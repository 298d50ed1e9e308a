package monitor.kmv.multinotes;

@SuppressWarnings({"WeakerAccess", "StringEquality"})
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "monitor.kmv.multinotes";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "1.95";
}
