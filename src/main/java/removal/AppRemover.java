package removal;

/**
 * Apps that Home never hands to the uninstaller: removing one of them only drops it from the
 * results.
 */
public final class AppRemover {
    public static final String[] protectedPackages = {"com.renneza.quatavo"};
}
