package com.zalterel.android.model.http;

/**
 * Thrown when the access token was refreshed and the request should be re-issued
 */
public final class TokenRefreshedException extends Exception
{
}
