package com.torvevan.homee.smartphone.application;

import android.app.Application;

/**
 * The app's application class.
 */
public class MyApplication extends Application {
}
