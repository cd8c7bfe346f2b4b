/*
 * Exposes the fully qualified C2D_MESSAGE permission name as a string constant.
 */
package infamous.apps.appsbar;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="infamous.apps.appsbar.permission.C2D_MESSAGE";
    }
}
