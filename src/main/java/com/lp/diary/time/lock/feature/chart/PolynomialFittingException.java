/*
 * Checked exception for polynomial fitting failures, with constructors for no details, a message,
 * and a message with a cause.
 */
package com.lp.diary.time.lock.feature.chart;

public final class PolynomialFittingException extends Exception {
    public PolynomialFittingException() {
        super();
    }

    public PolynomialFittingException(String message) {
        super(message);
    }

    public PolynomialFittingException(String message, Throwable cause) {
        super(message, cause);
    }


}
