/*
 * Unit tests for ads-internal classes, checked only through their results. Src is an in-memory jo
 * whose byte at each position equals that position, so bytes that are read can be compared
 * directly with DATA.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.*;

import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;

public class AdsInternalTest {
    private static final byte[] DATA = new byte[200];

    static {
        for (int i = 0; i < DATA.length; i++) {
            // The cast wraps past 127 (130 becomes -126). This is harmless because the expected
            // bytes are also taken from DATA.
            DATA[i] = (byte) i;
        }
    }

    /** In-memory source (byte i at position i); keeps the lo it was opened with. */
    private static class Src implements jo {
        final byte[] data;
        lo spec;
        int pos;

        Src(byte[] data) {
            this.data = data;
        }

        public int a(byte[] buffer, int offset, int length) {
            // Reads only what remains, so it returns 0 at the end and never -1.
            int n = Math.min(length, data.length - pos);
            System.arraycopy(data, pos, buffer, offset, n);
            pos += n;
            return n;
        }

        public Uri b() {
            return null;
        }

        public long d(lo spec) {
            this.spec = spec;
            // Opening seeks to the spec's position c and returns its length d unchanged, so a
            // length of -1 comes back as -1.
            pos = (int) spec.c;
            return spec.d;
        }

        public void e() {
        }
    }

    private static lo spec(long position, long length) {
        return new lo(null, null, position, position, length, null, 0);
    }

    /** l11 gives "app_open_ad" from its one shared instance. */
    @Test
    public void appOpenFormat() {
        assertEquals("app_open_ad", l11.b().a());
        assertSame(l11.b(), l11.b());
    }

    /** ll1 builds a new kl1 from its four sources on each call. */
    @Test
    public void factoryBuildsNewEachCall() {
        k01 k = new k01();
        ll1 f = new ll1(mq1::new, new ej1("ap"), () -> k, new dj1("gk"));
        kl1 x = (kl1) f.a();
        kl1 y = (kl1) f.a();
        assertNotSame(x, y);
        assertNotNull(x.a);
        assertNotSame(x.a, y.a);
        assertEquals("ap", x.b);
        assertSame(k, x.c);
        assertEquals("gk", x.d);
    }

    /** oo0 opens and reads a span across its split from both sources. */
    @Test
    public void splitSource() {
        Src first = new Src(Arrays.copyOf(DATA, 100));
        Src second = new Src(DATA);
        oo0 s = new oo0(first, 100, second);
        // With the split at 100, the span 80+50 is expected to open the first source for 80..99
        // (20 bytes) and the second source from 100 for 30 bytes.
        assertEquals(50, s.d(spec(80, 50)));
        assertEquals(80, first.spec.c);
        assertEquals(20, first.spec.d);
        assertEquals(100, second.spec.c);
        assertEquals(30, second.spec.d);
        byte[] buf = new byte[50];
        int n = 0;
        // Four reads of at most 15 bytes reach 50 whether or not one stops short at the split:
        // 15+15+15+5 or 15+5+15+15.
        for (int i = 0; i < 4; i++) {
            n += s.a(buf, n, Math.min(15, 50 - n));
        }
        assertEquals(50, n);
        assertArrayEquals(Arrays.copyOfRange(DATA, 80, 130), buf);

        first = new Src(DATA);
        second = new Src(DATA);
        s = new oo0(first, 100, second);
        // The span 120..129 lies wholly past the split, so the first source is expected never to
        // be opened.
        assertEquals(10, s.d(spec(120, 10)));
        assertNull(first.spec);
        assertEquals(120, second.spec.c);
        assertEquals(-1, s.d(spec(80, -1)));
    }
}
