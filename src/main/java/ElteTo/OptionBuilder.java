package ElteTo;

import org.apache.commons.cli.Option;

/**
 * This class is responsible for creating {@link Option}s. All settings are
 * reset after each build.
 */
public class OptionBuilder {
	private String longOpt;

	private String description;

	private String argName;

	private boolean required;

	/**
	 * -1 means no argument count was set.
	 */
	private int argCount = -1;

	private boolean optionalArg;

	/**
	 * Called after every build, even a failed one, so no setting carries over to the next option.
	 */
	private void reset() {
		description = null;
		argName = "arg";
		longOpt = null;
		required = false;
		argCount = -1;
		optionalArg = false;
	}

	/**
	 * Sets the long name of the Option.
	 * 
	 * @param newLongOpt
	 *            the long name of the Option
	 * 
	 * @return the builder instance
	 */
	public OptionBuilder setLongOpt(final String newLongOpt) {
		this.longOpt = newLongOpt;
		return this;
	}

	/**
	 * the Option will require an argument.
	 * 
	 * @return the builder instance
	 */
	public OptionBuilder withArg() {
		argCount = 1;
		return this;
	}

	/**
	 * The next Option created will have the specified argument value name.
	 * 
	 * @param newArgName
	 *            the argument value name
	 * 
	 * @return the builder instance
	 */
	public OptionBuilder setArgName(final String newArgName) {
		this.argName = newArgName;
		return this;
	}

	/**
	 * The next Option created will take one optional argument.
	 * 
	 * @return the builder instance
	 */
	public OptionBuilder withOptionalArg() {
		// An optional argument still counts as one argument; optionalArg marks that it may be
		// absent.
		this.argCount = 1;
		this.optionalArg = true;
		return this;
	}

	/**
	 * The next Option created will have the specified description
	 * 
	 * @param newDescription
	 *            a description of the Option's purpose
	 * 
	 * @return the builder instance
	 */
	public OptionBuilder setDescription(final String newDescription) {
		this.description = newDescription;
		return this;
	}

	/**
	 * Create an Option using the current settings and with the specified
	 * <code>longOpt</code>.
	 * 
	 * @return the Option instance
	 * 
	 * @throws SqlException
	 *             if an long opt is not specified.
	 */
	public Option build() throws SqlException {
		// This path has no short name, so a long name is required.
		if (this.longOpt == null) {
			throw new SqlException("OptionBuilder",
					OptionMessages.LONG_NAME_MISSING);
		}
		return this.buildOption(null);
	}

	/**
	 * Create an Option using the current settings
	 * 
	 * @param shortOpt
	 *            the Option short char
	 * 
	 * @return the Option instance
	 * 
	 * @throws SqlException
	 *             if an Option does not have a valid name.
	 */
	public Option buildOption(final String shortOpt) throws SqlException {
		Option newOption = null;

		// an Option needs a shortOpt or a longOpt.
		if (PlatformInfo.isEmpty(shortOpt)
				&& PlatformInfo.isEmpty(this.longOpt)) {
			throw new SqlException("OptionBuilder",
					OptionMessages.NAME_MISSING);
		}

		try {
			// create the Option
			newOption = new Option(shortOpt, this.description);

			// set the Option's longOpt
			newOption.setLongOpt(this.longOpt);

			// set the required property
			newOption.setRequired(this.required);

			// set optional args property
			newOption.setOptionalArg(this.optionalArg);

			// set the number of arguments
			newOption.setArgs(this.argCount);

			// setup the argument name
			newOption.setArgName(this.argName);
		} finally {
			// reset the OptionBuilder properties
			this.reset();
		}

		// return the Option instance
		return newOption;
	}
}
