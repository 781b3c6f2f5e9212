/*
 * Static entry point that takes an Android Context and returns without using it or doing any work.
 */
package com.zenbevio.core;

import android.content.Context;

public class Starter
{
    public static void start(final Context context) {}
}
