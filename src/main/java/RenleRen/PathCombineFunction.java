package RenleRen;

// ----------------------------------------------------------------------
/**
 * The PathCombineFunction combines the values of a secondary given path string
 * with the primary path string and returns that value to the calling
 * expressions.
 * 
 * <h3>Usage:</h3>
 * <p>
 * This formatter can be used in to following expressions, where attr is an
 * attribute of the current column, and parameter is any string or attribute
 * value of the current column.
 *
 * <pre>
 * [myrss:attr | pathcombine(parameter)]
 * </pre>
 * 
 */
// ----------------------------------------------------------------------
public class PathCombineFunction extends BaseFormatter implements ValueFormatter
{
    public String getDescription()
    {
        return "<rsb:info "
                + "title='[rss:attr | pathcombine(path)]' "
                + "desc='Combines two path strings.'>"
                + "<ns prefix='Path'           name='http://formatters.example/formatters/path' />"
                + "<input name='path' desc='The path to be combined with the path represented by the attribute value.' required='true'/>"
                + "<output desc='The combined path.' />" + "</rsb:info>";
    }

    @Override
    public String evaluate(String colValue, String[] variables) throws DataException
    {
        String result = "";
        String path = "";
        String file = "";

        if (variables.length < 1)
        {
            throw new DataException(StringUtils.nameOf(this), "You must set one parameter.");
        }

        // this case, colValue is the first part of the path, variables[0]
        // contains the second path.
        path = colValue;
        file = variables[0];

        // A second path starting with "/" is absolute and replaces the first path entirely.
        if (file.startsWith("/"))
        {
            result = file;
        }
        else if (path.startsWith("~"))
        {
            String[] entries;
            result = trimTrailing(path, '/');

            // Append each entry, stepping up one level for "..".
            entries = file.split("/");
            for (int i = 0; i < entries.length; i++)
            {
                // ".." removes the last segment of the result; once no "/" remains, the result
                // stays at the home directory.
                if (entries[i].equals(".."))
                    result = (result.lastIndexOf('/') < 0) ? result : result.substring(0, result.lastIndexOf('/'));
                else
                    result = result + "/" + entries[i];
            }
            
            // Put the trailling '/' back again.
            if (file.endsWith("/") && !result.endsWith("/"))
            {
                result += "/";
            }
        }
        else
        {
            result = StringUtils.combinePath(path, file);
        }
        return result;
    }
    
    /**
     * Removes all trailing occurrences of a character.
     */
    private String trimTrailing(String value, char ch)
    {
    	String result = value;
    	int i = value.length() - 1;
    	// Example: trimTrailing("~/a//", '/') returns "~/a"; an input made only of that character
    	// returns "".
    	while (i >= 0 && value.charAt(i) == ch)
    	{
    		result = result.substring(0, result.length() - 1);
    		i--;
    	}
    	return result;
  
    }
}
