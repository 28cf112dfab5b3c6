/*
 * Reads and writes EDIFACT service segments. It supplies default delimiters, parses a UNA line
 * into the shared DelimiterSettings and a UNB line into a segment, and builds UNB, UNG, UNE and
 * UNZ definitions in two sets chosen by syntax level. setSyntaxVersion derives the level.
 * lookupType returns the V3 set below level 4 and the V4 set otherwise, so the version must be set
 * before any lookup. Both sets are rebuilt whenever the enabled flag flips, because field
 * descriptions are registered only while enabled. On output, writeColumn fills the UNH identifier,
 * and writeValue reads it back into the namespace.
 */
package ElteTo;

/**
 * Serialization of Edifact.
 */
class EdifactSyntax extends AbstractRecordFormatter { // EDIFACT

  /** Syntax level. */
  private int level;

  /** syntaxVersion. */
  private String syntaxVersion;

  /** syntaxId. */
  private String syntaxId;

  /** Interchange. */
  private InterchangeReader interchange =
      new InterchangeReader();

  /** UNBV3. */
  private SegmentDefinition unbSegmentV3 =
      new SegmentDefinition();

  /** UNGV3. */
  private SegmentDefinition ungSegmentV3 =
      new SegmentDefinition();

  /** UNEV3. */
  private SegmentDefinition uneSegmentV3 =
      new SegmentDefinition();

  /** UNZV3. */
  private SegmentDefinition unzSegmentV3 =
      new SegmentDefinition();

  /** UNBV4. */
  private SegmentDefinition unbSegmentV4 =
      new SegmentDefinition();

  /** UNGV4. */
  private SegmentDefinition ungSegmentV4 =
      new SegmentDefinition();

  /** UNEV4. */
  private SegmentDefinition uneSegmentV4 =
      new SegmentDefinition();

  /** UNZV4. */
  private SegmentDefinition unzSegmentV4 =
      new SegmentDefinition();

  /**
   * CONSTRUCTOR.
   */
  public EdifactSyntax() {
    // Defaults are version "1" and identifier "UN", and the interchange reader starts with a null
    // callback.
    setSyntaxVersion("1");
    syntaxId = "UN";

    interchange.setCallback((SegmentCallback) null);

    // Tags are stored in the inherited keys array before the segment definitions are built;
    // initSegments then fills both definition sets from scratch.
    this.initSegmentNames();
    this.initSegments();
  }

  @Override
  public void resetState() {
    // Unlike resetDefaults, this keeps the current syntax identifier and leaves the interchange
    // reader as it is.
    setSyntaxVersion("1");
    super.resetState();

    interchange.setCallback((SegmentCallback) null);
  }

  @Override
  public int getType() {
    return 1;
  }

  /** @return syntaxVersion. */
  public String getSyntaxVersion() {
    return syntaxVersion;
  }

  /**
   * @param syntaxVersion syntaxVersion.
   */
  public void setSyntaxVersion(final String syntaxVersion) {
    this.syntaxVersion = syntaxVersion;
    // "X" maps straight to level 4, so lookupType picks the V4 definitions; any other value goes
    // through EdiUtils.parseSyntaxLevel. A null version throws NullPointerException from equals.
    if (syntaxVersion.equals("X")) {
      level = 4;
    } else {
      level = EdiUtils.parseSyntaxLevel(syntaxVersion);
    }
  }

  /** @return syntaxId. */
  public String getSyntaxId() {
    return syntaxId;
  }

  /**
   * @param syntaxId syntaxId.
   */
  public void setSyntaxId(final String syntaxId) {
    this.syntaxId = syntaxId;
  }

  @Override
  protected void setSettings(final DelimiterSettings settings) {
    // The repetition separator is normalized before storing: a space becomes '\0' and any other
    // character is kept, so the stored settings never hold a space there; getDecimalMark reverses
    // this when the UNA string is built.
    setReleaseChar(settings, settings.getRepetitionSeparator());
    super.setSettings(settings);
  }

  @Override
  public void setEnabled(final boolean enabled) {
    // Acts only on a real change. The definitions are rebuilt because addElement and addComponent
    // register descriptions only while enabled, so definitions built in the other state would not
    // match the new flag.
    if (enabled != isEnabled()) {
      super.setEnabled(enabled);
      initSegments();
    }
  }

  @Override
  public void applySettings(final DelimiterSettings settings) {
    // Default delimiters: element '+', segment terminator apostrophe, component ':', repetition
    // '*', release '?'.
    settings.setElementSeparator('+');
    settings.setSegmentTerminator('\'');
    settings.setComponentSeparator(':');
    settings.setRepetitionSeparator('*');
    settings.setReleaseCharacter('?');
  }

  @Override
  public String formatHeader(final Segment field) {
    // Header and footer both report element 4 and the body element 0, the same positions writeBody
    // requires to be present.
    return field.getValue(4);
  }

  @Override
  public String formatFooter(final Segment field) {
    return field.getValue(4);
  }

  @Override
  public String formatBody(final Segment field) {
    return field.getValue(0);
  }

  @Override
  public String formatValue(final Segment field) {
    // When element 1 has components, only the first component's text is returned, e.g. "INVOIC"
    // out of INVOIC:D:96A; an element without components returns its whole text.
    DataElement values = field.getElement(1);
    if (values.getComponentCount() > 0) {
      return values.getComponent(0).getText();
    }
    return values.getText();
  }

  @Override
  public void resetDefaults() {
    // Restores version "1" and identifier "UN", then the base defaults, and finally resets the
    // interchange reader.
    setSyntaxVersion("1");
    syntaxId = "UN";
    super.resetDefaults();
    interchange.reset();
  }

  @Override
  public void writeValue(final Segment field) {
    // Only UNH is inspected. Components 1 and 2 of element 1 are joined into the namespace:
    // INVOIC:D:96A gives "D96A", which writeColumn splits back the same way. With fewer than two
    // components the namespace is left unchanged.
    if ("UNH".equals(field.getTag())) {
      DataElement values =
          field.getElement(1);
      int count = values.getComponentCount();
      if (count >= 2) {
        String namespace = values.getComponent(1).getText();
        if (count >= 3) {
          ComponentValue value =
              values.getComponent(2);
          namespace += value.getText();
        }
        setNamespaceInternal(namespace);
      }
    }
  }

  @Override
  public SegmentDefinition lookupType(final String fieldName) {
    // UNH, UNT and any other tag return null; the four service segments switch between the two
    // definition sets on level.
    if ("UNB".equals(fieldName)) {
      return level < 4 ? unbSegmentV3 : unbSegmentV4;
    } else if ("UNG".equals(fieldName)) {
      return level < 4 ? ungSegmentV3 : ungSegmentV4;
    } else if ("UNE".equals(fieldName)) {
      return level < 4 ? uneSegmentV3 : uneSegmentV4;
    } else if ("UNZ".equals(fieldName)) {
      return level < 4 ? unzSegmentV3 : unzSegmentV4;
    }

    return null;
  }

  @Override
  public Segment readRecord(final IntRange lineInfo,
                                final String line)
      throws DnsException {
    // A UNA line only changes the delimiters and yields null; every other line must be the UNB
    // header.
    if (line.startsWith("UNA")) {
      return parseUna(lineInfo, line);
    } else {
      return parseInterchange(lineInfo, line);
    }
  }

  @Override
  public String getName() {
    // Builds the UNA string from the current settings: component and element separators, a literal
    // '.', the release character, then the repetition separator with '\0' shown as a space. With
    // the defaults this gives UNA:+.?* followed by the apostrophe.
    DelimiterSettings settings = getSettings();
    String name =
        "UNA" + settings.getComponentSeparator()
            + settings.getElementSeparator() + '.'
            + settings.getReleaseCharacter()
            + getDecimalMark(settings);

    char releaseChar = settings.getSegmentTerminator();
    // Here releaseChar holds the segment terminator. A '\0' terminator, as parseUnaString sets
    // when the UNA line ends early or with CR or LF, is left out.
    if (releaseChar != 0) {
      name = name + releaseChar;
    }

    return name;
  }

  @Override
  public void writeHeader(final Segment ediSegment) {
    // Goes through lookupType, so the definition follows the current syntax level.
    ediSegment.define(lookupType("UNB"));
  }

  @Override
  public void writeFooter(final Segment ediSegment) {
    ediSegment.define(lookupType("UNG"));
  }

  @Override
  public void writeColumn(final MessageDefinition message,
                                       final String namespace,
                                       final Segment ediSegment) {
    // With a message definition, its first entry defines the segment; otherwise the segment is
    // defined by the bare UNH tag.
    if (message != null) {
      ediSegment.define(message.getEntry(0));
    } else {
      ediSegment.define("UNH");
    }

    // Element 1 gets the namespace argument in component 0, the first character of the namespace
    // override in component 1, its next three characters in component 2, and the syntax identifier
    // in component 3. For override "D96A" this gives "D" and "96A". An override of one to three
    // characters fills only component 1; a null or empty one fills neither.
    ediSegment.setValue(1, 0, namespace);

    String override = getNamespace();
    if (override != null && override.length() >= 1) {
      ediSegment.setValue(1, 1, override.substring(0, 1));
    }
    if (override != null && override.length() >= 4) {
      ediSegment.setValue(1, 2, override.substring(1, 4));
    }
    ediSegment.setValue(1, 3, getSyntaxId());
  }

  @Override
  public void writeBody(final Segment ediSegment) {
    // Each key tag must carry its control number before output: element 4 for the primary and
    // secondary keys, element 0 for the tertiary key. Other tags pass unchecked. A missing value
    // throws the exception built by EdiUtils.missingElement with the segment's location.
    if (matchesPrimaryKey(ediSegment.getTag())) {
      if (!ediSegment.hasValue(4)) {
        throw EdiUtils.missingElement(ediSegment.getLocation(),
            "Control Number");
      }
    } else if (matchesSecondaryKey(ediSegment.getTag())) {
      if (!ediSegment.hasValue(4)) {
        throw EdiUtils.missingElement(ediSegment.getLocation(),
            "Control Number");
      }
    } else if (matchesTertiaryKey(ediSegment.getTag())) {
      if (!ediSegment.hasValue(0)) {
        throw EdiUtils.missingElement(ediSegment.getLocation(),
            "Control Number");
      }
    }
  }

  /**
   * @param lineInfo lineInfo.
   * @param line line.
   * @return always null.
   * @throws DnsException DnsException.
   */
  private Segment parseUna(final IntRange lineInfo,
                                   final String line)
      throws DnsException {
    // Parsed with exact false, so a space release character stays a space. setSettings then stores
    // the settings back and repeats the repetition-separator conversion, which leaves an already
    // converted '\0' unchanged.
    DelimiterSettings settings = getSettings();
    parseUnaString(line, settings, false);
    setSettings(settings);

    // Do not return the UNA segment
    return null;
  }

  /**
   * @param lineInfo lineInfo.
   * @param line    line.
   * @return the UNB segment.
   * @throws DnsException DnsException.
   */
  private Segment parseInterchange(final IntRange lineInfo,
                                           final String line)
      throws DnsException {
    // Any line not starting with UNB is rejected with code 1099.
    if (!line.startsWith("UNB")) {
      throw new DnsException(1099,
          "Could not locate UNB segment."
              + " Make sure the Encoding set"
              + " matches the document encoding.");
    }

    // Retrieve the syntax version from the UNB segment
    int plus = line.indexOf(getSettings().getComponentSeparator());
    // The version is the single character after the first component separator. For UNB+UNOC:3+…
    // the separator is at index 8, so "3" is taken. Without a separator, indexOf gives -1 and the
    // first character, "U", is taken. This must come before lookupType below so the header
    // definition matches the level.
    setSyntaxVersion(line.substring(plus + 1, plus + 2));

    // The reader is cleared and given the current delimiters and header definition before reading,
    // so nothing from an earlier interchange carries over; finish completes the segment that
    // getSegment returns.
    interchange.clear();
    interchange.setDelimiters(getSettings());
    interchange.setHeaderDefinition(lookupType("UNB"));
    interchange.read(lineInfo, line);
    interchange.finish();

    // Return the UNB segment
    return interchange.getSegment();
  }

  /**
   * @param id id.
   * @param fieldType fieldType.
   */
  private void defineSegment(final String id, final SegmentDefinition fieldType) {
    // Builds the V4 variant: the shared fields first, then extra components and longer date
    // lengths.
    defineFields(id, fieldType);

    if ("UNB".equals(id)) {
      CompositeDefinition component =
          fieldType.getComposite(0);
      // These are appended to UNB1 after the identifier and version: a code list directory version
      // and a character encoding.
      addComponent(component, 1, 1, 6, true,
          "Service code list directory version number");
      addComponent(component, 3, 1, 3, true,
          "Character encoding, coded");

      component =
          fieldType.getComposite(1);
      addComponent(component, 3, 1, 35, true,
          "Interchange sender internal identification");
      addComponent(component, 3, 1, 35, true,
          "Interchange sender internal sub-identification");

      component =
          fieldType.getComposite(2);
      addComponent(component, 3, 1, 35, true,
          "Interchange recipient internal identification");
      addComponent(component, 3, 1, 35, true,
          "Interchange recipient internal sub-identification");

      component =
          fieldType.getComposite(3);
      // The first component of UNB4, the date, goes from exactly 6 to exactly 8 characters. The
      // cast relies on components being ElementDefinition instances, as addComponent's own cast
      // does.
      ElementDefinition elementDefinition = (ElementDefinition) component.getComponent(0);
      elementDefinition.setMinLength(8);
      elementDefinition.setMaxLength(8);
    } else if ("UNG".equals(id)) {
      CompositeDefinition component =
          fieldType.getComposite(3);
      // UNG4's date gets the same 8-character length.
      ElementDefinition elementDefinition = (ElementDefinition) component.getComponent(0);
      elementDefinition.setMinLength(8);
      elementDefinition.setMaxLength(8);
    }
  }

  /**
   * @param id id.
   * @param fieldType fieldType.
   */
  private void defineRoutingFields(final String id, final SegmentDefinition fieldType) {
    // Builds the V3 variant: the shared fields, plus one routing address component each on UNB2
    // and UNB3. UNG, UNE and UNZ get only the shared fields.
    defineFields(id, fieldType);

    CompositeDefinition component;
    if ("UNB".equals(id)) {
      component =
          fieldType.getComposite(1);
      addComponent(component, 3, 1, 14, true,
          "Address for reverse routing");

      component =
          fieldType.getComposite(2);
      addComponent(component, 3, 1, 14, true,
          "Routing address");
    }
  }

  /**
   * @param id id.
   * @param fieldType fieldType.
   */
  private void defineFields(final String id, final SegmentDefinition fieldType) {
    ((BaseSegmentDefinition) fieldType).setId(id);
    // Builds the layout shared by both versions. Composites are fetched by index right after being
    // added, so each getComposite index must match the order of the addComposite and addElement
    // calls: UNB5 is entry 4, so UNB6 is composite 5, and for UNG, UNG7 is entry 6.
    fieldType.setTag(id);
    if ("UNB".equals(id)) {
      fieldType.addComposite("UNB1", false, "SYNTAX IDENTIFIER");
      CompositeDefinition component =
          fieldType.getComposite(0);
      addComponent(component, 1, 4, 4, false, "Syntax identifier");
      addComponent(component, 3, 1, 1, false, "Syntax version number");

      fieldType.addComposite("UNB2", false, "INTERCHANGE SENDER");
      component =
          fieldType.getComposite(1);
      addComponent(component, 3, 1, 35, false, "Interchange sender identification");
      addComponent(component, 3, 1, 4, true, "Identification code qualifier");

      fieldType.addComposite("UNB3", false, "INTERCHANGE RECIPIENT");
      component =
          fieldType.getComposite(2);
      addComponent(component, 3, 1, 35, false, "Interchange recipient identification");
      addComponent(component, 3, 1, 4, true, "Identification code qualifier");

      fieldType.addComposite("UNB4", false, "DATE AND TIME OF PREPARATION");
      component =
          fieldType.getComposite(3);
      addComponent(component, 5, 6, 6, false, "Date");
      addComponent(component, 6, 4, 4, false, "Time");

      addElement(fieldType, "UNB5", 3, 1, 35, false,
          "Interchange control reference");

      fieldType.addComposite("UNB6", true, "RECIPIENT'S REFERENCE/PASSWORD DETAILS");
      component =
          fieldType.getComposite(5);
      addComponent(component, 3, 1, 14, true, "Recipient reference/password");
      addComponent(component, 3, 2, 2, true, "Recipient reference/password qualifier");

      addElement(fieldType, "UNB7", 3, 1, 14, true, "Application reference");
      addElement(fieldType, "UNB8", 3, 0, 1, true, "Processing priority code");
      addElement(fieldType, "UNB9", 4, 0, 1, true, "Acknowledgement request");
      addElement(fieldType, "UNB10", 3, 0, 35, true, "Interchange agreement identifier");
      addElement(fieldType, "UNB11", 4, 0, 1, true, "Test indicator");
    } else if ("UNG".equals(id)) {
      addElement(fieldType, "UNG1", 3, 1, 6, false, "Message group identification");

      fieldType.addComposite("UNG2", false, "APPLICATION SENDER IDENTIFICATION");
      CompositeDefinition component =
          fieldType.getComposite(1);
      addComponent(component, 3, 1, 35, false, "Application sender identification");
      addComponent(component, 3, 1, 4, true, "Identification code qualifier");

      fieldType.addComposite("UNG3", false, "APPLICATION RECIPIENT IDENTIFICATION");
      component =
          fieldType.getComposite(2);
      addComponent(component, 3, 1, 35, false, "Application recipient identification");
      addComponent(component, 3, 1, 4, true, "Identification code qualifier");

      fieldType.addComposite("UNG4", false, "DATE AND TIME OF PREPARATION");
      component =
          fieldType.getComposite(3);
      addComponent(component, 5, 6, 6, false, "Date");
      addComponent(component, 6, 4, 4, false, "Time");

      addElement(fieldType, "UNG5", 3, 1, 14, false,
          "Group reference number");
      addElement(fieldType, "UNG6", 3, 1, 3, true, "Controlling agency, coded");

      fieldType.addComposite("UNG7", true, "MESSAGE VERSION");
      component =
          fieldType.getComposite(6);
      addComponent(component, 3, 1, 3, false, "Message version number");
      addComponent(component, 3, 1, 3, false, "Message release number");
      addComponent(component, 3, 1, 6, true, "Association assigned code");

      addElement(fieldType, "UNG8", 3, 1, 14, true, "Application password");
    } else if ("UNE".equals(id)) {
      addElement(fieldType, "UNE1", 4, 1, 6, false, "Group control count");
      addElement(fieldType, "UNE2", 3, 1, 14, false,
          "Group reference number");
    } else if ("UNZ".equals(id)) {
      addElement(fieldType, "UNZ1", 4, 1, 6, false,
          "Interchange control count");
      addElement(fieldType, "UNZ2", 3, 1, 14, false,
          "Interchange control reference");
    }
  }

  /**
   * Adds an element to a segment definition.
   *
   * @param segType segType.
   * @param id id.
   * @param type type.
   * @param minlen minlen.
   * @param maxlen maxlen.
   * @param isCond isCond.
   * @param name name.
   */
  private void addElement(final SegmentDefinition segType,
                                      final String id,
                                      final int type,
                                      final int minlen,
                                      final int maxlen,
                                      final boolean isCond,
                                      final String name) {
    // The description is registered only when enabled, against the element just appended, found at
    // the last index. This relies on addElement appending at the end.
    segType.addElement(id, type, minlen, maxlen, isCond, name);
    if (isEnabled()) {
      ElementDefinition elementDefinition = (ElementDefinition)
          segType.getElement(segType.getElementCount() - 1);
      ElementDescriptions.register(1, elementDefinition, name);
    }
  }

  /**
   * Adds a component to a composite definition.
   *
   * @param component component
   * @param type type
   * @param minlen minlen
   * @param maxlen maxlen
   * @param isCond isCond
   * @param name name
   */
  private void addComponent(final CompositeDefinition component,
                            final int type,
                            final int minlen,
                            final int maxlen,
                            final boolean isCond,
                            final String name) {
    // Works the same way as addElement, for the component just appended to the composite.
    component.addComponent(type, minlen, maxlen, isCond, name);
    if (isEnabled()) {
      ElementDefinition elementDefinition = (ElementDefinition)
          component.getComponent(component.getComponentCount() - 1);
      ElementDescriptions.register(1, elementDefinition, name);
    }
  }

  /**
   * Initialize the segment tags.
   */
  private void initSegmentNames() {
    // The six service tags; lookupType returns a definition for only four of them.
    this.keys = new String[]{
        "UNB", "UNG", "UNH", "UNT",
        "UNE", "UNZ", };
  }

  /**
   * Initialize the segments.
   */
  private void initSegments() {
    // Everything is cleared first, so rebuilding after an enabled change does not append the
    // fields a second time.
    this.unbSegmentV3.clear();
    this.ungSegmentV3.clear();
    this.uneSegmentV3.clear();
    this.unzSegmentV3.clear();
    this.unbSegmentV4.clear();
    this.ungSegmentV4.clear();
    this.uneSegmentV4.clear();
    this.unzSegmentV4.clear();

    // V3 definitions come from defineRoutingFields, V4 definitions from defineSegment.
    defineRoutingFields("UNB", this.unbSegmentV3);
    defineRoutingFields("UNG", this.ungSegmentV3);
    defineRoutingFields("UNE", this.uneSegmentV3);
    defineRoutingFields("UNZ", this.unzSegmentV3);
    defineSegment("UNB", this.unbSegmentV4);
    defineSegment("UNG", this.ungSegmentV4);
    defineSegment("UNE", this.uneSegmentV4);
    defineSegment("UNZ", this.unzSegmentV4);
  }

  /**
   * Returns the repetition separator, a space in place of '\0'.
   *
   * @param settings settings
   * @return character
   */
  private static char getDecimalMark(final DelimiterSettings settings) {
    // Inverse of setReleaseChar: a '\0' repetition separator is written as a space, so the UNA
    // string keeps its fixed positions.
    return settings.getRepetitionSeparator()
        == '\0'
            ? ' ' : settings.getRepetitionSeparator();
  }

  /**
   * Sets the repetition separator, '\0' in place of a space.
   *
   * @param settings settings
   * @param releaseChar releaseChar
   */
  private static void setReleaseChar(final DelimiterSettings settings,
                                     final char releaseChar) {
    // Only a space is mapped to '\0'; every other character, '\0' included, is stored unchanged.
    if (releaseChar != ' ') {
      settings.setRepetitionSeparator(releaseChar);
    } else {
      settings.setRepetitionSeparator('\0');
    }
  }

  /**
   * Parse a UNA string and set the provided Settings object.
   *
   * @param line line to parse.
   * @param settings settings object to set.
   * @param exact  when true, a space release character becomes '\0'.
   */
  public static void parseUnaString(final String line,
                                    final DelimiterSettings settings,
                                    final boolean exact) {
    // Positions after "UNA" are fixed: index 3 component, 4 element, 5 skipped, 6 release, 7
    // repetition, 8 segment terminator. For example, UNA:+.? ' gives ':', '+', '?', a '\0'
    // repetition separator from the space, and an apostrophe terminator. A line shorter than 8
    // characters throws StringIndexOutOfBoundsException.
    int i = 3;
    settings.setComponentSeparator(line.charAt(i++));
    settings.setElementSeparator(line.charAt(i++));
    i++;
    settings.setReleaseCharacter(line.charAt(i++));

    // A space release character becomes '\0' only in exact mode; parseUna passes false and keeps
    // the space.
    if (exact && settings.getReleaseCharacter() == ' ') {
      settings.setReleaseCharacter('\0');
    }

    setReleaseChar(settings, line.charAt(i++));
    char recordTerminator = '\0';
    // A line that ends after the repetition separator, or continues with CR or LF, leaves the
    // terminator '\0', which getName then omits.
    if (line.length() > i) {
      recordTerminator = line.charAt(i);
      if (recordTerminator == '\r'
          || recordTerminator == '\n') {
        recordTerminator = '\0';
      }
    }
    settings.setSegmentTerminator(recordTerminator);
  }
}
