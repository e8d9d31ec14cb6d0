package com.garlatec.snort.convert;

import org.apache.log4j.Logger;

/**
 * A class representing port in snort syntax.
 *
 *
 */
public class Port {

	private static final Logger logger = Logger.getLogger("com.garlatec.snort.sconv.port");

	public boolean negated = false;

	/** the type of this port (cached) */
	private PortKind type = PortKind.INVALID;

	/**
	 * the textual representation of this port to reduce parsing of the real
	 * string
	 */
	protected String value;

	/**
	 * Creates a new port from the snort rule syntax.
	 * 
	 * @param source
	 *            a String object from snort rule defining the port.
	 */
	public Port(String source) {

		// The type is computed once here and cached; later changes to value or negated do not
		// update it.
		type = parseType(source);

		if (logger.isDebugEnabled())
		{
			if (true == this.negated)
				logger.debug("Port: negation of " + value + " of type " + type.toString());
			else
				logger.debug("Port: " + value + " of type " + type.toString());
		}
	}

	/**
	 * Returns the type of this port.
	 */
	public PortKind getType() {
		return type;
	}

	/**
	 * Returns true if this is negated port expression.
	 */
	public boolean isNegated() {
		return negated;
	}

	/**
	 * Sets negated and value as side effects, so the constructor must call it before logging them.
	 * A leading "!" is stripped once only.
	 */
	public PortKind parseType(String _source) {
		String source = _source;

		if (source.startsWith("!")) {
			source = source.substring(1);
			negated = true;
			logger.debug("Port: Negation is only parsed.");
		}

		value = source;

		// port is alias
		if (source.startsWith("$"))
			return PortKind.ALIAS;

		// port is range
		if (source.matches("\\d{1,}\\:\\d{1,}"))
			return PortKind.RANGE;

		// port is lower than
		if (source.startsWith(":"))
			return PortKind.LOWERTHAN;

		// port is higher than
		if (source.endsWith(":"))
			return PortKind.HIGHERTHAN;

		// port is explicit
		if (source.matches("\\d{1,}"))
			return PortKind.PORT;

		// Checked last, so "any" only matches when no numeric or alias form applied. The
		// comparison ignores case.
		if (source.equalsIgnoreCase("any"))
			return PortKind.ANY;

		return PortKind.INVALID;
	}

	/**
	 * A plain port emits the inverse test, so packets outside it are cancelled; a negated one
	 * cancels packets inside it. INVALID and ANY yield an empty string.
	 */
	public String toRule() {
		StringBuilder ps = new StringBuilder();
		String partS[] = null;

		// A plain port cancels every packet outside of it
		if (!this.isNegated()) {
			switch (this.getType()) {
			case PORT:
				ps.append("([?$dport != ");
				ps.append(this.value);
				break;
			case LOWERTHAN:
				ps.append("([?$dport > ");
				ps.append(this.value.replace(":", ""));
				break;
			case HIGHERTHAN:
				ps.append("([?$dport < ");
				ps.append(this.value.replace(":", ""));
				break;
			case RANGE:
				// Example: "1024:2048" gives "([?($dport < 1024)||($dport > 2048) -> cancel])".
				partS = this.value.split(":");
				ps.append("([?($dport < ");
				ps.append(partS[0]);
				ps.append(")||($dport > ");
				ps.append(partS[1]);
				ps.append(")");
				break;
			default:
				return "";
			}
			ps.append(" -> cancel])\n");
			return ps.toString();
		}

		// A negated port cancels every packet inside of it
		switch (this.getType()) {
		case PORT:
			ps.append("([?$dport == ");
			ps.append(this.value);
			break;
		case LOWERTHAN:
			ps.append("([?$dport <= " );
			ps.append(this.value.replace(":", ""));
			break;
		case HIGHERTHAN:
			ps.append("([?$dport >= ");
			ps.append(this.value.replace(":", ""));
			break;
		case RANGE:
			partS = this.value.split(":");
			ps.append("([?($dport >= ");
			ps.append(partS[0]);
			ps.append(")&&($dport <= ");
			ps.append(partS[1]);
			ps.append(")");
			break;

		// For a negated ANY only a warning is logged, and an empty string is returned.
		case ANY:
			SnortConverter.logger.warn("Cowardly refusing limitation on !ANY port...");
			return "";
		default:
			return "";
		}

		ps.append(" -> cancel])\n");
		return ps.toString();
	}
}
