package net.torveza.vibecooker;

public final class BuildConfig {

    public static final String APPLICATION_ID = "net.torveza.vibecooker";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final int VERSION_CODE = 2;

    public static final String VERSION_NAME = "0.2.0";

    public static final boolean HTTP_LOGGING = false;
}
