/*
 * Builds HTML include markup for a comma-separated list of paths, the format chosen
 * case-insensitively. For javascript and css each entry is appended straight after a fixed hosted
 * base and version; an unknown format gives an empty string.
 */
package RenleRen;

public class buildIncludeTags
{
	public static String buildIncludeTags(String include, String format)
	{
		String[] includeEntries=include.split(",");
		String jsAddCode = "";
		String yuiCode = "2.8.0r4";
		int index = -1;
		for (int i = 0; i < includeEntries.length; i++) 
		{
			String val = includeEntries[i];
			if (index < 0) 
			{
				format = format.toLowerCase();
				if (format.equals("javascript"))
					jsAddCode += "<script type='text/javascript' src='http://yui.yahooapis.com/"+yuiCode+val+"'></script>\r\n";
				else if (format.equals("css"))
					jsAddCode += "<link rel='stylesheet' type='text/css' href='http://yui.yahooapis.com/"+yuiCode+val+"'/>\r\n";
				else if (format.equals("clearbody"))
					jsAddCode += "<script>YAHOO.util.Event.onDOMReady(function(){  document.body.className = 'yui-skin-sam';});</script><style type='text/css'>   body {    margin:0;    padding:0;  }  .yui-dt table { width:100%;}</style>";
				else if (format.equals("jquery"))
					jsAddCode += "<script type='text/javascript' src='http://ajax.googleapis.com/ajax/libs/jquery/1.4/jquery.min.js'></script>";
			}
		}
		return jsAddCode;
	}
}
