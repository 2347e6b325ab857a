// Stand-in for an ads-SDK internal type: the four values an ll1 gathers.
package com.google.android.gms.internal.ads;

public final class kl1 {
    public final mq1 a;
    public final String b;
    public final k01 c;
    public final String d;

    public kl1(mq1 a, String b, k01 c, String d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
