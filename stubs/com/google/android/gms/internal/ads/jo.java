// Stand-in for an ads-SDK internal type: a readable data source (open with d, read with a, close with e).
package com.google.android.gms.internal.ads;

import android.net.Uri;

import java.io.IOException;

public interface jo {
    /** Reads up to length bytes into buffer at offset; returns how many were read. */
    int a(byte[] buffer, int offset, int length);

    /** The uri of the open source, or null. */
    Uri b();

    /** Opens the source for spec; returns the length to read, or -1 when unknown. */
    long d(lo spec);

    void e() throws IOException;
}
