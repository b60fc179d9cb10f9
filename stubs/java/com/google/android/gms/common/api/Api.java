package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Api (see GoogleApiClient). */
public final class Api {
}
