/*
 * Stand-in for the Facebook Android SDK error type. The stand-in sign-in never raises it.
 */
package com.facebook.android;

/**
 * The SDK's constructors with message, type and code, and their getters, are missing here.
 */
public class FacebookError extends RuntimeException {
}
