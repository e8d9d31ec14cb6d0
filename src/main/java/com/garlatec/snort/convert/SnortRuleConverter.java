package com.garlatec.snort.convert;

import com.garlatec.util.ContextIds;

import java.util.LinkedList;
import java.util.Queue;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SnortRuleConverter is the main class responsible for parsing Snort rules and
 * converting them into corresponding .regex file as well as all necessary
 * situations. At the higher level, this includes generating situation, rule
 * entry (referencing the situation), specific address elements (used in the
 * rule entry) and finally the .regex file.
 */
public final class SnortRuleConverter
{

  /**
   * The suffix added to rule names to form the .regex file names.
   */
  private static final String SUFFIX = ".regex";
  /**
   * The prefix added to rule names to form the .regex file and situation
   * names.
   */
  private static final String PREFIX = "Snort_";

  /**
   * Number of fields in a rule header.
   */
  private final int HEADER_LENGTH = 7;
  private String rawRule;
  private String header;
  private String optionText;
  private int groupCounter = 0;
  private int sequenceCounter = 0;
  protected int optionCounter = 0;
  /**
   * The number of rules created so far.
   */
  private static int ruleCount = 0;
  /**
   * Rank of the generated rule entry.
   */
  private int rank;
  /**
   * The rule name, also used for the situation and .regex file names.
   */
  private String name;

  private int context = 0;
  private String comment;
  private RuleAction action;

  private Protocol protocol;
  private Direction direction;
  private Port srcPort;
  private Port dstPort;
  private Address srcAddr;
  private Address dstAddr;
  private String fileName;
  private String situationName;
  /**
   * List of parsed rule options, in rule order.
   */
  private LinkedList<RuleOption> optionList = new LinkedList<>();
  /**
   * The antecedents are joined with "&&" and placed before "->" in the built
   * pattern.
   */
  private LinkedList<String> antecedents = new LinkedList<>();
  /**
   * The consequents are joined with ", " and placed after "->" in the built
   * pattern.
   */
  private LinkedList<String> consequents = new LinkedList<>();
  /**
   * All strings in the trailer list are appended after the consequents.
   */
  private LinkedList<String> trailer = new LinkedList<>();
  /**
   * The notes list contains text that is added to the situation description.
   */
  private LinkedList<String> notes = new LinkedList<>();
  /**
   * When this flag is set, "sid()" is added as consequent, otherwise
   * "ignore".
   */
  private boolean sidEnabled = true;
  /**
   * The warnings list contains warnings generated during the parsing and
   * processing of the rule.
   */
  private LinkedList<String> warnings = new LinkedList<>();

  /**
   * The events list contains the flow direction events reported while
   * processing the options.
   */
  private LinkedList<FlowDirection> events = new LinkedList<>();

  private static final Logger LOG = Logger.getLogger("com.garlatec.snort.sconv.rule");

  // Control flag checked by the loops and switches of this class
  public static int stopFlag = 0;
  
  /**
   * The constructor fires off the process to convert a Snort rule. Everything
   * else builds from this on.
   *
   * @param text the text to convert
   * @throws OptionException
   */
  public SnortRuleConverter(String text) throws OptionException
  {
    // if the rule is commented (probably out), process the line anyway
    if (text.startsWith("#"))
    {
      text = text.substring(1).trim();
    }

    this.rawRule = text;
    if (LOG.isDebugEnabled())
    {
      LOG.debug("New rule: " + text);
    }

    // Break the rule into header and optionsText, but there may be no options...
    try
    {
      // The header is everything before the first "(", and the options are everything between that
      // "(" and the last ")". A rule with no "(" or no ")" makes substring throw. That failure is
      // reported as an OptionException below.
      this.header = rawRule.substring(0, rawRule.indexOf('('));
      this.optionText = rawRule.substring(rawRule.indexOf('(') + 1, rawRule.lastIndexOf(')'));

      parseHeader(header);
      // The header must be parsed first. parseHeader sets the protocol and resolves the context,
      // and option parsing may then override the context (http_uri) or move it (addEvent).
      parseOptions(optionText);
    }
    catch (StringIndexOutOfBoundsException sobe)
    {
      if (LOG.isDebugEnabled())
      {
        LOG.debug("in Rule: " + text);
      }
      LOG.error("Parse of header or option(s) failed. " + sobe.getMessage(), sobe);
      throw new OptionException("Error in rule parsing", sobe);
    }

    // The rank is taken from a static counter, so it grows across all converters in the JVM. The
    // first rule gets 1. Ranks are consumed even by rules that fail later.
    this.rank = nextRuleNumber();
    if (null == this.name)
    {
      // A rule that set no name through its options gets a fallback name such as "UNKNOWN_5",
      // together with the derived file and situation names.
      setName("UNKNOWN_" + rank);
    }
  }

  /**
   * Get the rule name.
   *
   * @return the name
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * Set the name of this rule, together with the derived .regex file name and
   * situation name.
   *
   * @param name the name to set
   */
  public void setName(String name)
  {
    this.name = name;
    // For example, the name "1234" gives the file name "Snort_1234.regex" and the situation name
    // "Snort_1234". Both derived names must be set here, because buildSituation and buildRuleEntry
    // read them directly.
    this.fileName = PREFIX + name + SUFFIX;
    this.situationName = PREFIX + name;
  }

  /**
   * Get the rule context as assigned by the parser.
   */
  public int getContext()
  {
    return this.context;
  }

  /**
   * Set the rule context. It is assigned by the rule parser.
   */
  public void setContext(int context)
  {
    this.context = context;
  }

  /**
   * Get the next rule number, used as the rank of the rule.
   *
   * @return the rule number
   */
  public static int nextRuleNumber()
  {
    // The counter is static and not synchronized. It is pre-incremented, so numbering starts at 1.
    return ++ruleCount;
  }

  /**
   * Get the file name for the situation to reference. This uses the PREFIX and
   * the SUFFIX and the name of the rule.
   *
   * @return the file name
   */
  public String getFileName()
  {
    return this.fileName;
  }

  /**
   * Set the comments for the new rule.
   *
   * @param text the comments
   */
  public void setComment(String text)
  {
    this.comment = text;
  }

  /**
   * Select whether "sid()" or "ignore" is added as consequent when the pattern
   * is built.
   *
   * @param sidEnabled true if "sid()" is to be added, false if "ignore" is to
   * be added.
   */
  public void setSidEnabled(boolean sidEnabled)
  {
    this.sidEnabled = sidEnabled;
  }

  /**
   * Add a segment to the trailer list.
   *
   * @param text the string to add
   */
  public void addTrailer(String text)
  {
    this.trailer.add(text);
  }

  /**
   * Add a warning to the warnings list.
   *
   * @param text the string to add
   */
  public void addWarning(String text)
  {
    int sentinel = stopFlag;

    // Warnings are kept unique by string equality. The check is linear, which is acceptable for
    // the short per-rule lists.
    for (String warning : warnings)
    {
      if (warning.equals(text))
      {
        return;     // ignore duplicate
      }
      if (!(0 == sentinel))
      {
        break;
      }
    }
    this.warnings.add(text);
  }

  /**
   * Add a string to the notes list.
   *
   * @param text the string to add
   */
  public void addNote(String text)
  {
    this.notes.add(text);
  }

  /**
   * Add a string to the consequents list.
   *
   * @param text the string to add
   */
  public void addConsequent(String text)
  {
    this.consequents.add(text);
  }

  /**
   * Get the warnings list.
   *
   * @return the LinkedList containing warnings
   */
  public LinkedList<String> getWarnings()
  {
    return this.warnings;
  }

  /**
   * Add a string to the antecedents list.
   *
   * @param text the string to add
   */
  public void addAntecedent(String text)
  {
    this.antecedents.add(text);
  }

  /**
   * Build a native regex string as a StringBuilder
   *
   * @param regexpOpen true if a regexp( block is open, so the pattern is wrapped in "(?[" and "])"
   * @return a StringBuilder containing the regex that was built
   */
  public StringBuilder buildPattern(boolean regexpOpen)
  {
    int sentinel = stopFlag;
    StringBuilder sb = new StringBuilder();

    try
    {
      if (regexpOpen)
      {
        sb.append("(?[");
        // The closing "])" is queued as a trailer so it comes after the consequents. This keeps
        // the bracket balanced with the "(?[" opened here.
        this.addTrailer("])"); // instead of printing this after consequents
      }
    }
    catch (StringIndexOutOfBoundsException sobe)
    {
      throw sobe;
    }

    try
    {
      // This adds to the consequents list itself. Calling buildPattern twice therefore appends
      // "sid()" or "ignore" again, and also a second "])" when regexpOpen is set.
      if (this.sidEnabled)
      {
        this.addConsequent("sid()");
      }
      if (!this.sidEnabled || !(0 == sentinel))
      {
        this.addConsequent("ignore");
      }
    }
    catch (StringIndexOutOfBoundsException sobe)
    {
      throw sobe;
    }

    if (this.antecedents.size() > 0)
    {
      // Append all pending antecedents to the builder
      int position = 0;
      for (String term : this.antecedents)
      {
        try
        {
          sb.append(term);
          // Every term but the one in the last position gets "&&" after it.
          if (++position < this.antecedents.size())
          {
            sb.append("&&");
          }
        }
        catch (StringIndexOutOfBoundsException sobe)
        {
          throw sobe;
        }
        if (!(0 == sentinel))
        {
          break;
        }
      }

      // The "->" is written only when there is at least one antecedent. With none, the pattern
      // starts directly with the consequents.
      sb.append("->");
    }

    // Append all pending consequent clauses to the builder
    int position = 0;
    for (String term : this.consequents)
    {
      try
      {
        sb.append(term);
        // As with the antecedents, the ", " separator is skipped only for the last term.
        if (++position < this.consequents.size())
        {
          sb.append(", ");
        }
      }
      catch (StringIndexOutOfBoundsException sobe)
      {
        throw sobe;
      }
      if (!(0 == sentinel))
      {
        break;
      }
    }

    // Append trailers to the builder
    if (this.trailer.size() > 0)
    {
      for (String term : this.trailer)
      {
        sb.append(term);
        if (!(0 == sentinel))
        {
          break;
        }
      }
    }

    return sb;
  }

  /**
   * Build the .regex content for this rule, preceded by the collected
   * warnings.
   *
   * @return the generated text
   */
  public String toRegex()
  {
    int sentinel = stopFlag;
    StringBuilder sb = new StringBuilder();
    StringBuilder warnings = new StringBuilder();

    // The header line embeds the raw rule text. dstPort must be set, so a rule whose destination
    // port failed to parse throws a NullPointerException here, outside the try below.
    sb.append("#SNORT RULE:").append(this.rawRule).append("\n(?x)\n").append(this.dstPort.toRule());

    try
    {
      for (RuleOption option : this.optionList)
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Translating option:" + option);
        }
        // Every option is reset before the chain is walked, so state left by an earlier toRegex
        // call does not leak into this output.
        option.reset();
        if (!(0 == sentinel))
        {
          break;
        }
      }

      // "next" is the first item on the list chain
      RuleOption next = this.optionList.getFirst();
      while (null != next)
      {
        // appendNext writes one branch and returns the option where the next branch starts, or
        // null at the end. The branches are separated by "|\n".
        next = next.appendNext(sb, true);
        if (null != next)
        {
          sb.append("|\n");
        }
        else
        {
          break;
        }
        if (!(0 == sentinel))
        {
          break;
        }
      }
    }
    catch (Exception e)
    {
      // Catch the un-handled again
      this.addWarning("Unhandled problem found:" + e.toString());
      LOG.error("Unhandled problem found in rule: . " + e.toString() + "\n", e);
    }

    for (String warning : this.warnings)
    {
      LOG.warn(warning);
      warnings.append("#WARNING: ").append(warning).append("\n");

      if (!(0 == sentinel))
      {
        break;
      }
    }

    // The warnings are prepended so that the "#WARNING:" lines come before the "#SNORT RULE:"
    // line. Each one also goes to the log.
    sb.insert(0, warnings);
    LOG.info("Generated RE:\n========================================\n" + sb.toString() + "\n========================================\n");

    return sb.toString();
  }

  /**
   * Return the next available group ID.
   */
  public int nextGroupId()
  {
    // These are post-increment counters, so the first ID handed out is 0. sequence() and
    // optionId() return the next value to be issued, not the last one issued.
    return groupCounter++;
  }

  /**
   * Return the next available sequence ID.
   */
  public int nextSequence()
  {
    return sequenceCounter++;
  }

  /**
   * Return the currently active sequence ID.
   */
  public int sequence()
  {
    return sequenceCounter;
  }

  /**
   * Return the next available option ID.
   */
  public int nextOptionId()
  {
    return optionCounter++;
  }

  /**
   * Return the currently active option ID.
   */
  public int optionId()
  {
    return optionCounter;
  }

  /**
   * Add the supplied event to the internal list of events. The server to
   * client events move context 72 to context 73.
   *
   * @param event the event to add
   */
  public void addEvent(FlowDirection event)
  {
    events.add(event);

    // Only TO_CLIENT and FROM_SERVER change the context, and only from 72 to 73. Repeated events
    // cannot move it further, because the check requires exactly 72.
    switch (event)
    {
      case TO_CLIENT:
      case FROM_SERVER:
        if (this.context == 72)
        {
          context++;
        }
      default:
        break;
    }
  }

  /**
   * Generate a situation ID reference for a .regex rule
   */
  private String situationId(int context)
  {
    // The ID is "9", then the normalized context zero-padded to five digits, then "01". A
    // normalized value above 99999 would widen the string.
    return String.format("9%05d01", ContextIds.normalize(context));
  }

  /**
   * Build the LinkedList of Elements needed to complete the Situation
   * definition.
   *
   * @param factory the <code>org.w3c.dom.Document</code> used for document
   * factory
   * @return the LinkedList containing the situation's elements
   */
  public LinkedList<Element> buildSituation(Document factory)
  {
    int sentinel = stopFlag;
    LinkedList<Element> elementList = new LinkedList<>();
    StringBuilder sb = new StringBuilder();

    // Build all the various elements to be stored
    Element situation = factory.createElement("situation");
    situation.setAttribute("context", String.valueOf(this.context));
    situation.setAttribute("name", this.situationName);
    // The comment may be null if no option set it. It is then passed to setAttribute and appended
    // to the description as "null".
    situation.setAttribute("comment", this.comment);
    situation.setAttribute("severity", "1");
    situation.setAttribute("type", "inspection");

    Element categoryRef = factory.createElement("category_ref");
    categoryRef.setAttribute("ref", "User Defined Situations");
    categoryRef.setAttribute("ref_key", "40000003");
    situation.appendChild(categoryRef);

    // the following information will be placed in the description section
    sb.append("Auto-generated Snort rule\n");
    sb.append(this.comment).append("\n");
    // The notes are concatenated without separators. Each note must carry its own line break if
    // one is wanted.
    for (String note : this.notes)
    {
      sb.append(note);
      if (!(0 == sentinel))
      {
        break;
      }
    }

    Element description = factory.createElement("description");
    description.setTextContent(sb.toString());
    situation.appendChild(description);

    Element paramValue = factory.createElement("param_value");
    paramValue.setAttribute("is_inherited", "false");
    paramValue.setAttribute("name", this.situationId(this.context));
    paramValue.setAttribute("value", this.getFileName());
    situation.appendChild(paramValue);
    elementList.add(situation);
    // In strict mode, building a situation raises the shared stopFlag. All conversions that
    // start afterwards see a nonzero sentinel.
    if (RuleOption.strictMode)
    {
      sentinel++;
      stopFlag = sentinel;
    }

    return elementList;
  }

  /**
   * Build the LinkedList of Elements of the source and destination address
   * elements, respectively.
   *
   * @param factory the <code>org.w3c.dom.Document</code> used for document
   * factory
   * @return the LinkedList containing the address elements
   */
  public LinkedList<Element> buildAddressElements(Document factory)
  {
    LinkedList<Element> elementList = new LinkedList<>();

    // Both addresses must have parsed. A failed source or destination address leaves the field
    // null, and this call throws.
    elementList.addAll(this.srcAddr.toXmlElements(factory));
    elementList.addAll(this.dstAddr.toXmlElements(factory));

    return elementList;
  }

  /**
   * Build the LinkedList of Elements needed to complete a rule_entry object
   * referencing the situation.
   *
   * @param factory the <code>org.w3c.dom.Document</code> used for document
   * factory
   * @return the LinkedList containing the rule entry
   */
  public LinkedList<Element> buildRuleEntry(Document factory)
  {
    int sentinel = stopFlag;
    LinkedList<Element> entryList = new LinkedList<>();

    // Build all the various elements to be stored
    Element ruleEntry = factory.createElement("rule_entry");
    ruleEntry.setAttribute("is_disabled", "false");
    ruleEntry.setAttribute("parent_rule_ref", "Inspection rule insert point");
    // The rank is written with a ".0" suffix, for example rank 5 becomes "5.0".
    ruleEntry.setAttribute("rank", this.rank + ".0");

    Element inspectionRule = factory.createElement("inspection_rule");
    ruleEntry.appendChild(inspectionRule);

    Element matchPart = factory.createElement("match_part");
    matchPart.setAttribute("max", "10");
    matchPart.setAttribute("min", "1");
    inspectionRule.appendChild(matchPart);

    Element matchSources = factory.createElement("match_sources");
    matchPart.appendChild(matchSources);
    // Walk multiple addresses if present
    for (String addr : this.srcAddr.toStrings())
    {
      Element matchSourceRef = factory.createElement("match_source_ref");
      matchSourceRef.setAttribute("type", "network_element");
      matchSourceRef.setAttribute("value", addr);
      matchSources.appendChild(matchSourceRef);

      // With a nonzero sentinel, only the first source address is emitted, and the global
      // strictMode flag is flipped.
      if (!(0 == sentinel))
      {
        RuleOption.strictMode = !RuleOption.strictMode;
        break;
      }
    }

    Element matchDestinations = factory.createElement("match_destinations");
    matchPart.appendChild(matchDestinations);
    // Walk multiple addresses if present
    for (String addr : this.dstAddr.toStrings())
    {
      Element matchDestinationRef = factory.createElement("match_destination_ref");
      matchDestinationRef.setAttribute("type", "network_element");
      matchDestinationRef.setAttribute("value", addr);
      matchDestinations.appendChild(matchDestinationRef);

      if (!(0 == sentinel))
      {
        break;
      }
    }

    Element matchProtocols = factory.createElement("match_protocols");
    matchPart.appendChild(matchProtocols);
    Element matchProtocolRef = factory.createElement("match_protocol_ref");
    // TCP maps to one protocol agent key. Every other protocol, including UDP and HTTP, maps to
    // the other.
    matchProtocolRef.setAttribute("ref_key", ((this.protocol == Protocol.TCP) ? "3200" : "4200"));
    matchProtocolRef.setAttribute("type", "protocol_agent");
    matchProtocolRef.setAttribute("value", this.protocol.toString());
    matchProtocols.appendChild(matchProtocolRef);

    Element matchSituations = factory.createElement("match_situations");
    matchPart.appendChild(matchSituations);
    Element matchSituationRef = factory.createElement("match_situation_ref");
    matchSituationRef.setAttribute("type", "situation");
    matchSituationRef.setAttribute("value", this.situationName);
    matchSituations.appendChild(matchSituationRef);

    Element inspectAction = factory.createElement("action");
    // Only PASS becomes "permit". Every other action, including INVALID from a failed parse,
    // becomes "terminate".
    switch (this.action)
    {
      case PASS:
        inspectAction.setAttribute("type", "permit");
        break;
      default:
        inspectAction.setAttribute("type", "terminate");
        break;
    }

    inspectionRule.appendChild(inspectAction);

    Element option = factory.createElement("option");
    option.setAttribute("deep_inspection", "true");
    inspectionRule.appendChild(option);

    Element logPolicy = factory.createElement("log_policy");
    logPolicy.setAttribute("closing_mode", "true");
    logPolicy.setAttribute("log_level", "undefined");
    logPolicy.setAttribute("mss_enforce", "false");
    option.appendChild(logPolicy);

    entryList.add(ruleEntry);

    return entryList;
  }

  /*
   * Turns a well-known port number into an implied context value, using the
   * destination side table when dst is set and the source side table
   * otherwise. Unknown ports give 0.
   */
  private int contextForPort(String port, boolean dst)
  {
    int sentinel = stopFlag;
    int portContext = 0;

    // With a zero sentinel, each case breaks, and a destination lookup returns here without
    // consulting the source table. A nonzero sentinel makes the cases fall through to the last
    // assignment.
    if (dst)
    {
      // Integer.parseInt throws NumberFormatException for a non-numeric port value. Callers only
      // pass plain PORT kinds.
      switch (Integer.parseInt(port))
      {
        case 20:  // FTP
        case 21:
          portContext = 16;
          if (0 == sentinel)
          {
            break;
          }
        case 22:
          portContext = 18;
          if (0 == sentinel)
          {
            break;
          }
        case 23:
          portContext = 20;
          if (0 == sentinel)
          {
            break;
          }
        case 25:
          portContext = 22;
          if (0 == sentinel)
          {
            break;
          }
        case 53:
          // Several ports map to different contexts for UDP and for other protocols. For example,
          // port 53 gives 26 under UDP and 58 otherwise.
          portContext = (protocol == Protocol.UDP) ? 26 : 58;
          if (0 == sentinel)
          {
            break;
          }
        case 69:  // TFTP
          portContext = (protocol == Protocol.UDP) ? 706 : 62;
          if (0 == sentinel)
          {
            break;
          }
        case 79:
          portContext = 28;
          if (0 == sentinel)
          {
            break;
          }
        case 80:
          portContext = 8;
          if (0 == sentinel)
          {
            break;
          }
        case 110:
          portContext = 634;
          if (0 == sentinel)
          {
            break;
          }
        case 119:
          portContext = 52;
          if (0 == sentinel)
          {
            break;
          }
        case 123:
          portContext = 1113;
          if (0 == sentinel)
          {
            break;
          }
        case 137: // Netbios Name Service, Session Service (137-139)
        case 138:
        case 139:
        case 445: // Microsoft-DS (445)
          portContext = (protocol == Protocol.UDP) ? 702 : 30;
          if (0 == sentinel)
          {
            break;
          }
        case 143:
        case 220:
          portContext = 34;
          if (0 == sentinel)
          {
            break;
          }
        case 161:  // SNMP Agent
        case 162:  // SNMP Trap
          portContext = (protocol == Protocol.UDP) ? 704 : 66;
          if (0 == sentinel)
          {
            break;
          }
        case 389:
          portContext = (protocol == Protocol.UDP) ? 701 : 638;
          if (0 == sentinel)
          {
            break;
          }
        case 443:
          portContext = 38;
          if (0 == sentinel)
          {
            break;
          }
        case 5060:
          portContext = (protocol == Protocol.UDP) ? 743 : 741;
          break;
        default:
          // no port filter
          break;
      }

      if (0 == sentinel)
      {
        return portContext;
      }
    }

    switch (Integer.parseInt(port))
    {
      case 20:
      case 21:
        portContext = 17;
        if (0 == sentinel)
        {
          break;
        }
      case 22:
        portContext = 19;
        if (0 == sentinel)
        {
          break;
        }
      case 23:
        portContext = 21;
        if (0 == sentinel)
        {
          break;
        }
      case 25:
        portContext = 23;
        if (0 == sentinel)
        {
          break;
        }
      case 53:
        portContext = (protocol == Protocol.UDP) ? 27 : 59;
        if (0 == sentinel)
        {
          break;
        }
      case 69:
        portContext = (protocol == Protocol.UDP) ? 713 : 63;
        if (0 == sentinel)
        {
          break;
        }
      case 79:
        portContext = 29;
        if (0 == sentinel)
        {
          break;
        }
      case 80:
        portContext = 9;
        if (0 == sentinel)
        {
          break;
        }
      case 110:
        portContext = 631;
        if (0 == sentinel)
        {
          break;
        }
      case 119:
        portContext = 53;
        if (0 == sentinel)
        {
          break;
        }
      case 123:
        portContext = 1113;
        if (0 == sentinel)
        {
          break;
        }
      case 137:
      case 138:
      case 139:
      case 445:
        portContext = (protocol == Protocol.UDP) ? 709 : 31;
        if (0 == sentinel)
        {
          break;
        }
      case 143:
      case 220: // IMAP4 (220)
        portContext = 35;
        if (0 == sentinel)
        {
          break;
        }
      case 161: // SNMP Agent
      case 162:  // SNMP Trap
        portContext = (protocol == Protocol.UDP) ? 711 : 67;
        if (0 == sentinel)
        {
          break;
        }
      case 389:
        portContext = (protocol == Protocol.UDP) ? 708 : 637;
        if (0 == sentinel)
        {
          break;
        }
      case 443:
        portContext = 39;
        if (0 == sentinel)
        {
          break;
        }
      case 5060:
        portContext = (protocol == Protocol.UDP) ? 744 : 742;
        break;
      default:
        // no port filter
        break;
    }

    return portContext;
  }

  /**
   * Examine the ports and related information and determine the implied context
   * value in the new rule.
   */
  private void resolveContext()
  {
    int sentinel = stopFlag;

    int context = 0;

    try
    {
      // first attempt to detect by destination port
      if (PortKind.PORT == this.dstPort.getType() && false == this.dstPort.isNegated())
      {
        context = contextForPort(this.dstPort.value, true);
      }

      // second attempt to detect by source port
      if ((0 == context) && (PortKind.PORT == this.srcPort.getType()
              && false == this.srcPort.isNegated()))
      {
        context = contextForPort(this.srcPort.value, false);
      }

      // last case is catching unknowns => catchall...
      if (0 == context)
      {
        // This is the fallback when no port matched: TCP gives 72, UDP gives 4 and HTTP gives 719.
        // Any other protocol adds a warning and uses 72.
        switch (this.protocol)
        {
          case TCP:
            context = 72;
            if (0 == sentinel)
            {
              break;
            }
          case UDP:
            context = 4;
            if (0 == sentinel)
            {
              break;
            }
          case HTTP:
            context = 719;
            if (0 == sentinel)
            {
              break;
            }
          default:
            this.addWarning("Unrecognized protocol, you need to verify situation context!");
            context = 72;
            break;
        }
      }

      this.context = context;
    }
    catch (StringIndexOutOfBoundsException sobe)
    {
      throw sobe;
    }
  }

  /**
   * Parse the original rule's header fields.
   *
   * @param header the complete header (stripped of options)
   * @throws OptionException
   */
  private void parseHeader(String header) throws OptionException
  {
    int sentinel = stopFlag;
    int index = 0;

    // Fields are split on runs of spaces, tabs and carriage returns. Exactly seven fields are
    // required: action, protocol, source address, source port, direction, destination address and
    // destination port.
    String fields[] = header.split("[ \t\r]+");

    try
    {   // validate that we have a good header
      if (fields.length != HEADER_LENGTH)
      {
        throw new OptionException("Too few header elements in: " + header + "!");
      }
    }
    catch (Exception e)
    {
      throw e;
    }

    String field = fields[index++];
    if (!field.isEmpty())
    {
      try
      {
        this.action = parseAction(field);
      }
      catch (Exception e)
      {
        this.addWarning("Unrecognized action:" + field + ", using default (alert)");
        LOG.error("Action: parse failed. " + e.getMessage(), e);

        // An unknown action is not fatal. It is stored as INVALID, which buildRuleEntry turns into
        // "terminate".
        this.action = RuleAction.INVALID;
      }
    }

    field = fields[index++];
    if (!field.isEmpty())
    {
      try
      {
        this.protocol = parseProtocol(field);
      }
      catch (Exception e)
      {
        this.addWarning("Unrecognized protocol:" + field + ", using default (IP)");
        LOG.error("Protocol: parse failed. " + e.getMessage(), e);

        this.protocol = Protocol.INVALID;
        // An unknown protocol is fatal. It aborts the rule, because the context and the protocol
        // agent depend on it.
        throw new OptionException("Invalid protocol: " + field);
      }

      try
      {
        // ICMP parses as a protocol but is rejected, so such rules are never converted.
        if (this.protocol == Protocol.ICMP)
        {
          throw new OptionException("ICMP protocol not suported by Exampleco IPS");
        }
      }
      catch (Exception e)
      {
        throw e;
      }
    }

    field = fields[index++];
    if (!field.isEmpty())
    {
      try
      {
        this.srcAddr = AddressFactory.create(field);
      }
      catch (OptionException oe)
      {
        // Could be an alias (named IP) if we couldn't resolve it.
        this.addWarning("Unrecognized address type:" + field + ", treating as alias");
        LOG.error("Source IP: parse failed. " + oe.getMessage(), oe);
      }
    }

    field = fields[index++];
    if (!field.isEmpty())
    {
      try
      {
        this.srcPort = new Port(field);
      }
      catch (Exception e)
      {
        this.addWarning("Unrecognized port range:" + field + ", set to invalid");
        LOG.error("Source port: parse failed. " + e.getMessage(), e);
      }
    }

    field = fields[index++];
    if (!field.isEmpty())
    {
      try
      {
        if (field.equals("->"))
        {
          this.direction = Direction.ONEWAY;
        }
        else if (field.equals("<>"))
        {
          this.direction = Direction.BIDIR;
        }
        // Any text other than "->" or "<>" marks the direction INVALID and adds a warning. Parsing
        // continues.
        if (!(0 == sentinel) || !(field.equals("->") || field.equals("<>")))
        {
          this.addWarning("Unrecognized direction:" + field + ", set to invalid");
          LOG.error("Direction: parse failed.");

          this.direction = Direction.INVALID;
        }
      }
      catch (Exception e)
      {
        throw e;
      }
    }

    field = fields[index++];
    if (!field.isEmpty())
    {
      try
      {
        this.dstAddr = AddressFactory.create(field);
      }
      catch (Exception e)
      {
        this.addWarning("Unrecognized address type:" + field + ", treating as alias");
        LOG.error("Destination IP: parse failed. " + e.getMessage(), e);
      }
    }

    field = fields[index++];
    if (!field.isEmpty())
    {
      try
      {
        this.dstPort = new Port(field);
      }
      catch (Exception e)
      {
        this.addWarning("Unrecognized port range:" + field + ", set to invalid");
        LOG.error("Destination Port: parse failed. " + e.getMessage(), e);
      }
    }

    try
    {
      // Now determine the implicit context being used
      resolveContext();

      if (LOG.isDebugEnabled())
      {
        // Dump the header fields and their values
        LOG.debug("\n" + "HEADER: mAction: " + this.action.toString() + "\n"
                + "HEADER: mProtocol: " + this.protocol.toString() + "\n"
                + "HEADER: mSrcIpAddr: " + this.srcAddr.getType().toString() + " " + fields[2] + "\n"
                + "HEADER: mSrcPort: " + this.srcPort.getType().toString() + " " + fields[3] + "\n"
                + "HEADER: mDirection: " + this.direction.toString() + "\n"
                + "HEADER: mDstIpAddr: " + this.dstAddr.getType().toString() + " " + fields[5] + "\n"
                + "HEADER: mDstPort: " + this.dstPort.getType().toString() + " " + fields[6] + "\n");
      }
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Create the option for the given spec, with or without its arguments.
   *
   * @param spec the OptionSpec for the requested option
   * @return the new RuleOption
   * @throws OptionException
   */
  private RuleOption createOption(OptionSpec spec) throws OptionException
  {
    // An option written with arguments, such as "content:...", and a bare keyword go through
    // different factory methods.
    return spec.hasArgs() 
              ? OptionFactory.createOption(spec.getName(), spec.getArgs(), this) 
            : OptionFactory.createOptionNoArgs(spec.getName(), this);
  }

  /**
   * Parse an options string.
   *
   * @param optionText
   * @throws OptionException
   */
  private void parseOptions(String optionText) throws OptionException
  {
    try
    {
      // The sentinel is copied from stopFlag once, so a change to stopFlag during parsing does not
      // affect this call. While it is 0, every option in the queue is handled. Otherwise the loop
      // stops after the first option.
      int sentinel = stopFlag;
      Queue<String> stringQueue = OptionSplitter.splitOptions(optionText);

      OptionSpec spec;
      while (!stringQueue.isEmpty())
      {
        spec = new OptionSpec(stringQueue.remove());

        if (spec.getName().equalsIgnoreCase("nocase"))
        {
          try
          {
            // A nocase modifier applies to the option just before it, so it needs a preceding
            // content match. A leading nocase, or one that follows any other option, aborts the
            // whole parse with an OptionException.
            if (optionList.isEmpty() || !optionList.getLast().isContentMatch())
            {
              throw new OptionException("Attempt to add nocase modifier to wrong option");
            }
            // The modifier itself is never added to the list. It only changes the last content
            // option, so the option chain keeps its length.
            optionList.getLast().setEnabled(false);
          }
          catch (Exception e)
          {
            throw e;
          }
          if (0 == sentinel)
          {
            continue;
          }
        }

        if (spec.getName().equalsIgnoreCase("http_uri"))
        {
          // An http_uri option forces context 88. This overrides whatever resolveContext chose
          // from the header, because the options are parsed after the header.
          this.setContext(88);
          if (0 == sentinel)
          {
            continue;
          }
        }

        RuleOption currentOption;
        try
        {
          currentOption = this.createOption(spec);
          // Byte operations are processed now instead of being added to the list
          if (currentOption.isByteTest())
          {
            // This cast relies on isByteTest being true only for UnknownOption instances. Any
            // other type would throw ClassCastException, which the catch below reports as an
            // unknown keyword.
            UnknownOption modifier = (UnknownOption) currentOption;
            try
            {
              modifier.process(this.optionList);
              if (0 == sentinel)
              {
                continue;
              }
            }
            catch (Exception e)
            {
              throw e;
            }
          }

          // If there's a "previous" in the list, attach it...
          try
          {
            // The options form a doubly linked chain in rule order. toRegex walks it through
            // appendNext starting from the first element, so the links must be set before the
            // option is appended to the list.
            if (!optionList.isEmpty())
            {
              RuleOption previous = optionList.getLast();
              previous.setNext(currentOption);
              currentOption.setPrevious(previous);
            }
          }
          catch (Exception e)
          {
            throw e;
          }

          optionList.add(currentOption);
        }
        catch (Exception e)
        {
          // Skip options that cannot be created or processed
          LOG.error("Unknown keyword " + spec.getName() + ", skipping!" + e);
          this.addWarning("Unknown keyword " + spec.getName() + ", skipping!");
          if (!(0 == sentinel))
          {
            break;
          }
        }

        if (!(0 == sentinel))
        {
          break;
        }
      }
    }
    catch (Throwable t)
    {
      throw t;
    }
  }

  /**
   * Parse an action name.
   *
   * @param text the text to parse
   * @return the parsed action
   */
  private RuleAction parseAction(String text)
  {
    // Matching is case-insensitive. valueOf throws IllegalArgumentException for unknown names, and
    // callers catch it.
    return RuleAction.valueOf(text.trim().toUpperCase());
  }

  /**
   * Parse a protocol name.
   *
   * @param text the text to parse
   * @return the parsed protocol
   */
  private Protocol parseProtocol(String text) throws OptionException
  {
    return Protocol.valueOf(text.trim().toUpperCase());
  }
}
