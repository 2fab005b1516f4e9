/*
 * Groups four fixed int identifiers as public static constants that callers read directly, with no
 * instance.
 */
package com.google.android.material;

public final class R$xml {
  public static final int standalone_badge = 0x7f110000;
  public static final int standalone_badge_gravity_bottom_end = 0x7f110001;
  public static final int standalone_badge_gravity_bottom_start = 0x7f110002;
  public static final int standalone_badge_gravity_top_start = 0x7f110003;

  /**
   * The private constructor blocks instantiation, so the class only serves its constants.
   */
  private R$xml() {}
}
