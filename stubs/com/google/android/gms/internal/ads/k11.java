// Stand-in for an ads-SDK internal type: holds the one shared l11.
package com.google.android.gms.internal.ads;

public final class k11 {
    private static final l11 INSTANCE = new l11();

    private k11() {
    }

    public static l11 a() {
        return INSTANCE;
    }
}
