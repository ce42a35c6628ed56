/*
 * Declares one callback that receives a latest and an adjusted scroll-completion value.
 */
package com.cynovan.cnnmoney.base.interfaces;

public interface ScrollCompletionLogger {

    void logScrollCompletion(int latestCompletion, int adjustedCompletion);
}
