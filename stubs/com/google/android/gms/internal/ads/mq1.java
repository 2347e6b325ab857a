// Stand-in for an ads-SDK internal type: an opaque value that an ll1 collects.
package com.google.android.gms.internal.ads;

public final class mq1 {
}
