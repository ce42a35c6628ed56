/*
 * One step of a filter chain, handed a ticker string to act on.
 */
package com.cynovan.cnnmoney.utils.CNNMoneyIntercepting;

public interface ChickletFilter {
    void execute(String ticker);
}
