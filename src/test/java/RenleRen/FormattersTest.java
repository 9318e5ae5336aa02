package RenleRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormattersTest {

    @Test
    void formattersAndIncludeTags() throws Exception {
        IfMatchesFormatter ifMatches = new IfMatchesFormatter();
        // * stands for any run of characters and ? for one. The second and third parameters are
        // the results on a match and on none.
        assertEquals("yes", ifMatches.evaluate("report-2015.txt", new String[] { "report-*.t?t", "yes", "no" }));
        // With only a pattern the result is "true" or "false".
        assertEquals("false", ifMatches.evaluate("report.csv", new String[] { "*.txt" }));
        assertEquals("You must set at least one parameter.",
                assertThrows(DataException.class, () -> ifMatches.evaluate("a", new String[0])).getMessage());

        PathCombineFunction path = new PathCombineFunction();
        assertEquals("/usr/lib", path.evaluate("/usr", new String[] { "lib" }));
        // An absolute second path replaces the first.
        assertEquals("/etc/hosts", path.evaluate("/usr", new String[] { "/etc/hosts" }));
        // ".." goes up one level and a trailing "/" is kept. It goes no higher than "~", so "~/a"
        // and "../../b" give "~/b".
        assertEquals("~/a/c/", path.evaluate("~/a/b/", new String[] { "../c/" }));
        assertEquals("~/b", path.evaluate("~/a", new String[] { "../../b" }));

        // The captcha formatter refuses to format.
        assertEquals("This formatter is not supported currently.",
                assertThrows(DataException.class, () -> new CaptchaFormatter().format("x", new String[0])).getMessage());

        // Each comma-separated path becomes one tag under the same base, each ended by "\r\n".
        assertEquals("<script type='text/javascript' src='http://yui.yahooapis.com/2.8.0r4/a.js'></script>\r\n"
                + "<script type='text/javascript' src='http://yui.yahooapis.com/2.8.0r4/b.js'></script>\r\n",
                buildIncludeTags.buildIncludeTags("/a.js,/b.js", "JavaScript"));
        assertEquals("<link rel='stylesheet' type='text/css' href='http://yui.yahooapis.com/2.8.0r4/c.css'/>\r\n",
                buildIncludeTags.buildIncludeTags("/c.css", "css"));
        assertTrue(buildIncludeTags.buildIncludeTags("x", "clearbody").startsWith("<script>YAHOO.util.Event.onDOMReady"));
        assertTrue(buildIncludeTags.buildIncludeTags("x", "jquery").contains("jquery.min.js"));
        // An unknown type gives an empty string.
        assertEquals("", buildIncludeTags.buildIncludeTags("x", "other"));
    }
}
