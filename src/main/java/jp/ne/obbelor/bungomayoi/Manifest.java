/*
 * Holds one custom permission name as a constant, inside a nested permission class.
 */
package jp.ne.obbelor.bungomayoi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.garvevio.bungotales.gp.permission.C2D_MESSAGE";
  }
}
