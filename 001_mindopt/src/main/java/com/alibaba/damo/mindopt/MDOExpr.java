/*
 * Formats one signed term of an expression as text, such as " - 2.5 * x * y", or an empty string
 * when the coefficient is zero.
 */
package com.alibaba.damo.mindopt;

public class MDOExpr {
	protected static String termToString(double coeff, String var1, String var2) {
		StringBuilder buffer = new StringBuilder();
		if (coeff != 0.0) {
			double xCoeff = Math.abs(coeff);
			buffer.append(coeff >= 0.0 ? " + " : " - ");
			// A coefficient of magnitude one is printed only when no first variable follows, so
			// (-1.0, "x", null) gives " - x".
			if (xCoeff != 1.0 || (var1 == null || var1.isEmpty())) {
				buffer.append(xCoeff);
			}
			if (var1 != null && !var1.isEmpty()) {
				if (xCoeff != 1.0)
					buffer.append(" * ");
				buffer.append(var1);
			}
			if (var2 != null && !var2.isEmpty()) {
				buffer.append(" * " + var2);
			}
		}
		return buffer.toString();
	}

}
