/*
 * Formatter that returns one of two strings depending on whether the attribute value matches a
 * given value; getFormatterInfo describes its three inputs and evaluate applies them.
 */
package RenleRen;

public class IfMatchesFormatter extends BaseFormatter implements Formatter {

	public String getFormatterInfo() {
		return "<rsb:info"
				+ " title='[rss:attr | ifmatches(value[, ifmatch][, ifnotmatch])]'"
				+ " desc='Returns true (or ifmatch) if the attribute value matches the first parameter, otherwise false (or ifnotmatch).'"
				+ ">"
				+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
				+ "<input name='value'      desc='The value that will be compared with the attribute value.' required='true' />"
				+ "<input name='ifmatch'    desc='The optional value returned if the attribute value matches the parameter value.' default='true'  />"
				+ "<input name='ifnotmatch' desc='The optional value returned if the attribute value does not match the parameter value.' default='false' />"
				+ "<output desc='The result of the match.'/>"
				+ "</rsb:info>";
	}

	@Override
	public String evaluate(String source, String[] parameters)
			throws DataException {
		
		// default parameters
		String ifmatch = "true";
		String ifnotmatch = "false";
		
		// The comparison value is required, so an empty array raises DataException.
		if(parameters.length<1){
			throw new DataException(StringUtils.nameOf(this), "You must set at least one parameter.");
		}
		else{
			// Optional parameters fill ifmatch and ifnotmatch by position, and anything past the
			// third is ignored.
			if(parameters.length > 1){
				ifmatch = parameters[1];
			}
			if(parameters.length > 2){
				ifnotmatch = parameters[2];
			}
		}
		
		// For example, parameters {"abc", "yes"} return "yes" on a match and "false" otherwise.
		return StringMatcher.matches(source, parameters[0]) ? ifmatch : ifnotmatch;
	}
}
