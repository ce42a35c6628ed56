/*
 * Declares an empty package-private generic interface with parameter T.
 */
package com.ixdenor.analytics.mobile.trn;

interface Provider <T> { }
