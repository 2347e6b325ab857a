package com.google.android.gms.internal.ads;

/**
 * Each a() call builds a new kl1 from four stored sources: two are read through a(), one is cast
 * to ej1 and read through b(), and one is cast to dj1 and read through a().
 */
public final class ll1 implements rw3 {
  public ll1(
      fx3 mqSource,
      fx3 apSource,
      fx3 kSource,
      fx3 gkSource
  ) {
    this.mqSource = mqSource;
    this.apSource = apSource;
    this.kSource = kSource;
    this.gkSource = gkSource;
  }

  @Override
  public final Object a() {
    return new kl1(
        (mq1) mqSource.a(),
        ((ej1) apSource).b(),
        (k01) kSource.a(),
        ((dj1) gkSource).a()
    );
  }

  private final fx3 mqSource;
  private final fx3 apSource;
  private final fx3 kSource;
  private final fx3 gkSource;
}
