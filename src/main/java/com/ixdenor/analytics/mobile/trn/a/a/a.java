package com.ixdenor.analytics.mobile.trn.a.a;

import android.support.annotation.Nullable;

/**
 * Intentionally empty; it only references the {@link Nullable} annotation.
 */
public final class a {
    /**
     * Does nothing with its argument, so calling it has no effect whatever is passed, null
     * included.
     */
    public static void a(@Nullable Object unused) {
    }
}
