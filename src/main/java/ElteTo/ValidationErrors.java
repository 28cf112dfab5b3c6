/*
 * Checks connection properties against per-property rules and gathers every failure into one text
 * report. The constructor indexes validator definitions by lower-cased name. validate walks the
 * rule map, applies each rule to the matching property value and appends grouped messages.
 * throwIfErrors then raises one exception holding the whole report. The report is never cleared,
 * so repeated validate calls add to it.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ValidationErrors {
    private final Hashtable<String, Object> properties;
    private final Validator validator;
    private final HashMap<String, ValidatorDefinition> validatorsByName;
    private final StringBuilder errors;
    /**
     * Read from the isunittest property, defaulting to false; selects the key order that validate
     * uses.
     */
    private final boolean unitTest;

    public ValidationErrors(Hashtable<String, Object> hashtable, List<ValidatorDefinition> list, Validator validator) {
        this.properties = hashtable;
        this.validator = validator;
        this.errors = new StringBuilder();
        this.unitTest = PlatformInfo.toBoolean((String)hashtable.get("isunittest"), false);
        this.validatorsByName = new HashMap<>();
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ValidatorDefinition validatorDefinition = list.get(i);
                // Names are lower-cased so that lookups in validateProperty ignore case; a later
                // definition with the same name replaces an earlier one.
                this.validatorsByName.put(validatorDefinition.name.toLowerCase(), validatorDefinition);
            }
        }
    }

    public void validate(HashMap<String, ValidationRule[]> rulesByProperty) throws SqlException {
        if (rulesByProperty == null || rulesByProperty.size() == 0) {
            return;
        }
        // The unit-test flag chooses orderedKeys over sortedKeys, and the chosen order is the
        // order in which properties appear in the report.
        String[] keys = this.unitTest ? PlatformInfo.orderedKeys(rulesByProperty) : PlatformInfo.sortedKeys(rulesByProperty);
        for (String key : keys) {
            String lowerKey = key.toLowerCase();
            // Values are looked up by lower-cased key; a property with no value is not validated
            // at all.
            Object value = this.properties.get(lowerKey);
            if (value == null) continue;
            this.validateProperty(lowerKey, value, rulesByProperty.get(key));
        }
    }

    /**
     * Throws one CORE-category exception holding every recorded message; with nothing recorded it
     * returns null, so it never hands back an exception object.
     */
    public SqlException throwIfErrors() throws SqlException {
        if (this.errors.length() > 0) {
            throw Exceptions.create(new ErrorInfo.Builder().message(this.errors.toString()).category(ErrorCategory.CORE).code(327683).build());
        }
        return null;
    }

    private void validateProperty(String name, Object value, ValidationRule[] rules) throws SqlException {
        if (rules == null || rules.length == 0) {
            return;
        }
        ArrayList<String> messages = new ArrayList<String>();
        // A property without a validator definition is skipped even when rules exist for it.
        ValidatorDefinition validatorDefinition = this.validatorsByName.get(name);
        if (validatorDefinition == null) {
            return;
        }
        String displayName = validatorDefinition.displayName;
        ValidationRule[] rulesCopy = rules;
        int n = rules.length;
        for (int i = 0; i < n; ++i) {
            ValidationRule validationRule = rulesCopy[i];
            ParseResult parseResult = validationRule.apply(validatorDefinition, value, this.validator);
            // A null result means the rule passed and adds no message.
            if (parseResult.isNull()) continue;
            messages.add(parseResult.getText());
            // a flagged result stops checking further rules for this property
            if (parseResult.isFlag()) {
                this.appendErrors(displayName, messages.size(), messages);
                return;
            }
        }
        int count = messages.size();
        if (count > 0) {
            this.appendErrors(displayName, count, messages);
        }
    }

    private void appendErrors(String displayName, int count, List<String> messages) {
        // Each property's block starts on a new line after whatever was already recorded.
        this.errors.append("\r\n");
        // Example: two messages for display name Port produce a dashed line, then "Validation
        // errors for property 'Port': ", then each message on its own line after a bullet; a
        // single message drops the plural s.
        StringBuilder stringBuilder = new StringBuilder("------------------------------------------------").append("\r\n").append("Validation error" + (count == 1 ? "" : "s") + " for property '" + displayName + "': ").append("\r\n");
        for (int i = 0; i < count; ++i) {
            if (i > 0) {
                stringBuilder.append("\r\n");
            }
            stringBuilder.append("\u2022 ").append(messages.get(i));
        }
        this.errors.append(stringBuilder);
    }
}
