package com.cynovan.cnnmoney.utils.CNNMoneyAdapter;

/**
 * Ordered steps, each with a zero-based value matching its position in the sequence.
 */
public enum SequenceProcess {
    // STEP 1
    FIRST(0),
    // STEP 2
    SECOND(1),
    // STEP 3
    THIRD(2),
    // STEP 4
    FOURTH(3);

    private int value;

    /**
     * Assign Constructor
     */
    SequenceProcess(int value) {
        this.value = value;
    }

    /**
     * Assign Getter
     */
    public int getValue() {
        return value;
    }
}
