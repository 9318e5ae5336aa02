package RenleRen;

/**
 * - (negate), ! (not) and ~ (bitwise not) applied to one operand. Text that is no number gives
 * ERROR_TOKEN.
 */
class UnaryOperatorNode extends Expression {

	private int operator;
	private Expression operand;

	public UnaryOperatorNode(int operator, Expression operand, int mode)
	{
		super(mode);
		this.operator = operator;
		this.operand = operand;
	}

	public int getErrorIndex()
	{
		// Errors are reported at the operand's position.
		return operand.getErrorIndex();
	}

	protected Object computeValue(String[] parameters) throws ExpressionException
	{
		Object value = BinaryOperatorNode.toOperand(operand.computeValue(parameters));
		if (!isNumeric(value)) {
			return ERROR_TOKEN;
		}
		double d = toNumber(value);
		switch (operator) {
		case NEGATE:
			return Double.valueOf(-d);
		case NOT:
			// Gives 1 only for zero. Every other value, NaN included, gives 0.
			return Double.valueOf(d == 0 ? 1 : 0);
		default:
			// Every operator other than NEGATE and NOT lands here. The cast to long drops the
			// fraction, so ~2.7 gives -3.
			return Double.valueOf(~(long) d);
		}
	}
}
