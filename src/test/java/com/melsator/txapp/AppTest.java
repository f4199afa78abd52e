package com.melsator.txapp;

/** The base of the tests: robolectric.properties gives each the app's process as ProcessStrictMode describes. */
public abstract class AppTest {
}
