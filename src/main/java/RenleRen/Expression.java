/*
 * Turns an infix expression string into a tree of operator and literal nodes, and evaluates that
 * tree to a result string. parse reads tokens from ExpressionTokenizer. Literals go straight onto
 * an operand stack. Operator codes wait on an operator stack until a looser-binding operator, a
 * closing parenthesis or the end of input makes pushOperator fold them into UnaryOperatorNode or
 * BinaryOperatorNode. The single tree left is returned with its root operator code stored in its
 * operator field, and evaluate uses that code to decide whether a numeric result prints as
 * true/false or as a number. Subclasses supply computeValue and getErrorIndex, and mode selects
 * numeric or string handling in both steps.
 */
package RenleRen;

import java.util.Stack;

/**
 * Base type of every node parse builds; the static methods hold the parser, and instances hold the
 * mode and, on the root only, the operator code that evaluate inspects.
 */
public abstract class Expression {

	// The error token
	public static final String ERROR_TOKEN = "#Error!";

	// Operator precedence
	public static final int LEFT_PAREN = 1;
	/**
	 * Both parenthesis codes are below GROUP_10, so parse handles them outside the precedence
	 * loop; LEFT_PAREN (1) also halts every reduce loop, because those loops only fold codes above
	 * it.
	 */
	public static final int RIGHT_PAREN = 2;
	// Unary operators: - ! ~
	public static final int GROUP_10 = 10;
	
	// - (unary)
	public static final int NEGATE = 11;
	public static final int NOT = 12; // the operator is ! (not)
	public static final int BIT_NOT = 13; // the operator is ~ (not)
	
	// **
	public static final int GROUP_20 = 20;
	/**
	 * parse gives ** the precedence (21/10+1)*10 = 30; an incoming ** therefore folds a stacked **
	 * (30 > 21), so 2**3**2 is grouped as (2**3)**2.
	 */
	public static final int POWER = 21;
	
	// * / % \
	public static final int GROUP_30 = 30;
	/**
	 * A code divided by 10 names its group, and parse derives the precedence ((code/10)+1)*10, so
	 * MULTIPLY 31 gets 40 and ADD 41 gets 50; an incoming operator folds every stacked code below
	 * its own precedence, so a smaller number binds tighter.
	 */
	public static final int MULTIPLY = 31;
	public static final int DIVIDE = 32;
	public static final int MODULO = 33;
	public static final int BACKSLASH = 34;

	// + -
	public static final int GROUP_40 = 40;
	public static final int ADD = 41;
	public static final int SUBTRACT = 42; // the operator is - (binary).
	
	// < <= >= > 
	public static final int GROUP_50 = 50;
	public static final int LESS = 51;
	public static final int LESS_EQUAL = 52;
	public static final int GREATER_EQUAL = 53;
	public static final int GREATER = 54;
	
	// == != =~ =#
	public static final int GROUP_60 = 60;
	public static final int EQUAL = 61;
	public static final int NOT_EQUAL = 62;
	public static final int MATCH_WILDCARD = 63;
	public static final int MATCH_REGEX = 64;

	// &
	public static final int GROUP_70 = 70;
	public static final int BIT_AND = 71;
	
	// ^
	public static final int GROUP_80 = 80;
	public static final int BIT_XOR = 81;
	
	// |
	public static final int GROUP_90 = 90;
	public static final int BIT_OR = 91;
	
	// &&
	public static final int GROUP_100 = 100;
	public static final int LOGICAL_AND = 101;
	
	// ||
	public static final int GROUP_110 = 110;
	public static final int LOGICAL_OR = 111;
		
	public static final int GROUP_120 = 120;
	
	// The bottom marker of the operator stack
	public static final int DEFAULT_PRECEDENCE = 100000;

	/**
	 * isStringMode tests the MODE_STRING bit, so MODE_NUMERIC (0) means the bit is clear.
	 */
	public static final int MODE_NUMERIC = 0;
	public static final int MODE_STRING = 1;
	/**
	 * Stays -1 on every node except the tree parse returns, which gets the code of the operator
	 * folded last; for a lone literal it stays -1.
	 */
	int operator = -1;

	/**
	 * parse passes its mode to every node it creates.
	 */
	protected int mode = MODE_NUMERIC;

	protected Expression(int mode)
	{
		this.mode = mode;
	}

	/** 
	 * Parse the string, and create a Expression instance.
	 * 
	 * @param expressionString
	 * @return a Expression instance, or null if expressionString is null or empty.
	 */
	public static final Expression parse(String expressionString) throws ExpressionException {

		// Same as the two-argument form with MODE_NUMERIC.
		return parse(expressionString,MODE_NUMERIC);
		
	}
	
	public static final Expression parse(String expressionString,int mode) throws ExpressionException {

		// A null or empty string returns null rather than throwing.
		if(StringUtils.isNullOrEmpty(expressionString))
		{
			return null;
		}

		// The root operator of the string tree
		int rootOperator = -1;

		// The stack of operands
		Stack operands = new Stack();

		// The operator stack
		Stack operators = new Stack();
		// Sentinel at the bottom: every computed precedence is at most 120, so the reduce loop
		// never folds it, and the final drain stops when it pops it.
		operators.push(Integer.valueOf(DEFAULT_PRECEDENCE));

		// The tokenizer
		ExpressionTokenizer tokenizer = new ExpressionTokenizer(expressionString, mode);

		// Initialize preOperator to the lowest operator
		int preOperator = DEFAULT_PRECEDENCE;

		String token;
		int tokenType;
		// Starting at -1 with preOperator at DEFAULT_PRECEDENCE makes a leading "-" a negation.
		int lastTokenType = -1;

		try {

			// Parse the expression
			for (; (!StringUtils.isNullOrEmpty((token = tokenizer.nextToken()))); 
			lastTokenType=tokenizer.getTokenType()) {
				// Token types used here: 1 operator, 2 string literal, 3 number literal; the
				// for-update copies the type into lastTokenType after each body.
				tokenType = tokenizer.getTokenType();
				switch (tokenType) {
				case 1: {
					
					// Find the operator index
					int curOperator = toOperatorCode(token, lastTokenType, preOperator);
					// preOperator is kept across literal tokens; only toOperatorCode reads it, to
					// tell whether the last operator was ")".
					preOperator = curOperator;

					// Is operator
					if (curOperator > GROUP_10) {
						// Determine the operator precedence									
						int newOperatorPre = ((curOperator / 10) + 1) * 10;
						// Unary codes 11 to 13 would compute 20; remapping to 10 puts them below
						// every stacked code (at least 11), so they never fold anything on
						// arrival, and "!!x" stacks both and folds them right to left.
						if(newOperatorPre==GROUP_20){
							newOperatorPre = GROUP_10; 
						}
						int lastOperator;

						// Folds each stacked code below the new precedence into a node; e.g. in
						// "2*3+1" the "+" (precedence 50) pops MULTIPLY 31 and builds 2*3 first.
						// The loop ends with one code popped that was not folded.
						while (newOperatorPre > (lastOperator = popIndex(operators)) && lastOperator > LEFT_PAREN) {
							pushOperator(operands, lastOperator,mode);
						}

						// Puts back the code that ended the loop (a tighter or equal code, "(" or
						// the sentinel) before stacking the new operator.
						operators.push(Integer.valueOf(lastOperator));
						operators.push(Integer.valueOf(curOperator));
						break;
					}
					
					// Is parenthesis
					if (curOperator == LEFT_PAREN) {
						// "(" is stacked as 1 and no loop folds it, so it fences off the operators
						// inside it.
						operators.push(Integer.valueOf(curOperator));
					} else if (curOperator == RIGHT_PAREN) {
						// Trim the expression ()
						int lastOperator;
						// Folds everything down to the matching "(", which this loop pops and
						// drops; for "(1<2)" rootOperator ends as LESS, since nothing else is
						// folded later.
						while ((lastOperator = popIndex(operators)) > LEFT_PAREN) {
							rootOperator = lastOperator;
							pushOperator(operands, lastOperator,mode);
						}
					}
				}
				break;
				case 2:
				{
					// Literal nodes keep the tokenizer position, presumably for error reporting.
					operands.push(new StringLiteralNode(tokenizer.getPosition(),token,mode));
				}
				break;
				case 3:
				{
					operands.push(new NumberLiteralNode(tokenizer.getPosition(),token,mode));
				}
				break;
				
				default:
					// Any token type other than 1, 2 or 3 is rejected.
					throw new ExpressionException(tokenizer.getPosition(),
							"Unknown token: " + token + ".");
				}

			}

			// Pop and push operators
			while ((preOperator = popIndex(operators)) < DEFAULT_PRECEDENCE) 
			{
				// The drain folds remaining operators from the top down; the last one folded binds
				// loosest and becomes the root, e.g. LESS in "1+2<3".
				rootOperator = preOperator;
				pushOperator(operands, preOperator,mode);
			}
		} catch (ExpressionException e) {
			// Errors raised with position -1 by toOperatorCode or pushOperator get the current
			// tokenizer position here.
			if (e.getPosition() == -1) {
				e.setPosition(tokenizer.getPosition());
			}
			throw e;
		} catch (Exception e) {
			// Any other exception, such as one from a stack pop or cast, is rethrown as an
			// ExpressionException at the current position.
			throw new ExpressionException(tokenizer.getPosition(), ErrorUtils.messageOf(e));
		}

		// Check
		if (operands.size() != 1) {
			// Exactly one tree must remain; "1 2" leaves two operands and fails here.
			throw new ExpressionException(-1, "Invalid expression");
		}

		Expression expression;

		expression = (Expression)operands.pop();
		expression.operator = rootOperator;

		return expression;

	}

	/**
	 * Computes the tree's value, then formats it: text in string mode, "true"/"false" under a
	 * comparison or logical root, otherwise a formatted number.
	 */
	public String evaluate(String[] parameters) throws ExpressionException {
		
		Object result = this.computeValue(parameters);
		// computeValue signals failure with ERROR_TOKEN, which becomes an exception carrying
		// getErrorIndex.
		if(result.equals(ERROR_TOKEN))
		{
			throw new ExpressionException(getErrorIndex(),"Unable to evaluate the expr. index: " + getErrorIndex() + ".");
		}
		
		// Numeric results skip this branch even in string mode, so "\"a\"=='b'" still reaches the
		// boolean check below.
		if(isStringMode()&&!isNumeric(result))
		{
			return result.toString();
		}
		else
		{
			double dVal = Expression.toNumber(result);
			// Under these root codes a number above 0 prints "true", and 0, negatives or NaN print
			// "false"; e.g. "1>=2 || 3!=4 && 5<=5" has root LOGICAL_OR and gives "true", while
			// "-15*2+3*(1+2)" has root ADD and prints "-21".
			if(isNumeric(result) && (this.operator==LESS || this.operator==LESS_EQUAL || this.operator==GREATER_EQUAL || this.operator==GREATER || 
					this.operator==EQUAL || this.operator==NOT_EQUAL || this.operator==LOGICAL_AND || this.operator ==LOGICAL_OR || this.operator==NOT || this.operator == MATCH_WILDCARD || this.operator==MATCH_REGEX) )
			{
				if(dVal>0)
				{
					return "true";
				}
				else
				{
					return "false";
				}
			}
			else
			{
				return StringUtils.formatNumber(dVal);
			}
		}
	}
	
	/**
	 * Position reported in evaluate's exception when computeValue returns ERROR_TOKEN.
	 */
	abstract public int getErrorIndex();

	/**
	 * Compute the value.
	 * 
	 * @param parameters
	 * @return The result, maybe ERROR_TOKEN.
	 */
	abstract protected Object computeValue(String[] parameters)
	throws ExpressionException;
	
	protected boolean isStringMode()
	{
		// Bit test, so any mode value with bit 1 set counts as string mode.
		return (mode & MODE_STRING)==MODE_STRING;
	}

	/**
	 * Pop a operator index from stack.
	 * 
	 * @param operatorStack
	 * @return The operator index.
	 */
	private static int popIndex(Stack operatorStack) {
		// The operator stack holds only Integer codes, so this cast holds for every entry.
		return ((Integer) operatorStack.pop()).intValue();
	}

	
	/**
	 * Find the operator index.
	 * 
	 * @param operator
	 * @param lastType
	 * @param lastOperator
	 * @return The operator index.
	 * @throws ExpressionException
	 */
	private static int toOperatorCode(String operator, int lastType, int lastOperator) throws ExpressionException {
		// Exact string match on the token; an unknown symbol throws with position -1, which parse
		// replaces with the tokenizer position.
		if (operator.equals("(")) {
			return LEFT_PAREN;
		} else if (operator.equals(")")) {
			return RIGHT_PAREN;
		} else if (operator.equals("-")) {
			// "-" is binary after a literal or right after a closing parenthesis.
			// Otherwise, including at the start or after another operator, it is negation. For
			// "-1--1" this gives NEGATE, SUBTRACT, NEGATE, so the result is 0.
			if (lastType == 2 || lastType == 3 || lastOperator == RIGHT_PAREN) {
				return SUBTRACT;
			} else {
				return NEGATE;
			}
		} else if (operator.equals("!")) {
			return NOT;
		} else if (operator.equals("~")) {
			return BIT_NOT;
		} else if (operator.equals("**")) {
			return POWER;
		} else if (operator.equals("*")) {
			return MULTIPLY;
		} else if (operator.equals("/")) {
			return DIVIDE;
		} else if (operator.equals("%")) {
			return MODULO;
		} else if (operator.equals("\\")) {
			return BACKSLASH;
		} else if (operator.equals("+")) {
			return ADD;
		} else if (operator.equals("<")) {
			return LESS;
		} else if (operator.equals("<=")) {
			return LESS_EQUAL;
		} else if (operator.equals(">=")) {
			return GREATER_EQUAL;
		} else if (operator.equals(">")) {
			return GREATER;
		} else if (operator.equals("==")) {
			return EQUAL;
		} else if (operator.equals("!=")) {
			return NOT_EQUAL;
		} else if (operator.equals("=~")) {
			return MATCH_WILDCARD;
		} else if (operator.equals("=#")) {
			return MATCH_REGEX;
		} else if (operator.equals("&")) {
			return BIT_AND;
		} else if (operator.equals("^")) {
			return BIT_XOR;
		} else if (operator.equals("|")) {
			return BIT_OR;
		} else if (operator.equals("&&")) {
			return LOGICAL_AND;
		} else if (operator.equals("||")) {
			return LOGICAL_OR;
		}
		throw new ExpressionException(-1, "Cannot parse "
				+ "operator: " + operator
				+ ".");

	}


	/**
	 * Get the operator symbol from operator index.
	 * 
	 * @param operator
	 *            index
	 * @return operator
	 */
	private static String toOperatorSymbol(int operator) throws ExpressionException {
		// Used to build pushOperator's error messages; SUBTRACT and NEGATE both map back to "-".
		switch (operator) {
		case LEFT_PAREN:
			return "(";
		case RIGHT_PAREN:
			return ")";
		case SUBTRACT:
			return "-";
		case NEGATE:
			return "-";
		case NOT:
			return "!";
		case BIT_NOT:
			return "~";
		case POWER:
			return "**";
		case MULTIPLY:
			return "*";
		case DIVIDE:
			return "/";
		case MODULO:
			return "%";
		case BACKSLASH:
			return "\\";
		case ADD:
			return "+";
		case LESS:
			return "<";
		case LESS_EQUAL:
			return "<=";
		case GREATER_EQUAL:
			return ">=";
		case GREATER:
			return ">";
		case EQUAL:
			return "==";
		case NOT_EQUAL:
			return "!=";
		case MATCH_WILDCARD:
			return "=~";
		case MATCH_REGEX:
			return "=#";
		case BIT_AND:
			return "&";
		case BIT_XOR:
			return "^";
		case BIT_OR:
			return "|";
		case LOGICAL_AND:
			return "&&";
		case LOGICAL_OR:
			return "||";
		default:
			throw new ExpressionException(-1, "Unknown"
					+ " operator index.");
		}
	}


	/**
	 * Push operator to operands.
	 * 
	 * @param operands
	 * @param operator
	 * @param mode
	 */
	private static void pushOperator(Stack operands, int operator, int mode)
	throws ExpressionException {
		// Check if has enough operands
		if (operands.size() < 1) {
			// Every operator needs at least one operand on the stack.
			throw new ExpressionException(-1, "Missing operands for "
					+ toOperatorSymbol(operator) + ".");
		}

		Expression operand;

		// Create node.
		Expression node;

		// Get the operand
		operand = (Expression)operands.pop();

		// Unary ?
		if (operator != NEGATE && operator !=NOT && operator !=BIT_NOT) {
			// Every code except NEGATE, NOT and BIT_NOT is treated as binary and needs a second
			// operand.
			if (operands.size() < 1) {
				throw new ExpressionException(-1, "Missing operands for "
						+ toOperatorSymbol(operator) + ".");
			}
		
			Expression left;

			left = (Expression)operands.pop();
			// The first operand popped is the right-hand one and is passed before the left; for
			// "5-2" the right operand is 2 and the left is 5.
			node = new BinaryOperatorNode(operator, operand, left, mode);
			operands.push(node);
		} 
		else 
		{
			// Unary nodes wrap only the single popped operand.
			node = new UnaryOperatorNode(operator, operand, mode);
			operands.push(node);
		}
	}
	
	protected static boolean isNumeric(Object o)
	{
		// Only Double and Integer count as numeric; any other object, including numeric text, does
		// not.
		return (o instanceof Double) || (o instanceof Integer);
	}	

	protected static double toNumber(Object o)
	{
		if(o instanceof Double)
		{
			return ((Double)o).doubleValue();
		}
		else if(o instanceof Integer)
		{
			return ((Integer)o).doubleValue();
		}
		else
		{
			// Non-numeric values become NaN, which evaluate prints as "false" under a boolean root
			// and otherwise passes to formatNumber.
			return Double.NaN;
		}	
		
	}
	
	/**
	 * Parses and evaluates fixed cases and prints "Passed..." or a "Failed:" line for each; args
	 * is never read.
	 */
	public static void runSelfTests(String[] args)
	{
		checkExpression("12+34+56+78+90", "270");
		checkExpression("-15*2+3*(1+2)", "-21");
		checkExpression("1+((2-3)*4/5%(6+7)-8)*9", "-78.2");
		checkExpression("-1--1", "0");
		checkExpression("1.1+2.2-3.3*4.4/5.5%6.6", "0.6600000000000001");
		checkExpression("~1|2&3^4", "-2");
		checkExpression("true || true && false", "true");
		checkExpression("1>=2 || 3!=4 && 5<=5", "true");
		checkExpression("1+2-3* 4/5 >=6<=7", "true");
		checkExpression("1+2-3* 4/5 >=6<=7>8 <9&&10||11& 12|13**14%15^(16+17)", "true");
		checkExpression("!!!!true+~~~~~2", "-2");
		checkExpression("3**3*2", "54");
		
		checkExpression("\"a 1 2 3 \\\" 4 5 6\" + 123 + 'b'", "a 1 2 3 \" 4 5 6123b", MODE_STRING);
		checkExpression("\"a\"=='b'", "false", MODE_STRING);
		checkExpression("\"a\"!='b'", "true", MODE_STRING);
		checkExpression("\"a b c\">'b'", "false", MODE_STRING);
		checkExpression("\"a b c\">='b'", "false", MODE_STRING);
		checkExpression("\"a b c\"<'b'", "true", MODE_STRING);
		checkExpression("\"a b c\"<='b'", "true", MODE_STRING);
		checkExpression("\"a 1 2 3 \\\" 4 5 6\"=='a 1 2 3 \" 4 5 6'", "true", MODE_STRING);
		checkExpression("\"a 1 2 3 \\\" 4 5 6\"!='a 1 2 3 \" 4 5 6'", "false", MODE_STRING);
		
		checkExpression("\"a b c\"<='b' && \"a\"!='b'", "true", MODE_STRING);
		checkExpression("\"a\"=='b' || \"a b c\"<='b' && \"a\"!='b'", "true", MODE_STRING);
		checkExpression("'a 1\\[2\\]3\\\\4 a' == ('a ' + '1\\[2\\]3\\\\4' + ' a')", "true", MODE_STRING);
		
		checkExpression("'Salesforce Data Provider' =~ '*Salesforce*'", "true", MODE_STRING);
		checkExpression("'Salesforce Data Provider' =~ '*Sales?orce*'", "true", MODE_STRING);
		checkExpression("'Salesforce Data Provider' =~ '*Sales?orce?'", "false", MODE_STRING);
		checkExpression("'Salesforce Data Provider' =# '.?Salesforce.?'", "true", MODE_STRING);
		checkExpression("'Salesforce Data Provider' =# '.+Salesforce.?'", "false", MODE_STRING);
	}
	
	private static void checkExpression(String expression,String expected)
	{
		checkExpression(expression, expected, MODE_NUMERIC);
		
	}
	
	private static void checkExpression(String expression,String expected,int mode)
	{
		try
		{
		 Expression exp = Expression.parse(expression, mode);
		 // Evaluated with null parameters, so these cases use literals only.
		 String result = exp.evaluate(null);	
		 
		 if(result.equals(expected))
		 {
			 
			 System.out.println("Passed...");
			 
		 }
		 else
		 {
			 System.out.println("Failed:" + "[calc:" + expression + ", expected:" + expected + ", result:" + result + "]...");
		 }
		}
		catch(ExpressionException ex)
		{
			// Parse and evaluation errors are printed as failures instead of stopping the run.
			System.out.println("Failed:" + ErrorUtils.messageOf(ex));
		}
	}
	
}
