package RenleRen;

/** The command line of the driver's program: its options, and the daemon it runs otherwise. */
public class CommandLineRunner {
	public static final String NODE_ID_OPTION = "nodeid";
	public static final String VERSION_OPTION = "version";
	public static final String LICENSE_OPTION = "license";
	public static final String HELP_OPTION = "help";
	public static final String STORAGE_OPTION = "storage";

	/**
	 * Built once and shared by parse and run, so the parser and the usage text always list the
	 * same options.
	 */
	private static Options options = new Options()
			.addOption(new Option(NODE_ID_OPTION, null, null, "Prints the node id of this machine."))
			.addOption(new Option(VERSION_OPTION, null, null, "Prints the version."))
			.addOption(new Option(LICENSE_OPTION, null, null, "Installs a license; the answers are read from standard input."))
			.addOption(new Option("h", HELP_OPTION, null, "Prints this usage."))
			.addOption(new Option(STORAGE_OPTION, null, "xml", "The storage settings, as XML, that the daemon starts with."));

	public static CommandLine parse(String[] args) throws DataException {
		return new CommandLineParser().parse(options, args);
	}

	public static void run(DaemonBase daemon, CommandLine cmdLine, String title) throws Exception {
		// Help wins over every other option: the usage is printed and the daemon is not started.
		if (cmdLine.hasOption(HELP_OPTION)) {
			new HelpPrinter().printHelp(title, options);
			return;
		}
		daemon.start(cmdLine.getOptionValue(STORAGE_OPTION));
	}
}
