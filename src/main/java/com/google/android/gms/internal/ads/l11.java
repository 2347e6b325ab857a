/*
 * a() always returns the fixed string "app_open_ad"; b() obtains an instance through k11.a().
 */
package com.google.android.gms.internal.ads;

public final class l11 implements rw3 {
  public static l11 b() {
    return k11.a();
  }

  @Override
  public final Object a() {
    return "app_open_ad";
  }
}
