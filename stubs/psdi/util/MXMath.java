/* Stand-in for the platform's arithmetic helper: decimal arithmetic on doubles, without binary rounding noise. */
package psdi.util;

import java.math.BigDecimal;
import java.math.MathContext;

public class MXMath
{
	public static double add(double a, double b)
	{
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double subtract(double a, double b)
	{
		return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double multiply(double a, double b)
	{
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double divide(double a, double b)
	{
		return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), MathContext.DECIMAL64).doubleValue();
	}

	public static int compareTo(double a, double b)
	{
		return BigDecimal.valueOf(a).compareTo(BigDecimal.valueOf(b));
	}
}
