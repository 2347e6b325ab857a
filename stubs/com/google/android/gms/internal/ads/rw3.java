// Stand-in for an ads-SDK internal type: a factory, usable wherever a value source is.
package com.google.android.gms.internal.ads;

public interface rw3 extends fx3 {
}
