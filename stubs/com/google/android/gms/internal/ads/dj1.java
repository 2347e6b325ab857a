// Stand-in for an ads-SDK internal type: a source of a fixed string, typed.
package com.google.android.gms.internal.ads;

public final class dj1 implements fx3 {
    private final String value;

    public dj1(String value) {
        this.value = value;
    }

    @Override
    public String a() {
        return value;
    }
}
