// Stand-in for an ads-SDK internal type: a source of one value.
package com.google.android.gms.internal.ads;

public interface fx3 {
    Object a();
}
