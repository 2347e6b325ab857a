// Stand-in for an ads-SDK internal type: a source of a fixed string, also readable typed via b().
package com.google.android.gms.internal.ads;

public final class ej1 implements fx3 {
    private final String value;

    public ej1(String value) {
        this.value = value;
    }

    public String b() {
        return value;
    }

    @Override
    public Object a() {
        return b();
    }
}
