/*
 * Turns an argument array into a CommandLine holding the options it names. Every option in the set
 * is reset first, then tokens are read left to right: a dash-prefixed token must be a known
 * option, and an option taking an argument consumes the following token as its value. Tokens
 * without a leading dash are skipped and not recorded.
 */
package RenleRen;

import java.util.Iterator;

class CommandLineParser 
{
	private CommandLine cmd;
	private Options options;
	
	public CommandLine parse(Options options, String[] arguments) throws DataException 
	{
		for (Iterator it =  options.getOptions().iterator(); it.hasNext();)
		{
			Option opt = (Option) it.next();
			opt.reset();
		}

		this.options = options;
		cmd = new CommandLine();

		// A null array is treated as empty, so the result is an empty CommandLine.
		if (arguments == null)
			arguments = new String[0];
		
		for (int i = 0; i < arguments.length; i++)
		{
			String token = arguments[i];
			if (token.startsWith("--") || token.startsWith("-")) 
			{
				if (!options.hasOption(token))
					throw new DataException("CommandLineParser", StringUtils.format(Messages.UNRECOGNIZED_OPTION, new String[] { token })); 

				Option opt = this.options.getOption(token);
				if (opt.hasArg()) 
				{
					String n = (i < arguments.length - 1) ? arguments[i + 1] : null;
					// The next token counts as a value unless it starts with a dash and names a
					// known option; with no option "-5" defined, "-n -5" gives -n the value "-5".
					boolean isArg = n != null && (!n.startsWith("--") && !n.startsWith("-") || !options.hasOption(n));
					if (isArg)
					{
						opt.addValue(OptionUtil.stripQuotes(n));
						// Skips the token just consumed so it is not read as an option.
						i++;
					}
					else if (!opt.hasOptionalArg())
						throw new DataException("CommandLineParser", StringUtils 
								.format(Messages.MISSING_ARGUMENT, new String[] { token })); 
	
				}

				cmd.addOption(opt);
			}
		}

		return cmd;
	}
}
