package com.google.android.gms.internal.ads;

import android.net.Uri;

import java.io.IOException;

final class oo0 implements jo {
  private final jo firstSource;
  private final long splitPosition;
  private final jo secondSource;
  private Uri uri;
  private long position;

  oo0(jo firstSource, int splitPosition, jo secondSource) {
    this.firstSource = firstSource;
    this.splitPosition = splitPosition;
    this.secondSource = secondSource;
  }

  @Override
  public final int a(byte[] buffer, int offset, int maxReadLength) {
    int readFromFirst = 0;
    // Reads come from the first source until position reaches splitPosition. Whatever buffer
    // space remains is then filled from the second source.
    if (position < splitPosition) {
      long remainingInFirst = splitPosition - position;
      readFromFirst = firstSource.a(buffer, offset,
          (int) Math.min(maxReadLength, remainingInFirst));
      // position is the absolute position across both sources.
      position += readFromFirst;
    }
    if (position >= splitPosition) {
      int readFromSecond = secondSource.a(buffer,
          offset + readFromFirst, maxReadLength - readFromFirst);
      position += readFromSecond;
      readFromFirst += readFromSecond;
    }
    return readFromFirst;
  }

  @Override
  public final Uri b() {
    return uri;
  }

  @Override
  public final long d(lo dataSpec) {
    uri = dataSpec.a;
    lo firstSpec = null;
    // With splitPosition 100, dataSpec.c = 80 and dataSpec.d = 50, the first part opens at 80
    // with length 20. The second opens at 100 with length 30, and 50 is returned.
    if (dataSpec.c < splitPosition) {
      long firstLength = dataSpec.d == -1 ? (splitPosition - dataSpec.c)
          : (Math.min(dataSpec.d, splitPosition - dataSpec.c));
      firstSpec = new lo(dataSpec.a, null, dataSpec.c, dataSpec.c,
          firstLength, null, 0);
    }
    lo secondSpec = null;
    // A dataSpec.d of -1 leaves the length open, so the second source is always opened too.
    if (dataSpec.d == -1 || dataSpec.c + dataSpec.d > splitPosition) {
      long secondPosition = Math.max(splitPosition, dataSpec.c);
      long secondLength = dataSpec.d != -1
          ? (Math.min(dataSpec.d, (dataSpec.c + dataSpec.d) - splitPosition)) : -1;
      secondSpec = new lo(dataSpec.a, null, secondPosition, secondPosition,
          secondLength, null, 0);
    }
    long firstSourceLength = firstSpec != null ? firstSource.d(firstSpec) : 0;
    long secondSourceLength = secondSpec != null ? secondSource.d(secondSpec) : 0;
    // Reading restarts from the requested start position.
    position = dataSpec.c;
    // An unknown length from the second source makes the whole length unknown.
    if (secondSourceLength == -1) {
      return -1;
    }
    return firstSourceLength + secondSourceLength;
  }

  @Override
  public final void e() throws IOException {
    firstSource.e();
    secondSource.e();
  }
}
