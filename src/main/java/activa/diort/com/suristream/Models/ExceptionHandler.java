package activa.diort.com.suristream.Models;

import android.content.Context;
import android.util.Log;

/**
 * Uncaught-exception handler of a screen: logs the crash with the screen's name, then hands it on
 * to the handler that was the default before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String screen;
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public ExceptionHandler(Context context) {
        screen = context.getClass().getSimpleName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("ExceptionHandler", screen + " crashed in " + thread.getName(), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
