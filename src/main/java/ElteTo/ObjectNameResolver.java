/*
 * Criteria visitor registered under RuleType.ResolveObjectNames. For each statement that
 * references a table or a column, it binds fields against the metadata client.
 */
package ElteTo;

import java.util.List;

/**
 * Visitor that resolves the object names used in a statement.
 */
final class ObjectNameResolver extends CriteriaVisitor {

    public ObjectNameResolver(final MetadataClient metadataClient, final List<Exception> parseExceptions) {
        super(RuleType.ResolveObjectNames, metadataClient, parseExceptions);
    }

    @Override
    public void visit(final SqlStatement statement, final VisitContext info) {
        // A new binder is created for each statement, and it reports into the visitor's shared
        // errors list.
        final FieldBinder bindfields = new FieldBinder(null, errors);
        bindfields.bind(statement, metadataClient, info);
    }

    @Override
    protected boolean accepts(final SqlStatement statement) {
        return referencesTable(statement) || referencesColumn(statement);
    }
}
