package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ExpressionTest {

    static String eval(String s, int mode) throws Exception {
        return Expression.parse(s, mode).evaluate(null);
    }

    @Test
    void parsesEvaluatesAndPassesItsSelfTests() throws Exception {
        assertEquals("9", Expression.parse("(1 + 2) * 3").evaluate(null));
        ExpressionException e = assertThrows(ExpressionException.class, () -> Expression.parse("1 + @"));
        // Positions are zero-based offsets of the bad token. A missing operand is reported at the
        // end of the text, 3.
        assertEquals(4, e.getPosition());
        assertEquals("Unknown token: @.", e.getMessage());
        e = assertThrows(ExpressionException.class, () -> Expression.parse("1 +"));
        assertEquals(3, e.getPosition());
        assertEquals("Missing operands for +.", e.getMessage());

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The self tests print one line each. Their output is captured, and System.out is restored
        // even if they throw.
        System.setOut(new PrintStream(buf, true));
        try {
            Expression.runSelfTests(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString().trim().split("\\R");
        // Each of the 29 self tests prints one "Passed..." line.
        assertEquals(29, lines.length);
        for (String line : lines) {
            assertEquals("Passed...", line);
        }
    }

    @Test
    void precedenceAndUnaryMinus() throws Exception {
        // ** binds tighter than *: 4**2 = 16, 3*16 = 48 and 2 + 48 = 50.
        assertEquals("50", eval("2+3*4**2", 0));
        assertEquals("-6", eval("2*(-3)", 0));
        assertEquals("3", eval("(1)-(-2)", 0));
        // The Java literal is a single backslash, integer division, so 7 \ 2 = 3.
        assertEquals("3", eval("7\\2", 0));
    }

    @Test
    void stringModeAndErrorToken() throws Exception {
        // String mode makes + join quoted operands, while numeric mode adds them. * still
        // multiplies numeric strings.
        assertEquals("12", eval("'1' + '2'", Expression.MODE_STRING));
        assertEquals("3", eval("'1' + '2'", Expression.MODE_NUMERIC));
        assertEquals("6", eval("'3' * '2'", Expression.MODE_STRING));
        assertEquals("false", eval("'abc' =~ 'A*'", Expression.MODE_STRING));
        assertEquals("false", eval("'a' == ''", Expression.MODE_STRING));
        ExpressionException e = assertThrows(ExpressionException.class, () -> eval("1 + 'abc'", 0));
        // Position 4 is the start of 'abc', the operand + can't use in mode 0.
        assertEquals(4, e.getPosition());
        e = assertThrows(ExpressionException.class, () -> eval("'x' * 2", Expression.MODE_STRING));
        // Position 0 is 'x', the operand * can't multiply.
        assertEquals(0, e.getPosition());
    }
}
