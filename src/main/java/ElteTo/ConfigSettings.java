/*
 * Reads driver settings from a SettingsStore on first request and caches each in a wrapper field,
 * so later calls return the stored value and later changes to the store are not seen.
 */
package ElteTo;

import java.util.Locale;

public class ConfigSettings {
    private SettingsStore source;
    private Integer verbosity;
    private Boolean queryPassthrough;
    private Boolean disableTelemetry;
    private Boolean realDb;
    private Boolean upperCaseIdentifiers;
    private Locale culture;

    public ConfigSettings(SettingsStore source) {
        this.source = source;
    }

    /**
     * A parse failure gives 1, the same value passed as the default.
     */
    public int getVerbosity() {
        if (this.verbosity == null) {
            String valObj = this.source.getString("Verbosity");
            try {
                this.verbosity = PlatformInfo.parseInt(valObj, 1);
            } catch (SqlException e) {
                this.verbosity = 1;
            }
        }
        return ((Integer)this.verbosity).intValue();
    }

    public boolean isQueryPassthrough() {
        if (this.queryPassthrough == null) {
            // The key itself is read first: QueryPassthroughAlternativeName names the setting to
            // consult, defaulting to QueryPassthrough, and that setting's value is parsed, with
            // false on failure.
            String valObj = this.source.getString(this.source.getString(DriverSetting.QueryPassthroughAlternativeName, "QueryPassthrough"));
            try {
                this.queryPassthrough = PlatformInfo.parseBoolean(valObj, false);
            } catch (SqlException e) {
                this.queryPassthrough = false;
            }
        }
        return ((Boolean)this.queryPassthrough).booleanValue();
    }

    public boolean isTelemetryDisabled() {
        if (this.disableTelemetry == null) {
            String valObj = this.source.getString("DisableTelemetry");
            // A blank setting takes the platform default for DisableTelemetry, which itself falls
            // back to false.
            if (PlatformInfo.isBlank(valObj)) {
                valObj = PlatformInfo.defaultValue("DisableTelemetry", "false");
            }
            try {
                this.disableTelemetry = PlatformInfo.parseBoolean(valObj, false);
            } catch (SqlException e) {
                this.disableTelemetry = false;
            }
        }
        return ((Boolean)this.disableTelemetry).booleanValue();
    }

    public boolean isRealDb() {
        if (this.realDb == null) {
            // Comes from the RealDB environment variable, not the store; only a case-insensitive
            // TRUE gives true.
            this.realDb = Boolean.valueOf(PlatformInfo.equalsIgnoreCase(System.getenv("RealDB"), "TRUE"));
        }
        return ((Boolean)this.realDb).booleanValue();
    }

    public boolean isUpperCaseIdentifiers() {
        if (this.upperCaseIdentifiers == null) {
            this.upperCaseIdentifiers = Boolean.valueOf(this.source.getBoolean("UpperCaseIdentifiers", false));
        }
        return ((Boolean)this.upperCaseIdentifiers).booleanValue();
    }

    public Locale getCulture() throws SqlException {
        if (this.culture == null) {
            // The culture setting wins; CultureName is consulted only when it is blank.
            String cultureName = this.source.getString("culture");
            if (PlatformInfo.isBlank(cultureName)) {
                cultureName = this.source.getString(DriverSetting.CultureName, (String) null);
            }
            this.culture = LocaleUtil.forName(cultureName);
        }
        return this.culture;
    }
}
