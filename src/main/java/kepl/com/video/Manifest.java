/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package kepl.com.video;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "kepl.com.video.permission.C2D_MESSAGE";
  }
}
