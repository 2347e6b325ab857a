package com.google.android.gms.internal.ads;

public final class ll1 implements rw3 {
  /**
   * Each of these sources is asked for a value on every a() call.
   */
  public ll1(
      fx3 mqSource,
      fx3 apSource,
      fx3 kSource,
      fx3 gkSource
  ) {
    this.a = mqSource;
    this.b = apSource;
    this.c = kSource;
    this.d = gkSource;
  }

  @Override
  public final Object a() {
    fx3 mqSource = this.a;
    fx3 apSource = this.b;
    fx3 kSource = this.c;
    fx3 gkSource = this.d;
    // A new kl1 is built on each call. apSource must be an ej1 and gkSource a dj1, or these casts
    // throw.
    return new kl1(
        (mq1) mqSource.a(),
        ((ej1) apSource).b(),
        (k01) kSource.a(),
        ((dj1) gkSource).a()
    );
  }

  private final fx3 a;
  private final fx3 b;
  private final fx3 c;
  private final fx3 d;
}
