package wang.imallen.blog.servicemanagerlib;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "example.blog.servicemanagerlib";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final String VERSION_NAME = "";
	public static final int VERSION_CODE = -1;
}
