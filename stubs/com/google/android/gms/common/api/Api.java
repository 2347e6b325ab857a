// Stand-in for Play services' Api: names an API that a GoogleApiClient is built with. Carries nothing here.
package com.google.android.gms.common.api;

public final class Api<O> {
}
