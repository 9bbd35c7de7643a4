package me.dwnld.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Navigation helpers.
 */
public class NavigationUtils {

    /**
     * Request codes must fit in the lower 16 bits for startActivityForResult from fragments.
     */
    private static final AtomicInteger sNextRequestCode = new AtomicInteger(1000);

    /**
     * A request code no other caller got, for startActivityForResult.
     */
    public static int getFreshRequestCode() {
        return sNextRequestCode.getAndIncrement() & 0xffff;
    }
}
