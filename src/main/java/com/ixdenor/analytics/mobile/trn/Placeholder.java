/*
 * Declares an empty final public class with no members.
 */
package com.ixdenor.analytics.mobile.trn;

public final class Placeholder {
}
