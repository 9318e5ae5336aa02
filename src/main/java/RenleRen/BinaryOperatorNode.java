package RenleRen;

/**
 * An operator with two operands. Numbers are computed as doubles (bitwise operators and \ on
 * their whole parts); a logical or comparison result is 1 or 0. In string mode, + and the
 * comparisons work on the text when either operand is text that is no number. =~ (a wildcard
 * through StringMatcher) and =# (a regular expression found anywhere in the left operand) always
 * work on the text. Other operators on text that is no number give ERROR_TOKEN.
 */
class BinaryOperatorNode extends Expression {

	private int operator;
	private Expression left;
	private Expression right;
	private int errorIndex;

	/**
	 * The right operand comes before the left one. The error position starts at the left
	 * operand's.
	 */
	public BinaryOperatorNode(int operator, Expression right, Expression left, int mode)
	{
		super(mode);
		this.operator = operator;
		this.right = right;
		this.left = left;
		this.errorIndex = left.getErrorIndex();
	}

	public int getErrorIndex()
	{
		return errorIndex;
	}

	protected Object computeValue(String[] parameters) throws ExpressionException
	{
		// Both operands are always evaluated, so && and || do not short-circuit.
		Object l = left.computeValue(parameters);
		Object r = right.computeValue(parameters);
		if (ERROR_TOKEN.equals(l) || ERROR_TOKEN.equals(r)) {
			// Points at the first operand that failed: the left one when both did.
			errorIndex = ERROR_TOKEN.equals(l) ? left.getErrorIndex() : right.getErrorIndex();
			return ERROR_TOKEN;
		}
		if (operator == MATCH_WILDCARD) {
			return toResult(StringMatcher.matches(toText(l), toText(r)));
		}
		if (operator == MATCH_REGEX) {
			return toResult(new RegexMatcher(toText(r)).newMatcher(toText(l)).hasMatch());
		}
		// String operators not handled in this switch fall through to numeric conversion below.
		if (!isNumeric(l) || !isNumeric(r)) {
			String a = toText(l);
			String b = toText(r);
			switch (operator) {
			case ADD:
				return a + b;
			case LESS:
				// compareTo orders by character code and by case, so "B" < "a".
				return toResult(a.compareTo(b) < 0);
			case LESS_EQUAL:
				return toResult(a.compareTo(b) <= 0);
			case GREATER_EQUAL:
				return toResult(a.compareTo(b) >= 0);
			case GREATER:
				return toResult(a.compareTo(b) > 0);
			case EQUAL:
				return toResult(a.equals(b));
			case NOT_EQUAL:
				return toResult(!a.equals(b));
			}
			// Text such as " 12 " is trimmed and read as 12. Double.valueOf also accepts forms
			// like "NaN" and "Infinity".
			l = toOperand(l);
			r = toOperand(r);
			if (!isNumeric(l) || !isNumeric(r)) {
				// Names the left operand when both are not numbers.
				errorIndex = isNumeric(l) ? right.getErrorIndex() : left.getErrorIndex();
				return ERROR_TOKEN;
			}
		}
		double a = toNumber(l);
		double b = toNumber(r);
		switch (operator) {
		case POWER:
			return Double.valueOf(Math.pow(a, b));
		case MULTIPLY:
			return Double.valueOf(a * b);
		case DIVIDE:
			// Division by zero follows double rules (Infinity or NaN), not ERROR_TOKEN.
			return Double.valueOf(a / b);
		case MODULO:
			// Takes the sign of the left operand: -7 % 3 gives -1.
			return Double.valueOf(a % b);
		case BACKSLASH:
			// Checks the truncated divisor, so 0.5 counts as zero. Example: 7.9 \ 2.1 gives 7 / 2
			// = 3.
			if ((long) b == 0) {
				errorIndex = right.getErrorIndex();
				return ERROR_TOKEN;
			}
			return Double.valueOf((long) a / (long) b);
		case ADD:
			return Double.valueOf(a + b);
		case SUBTRACT:
			return Double.valueOf(a - b);
		case LESS:
			return toResult(a < b);
		case LESS_EQUAL:
			return toResult(a <= b);
		case GREATER_EQUAL:
			return toResult(a >= b);
		case GREATER:
			return toResult(a > b);
		case EQUAL:
			return toResult(a == b);
		case NOT_EQUAL:
			return toResult(a != b);
		case BIT_AND:
			return Double.valueOf((long) a & (long) b);
		case BIT_XOR:
			return Double.valueOf((long) a ^ (long) b);
		case BIT_OR:
			return Double.valueOf((long) a | (long) b);
		case LOGICAL_AND:
			return toResult(a != 0 && b != 0);
		// Any operator not listed above is treated as logical OR.
		default:
			return toResult(a != 0 || b != 0);
		}
	}

	private static Double toResult(boolean b)
	{
		return Double.valueOf(b ? 1 : 0);
	}

	private static String toText(Object o)
	{
		// Numbers become text through StringUtils.formatNumber, so mixed operands compare as
		// formatted numbers.
		return isNumeric(o) ? StringUtils.formatNumber(toNumber(o)) : o.toString();
	}

	/**
	 * Text that reads as a number becomes that number; anything else is returned as it is.
	 */
	static Object toOperand(Object o)
	{
		if (o instanceof String && !ERROR_TOKEN.equals(o)) {
			try {
				return Double.valueOf(((String) o).trim());
			} catch (NumberFormatException e) {
				return o;
			}
		}
		return o;
	}
}
