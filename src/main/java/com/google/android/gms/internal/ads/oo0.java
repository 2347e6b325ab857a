package com.google.android.gms.internal.ads;

import android.net.Uri;

import java.io.IOException;

final class oo0 implements jo {
  private final jo a;
  private final long b;
  private final jo c;
  private Uri e;
  private long d;

  oo0(jo firstSource, int splitPosition, jo secondSource) {
    this.a = firstSource;
    this.b = splitPosition;
    this.c = secondSource;
  }

  @Override
  public final int a(byte[] buffer, int offset, int maxReadLength) {
    int readFromFirst = 0;
    // Reads come from the first source until d reaches b. Whatever buffer space remains is then
    // filled from the second source.
    if (this.d < b) {
      long remainingInFirst = b - d;
      readFromFirst = a.a(buffer, offset,
          (int) Math.min(maxReadLength, remainingInFirst));
      // d tracks the absolute position across both sources.
      d += readFromFirst;
    }
    if (this.d >= b) {
      int readFromSecond = c.a(buffer,
          offset + readFromFirst, maxReadLength - readFromFirst);
      d += readFromSecond;
      readFromFirst += readFromSecond;
    }
    return readFromFirst;
  }

  @Override
  public final Uri b() {
    return this.e;
  }

  @Override
  public final long d(lo dataSpec) {
    this.e = dataSpec.a;
    lo firstSpec = null;
    // With b = 100, dataSpec.c = 80 and dataSpec.d = 50, the first part opens at 80 with length
    // 20. The second opens at 100 with length 30, and 50 is returned.
    if (dataSpec.c < b) {
      long firstLength = dataSpec.d;
      firstLength = firstLength == -1 ? (b - dataSpec.c)
          : (Math.min(dataSpec.d, b - dataSpec.c));
      firstSpec = new lo(dataSpec.a, null, dataSpec.c, dataSpec.c,
          firstLength, null, 0);
    }
    lo secondSpec = null;
    // A dataSpec.d of -1 leaves the length open, so the second source is always opened too.
    if (dataSpec.d == -1 || dataSpec.c + dataSpec.d > b) {
      long secondPosition = Math.max(b, dataSpec.c);
      long secondLength = dataSpec.d != -1
          ? (Math.min(dataSpec.d, (dataSpec.c + dataSpec.d) - b)) : -1;
      secondSpec = new lo(dataSpec.a, null, secondPosition, secondPosition,
          secondLength, null, 0);
    }
    long firstSourceLength = firstSpec != null ? a.d(firstSpec) : 0;
    long secondSourceLength = secondSpec != null ? c.d(secondSpec) : 0;
    // Reading restarts from the requested start position.
    this.d = dataSpec.c;
    // An unknown length from the second source makes the whole length unknown.
    if (secondSourceLength == -1) {
      return -1;
    }
    return firstSourceLength + secondSourceLength;
  }

  @Override
  public final void e() throws IOException {
    a.e();
    c.e();
  }
}
