/*
 * Stand-in for the Facebook Android SDK dialog error type. The stand-in sign-in never raises it.
 */
package com.facebook.android;

/**
 * The SDK's constructor taking a message, an error code and the failing URL is missing here.
 */
public class DialogError extends Throwable {
}
