// Stand-in for an ads-SDK internal type: what a jo opens (uri, body, positions, length -1 for open
// ended, key, flags).
package com.google.android.gms.internal.ads;

import android.net.Uri;

public final class lo {
    public final Uri a;
    public final byte[] b;
    public final long c;
    public final long e;
    public final long d;
    public final String f;
    public final int g;

    public lo(Uri a, byte[] b, long c, long c2, long d, String f, int flags) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.e = c2;
        this.d = d;
        this.f = f;
        this.g = flags;
    }
}
