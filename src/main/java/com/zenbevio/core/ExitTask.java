/*
 * A Runnable that ends the whole JVM process with exit status zero when run.
 */
package com.zenbevio.core;

final class ExitTask implements Runnable
{
    @Override
    public void run() {
        System.exit(0);
    }
}
