/*
 * Declares an empty public class with no fields or methods.
 */
package com.cynovan.cnnmoney.utils;

public class ChicletGlideWorker {
}
