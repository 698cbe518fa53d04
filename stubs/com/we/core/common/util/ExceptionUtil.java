/* Stand-in for the maker's com.we.core framework, which no registry serves: only what this project calls. */
package com.we.core.common.util;

import java.util.Arrays;

/** Builds the unchecked exceptions that callers throw: business errors and parameter errors. */
public class ExceptionUtil {

    public static class BusinessException extends RuntimeException {
        public BusinessException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class ParameterException extends RuntimeException {
        public ParameterException(String message) {
            super(message);
        }
    }

    public static BusinessException bEx(String message) {
        return new BusinessException(message, null);
    }

    public static BusinessException bEx(String message, Object[] args) {
        return new BusinessException(message + Arrays.toString(args), null);
    }

    public static BusinessException bEx(String message, Throwable cause) {
        return new BusinessException(message, cause);
    }

    public static ParameterException pEx(String message) {
        return new ParameterException(message);
    }

    /** Throws a parameter error with the given text when the value is empty. */
    public static void checkEmpty(Object value, String message) {
        if (Util.isEmpty(value)) {
            throw pEx(message);
        }
    }
}
