/*
 * Formats one signed product term as text, such as " - x" for coeff -1 with x, or " + 2.5 * x * y"
 * for coeff 2.5 with both names; a zero coefficient yields an empty string.
 */
package com.alibaba.damo.mindopt;

/**
 * Base class for expressions.
 */
public class MDOExpr {
    /**
     * Used internally to format a single term.
     */
    protected static String termToString(double coeff, String x, String y) {
        StringBuilder sb = new StringBuilder();
        if (coeff != 0.0) {
            double absCoeff = Math.abs(coeff);
            sb.append(coeff >= 0.0 ? " + " : " - ");
            // The magnitude is dropped only when it is exactly 1 and a first name follows it.
            if (absCoeff != 1.0 || x == null || x.isEmpty())
                sb.append(absCoeff);
            if (x != null && !x.isEmpty()) {
                if (absCoeff != 1.0)
                    sb.append(" * ");
                sb.append(x);
            }
            if (y != null && !y.isEmpty())
                sb.append(" * " + y);
        }
        return sb.toString();
    }
}
