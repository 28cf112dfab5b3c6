/*
 * Builds and post-processes a GET request that lists the deleted records of a view. prepare runs
 * first and fixes the endpoint, JSON path and method. Then, for each returned row, applyPaging
 * decides whether a next-page value is passed on, and applyFields turns the raw fields into the
 * key columns that identify each deletion.
 */
package ElteTo;

import java.util.Locale;

public class DeletedDocumentsQuery
    extends DocumentsQuery {
    /**
     * True when the view name is Documents in any letter case; decides whether version numbers are
     * part of the deletion key.
     */
    private boolean documentsView;

    public DeletedDocumentsQuery() {
        this.documentsView = false;
    }

    @Override
    public void prepare() throws SqlException {
        // Views whose metadata lacks the deleted-records endpoint property are rejected before any
        // request is built.
        TableDefinition tableInfo = MetadataProvider.lookup(this.connection, this.viewName, true);
        if (PlatformInfo.isBlank(tableInfo.getProperty("other:getdeletedendpoint"))) {
            throw Exceptions.create(393220, ErrorCategory.SQL, "GetDeleted is not supported for the view {0}.", this.viewName);
        }
        // A limit of -1 means unset, so applyPaging reads it from the first row read.
        this.limit = -1;
        this.documentsView = PlatformInfo.equalsIgnoreCase("Documents", this.viewName);
        // A custom URL replaces the base URL plus endpoint entirely.
        if (PlatformInfo.isBlank(this.customUrl)) {
            this.url = this.settings.get("baseurl") + tableInfo.getProperty("other:getdeletedendpoint");
        } else {
            this.url = this.customUrl;
        }
        this.path = "/json/data";
        this.method = "get";
    }

    @Override
    public void applyPaging(DataRow deletedRow) throws SqlException {
        // The page size comes from the row's limit field on the first call; if that field is
        // missing or unreadable the value stays -1 and is read again on the next row.
        if (this.limit == -1) {
            this.limit = PlatformInfo.toInt(deletedRow.get("limit"), -1);
        }
        // Once rowCount equals the page size, the row's nextpage value is copied into rows@next;
        // with a limit of 200 this happens when rowCount reaches 200.
        if (this.rowCount == this.limit) {
            deletedRow.set("rows@next", deletedRow.get("nextpage"));
        }
    }

    @Override
    public void applyFields(DataRow deletedRow) throws SqlException {
        if (this.documentsView) {
            // DELETEBY lists the columns that identify a deleted record; Documents rows also carry
            // major and minor version numbers copied from the raw fields.
            deletedRow.set("DELETEBY", "Id,MajorVersionNumber,MinorVersionNumber,DateDeleted");
            deletedRow.set("MajorVersionNumber", deletedRow.get("major_version_number__v"));
            deletedRow.set("MinorVersionNumber", deletedRow.get("minor_version_number__v"));
        } else {
            deletedRow.set("DELETEBY", "Id,DateDeleted");
        }
        // The raw deletion date is parsed with the preferred date formats and the default locale,
        // then stored back as text.
        String dateFormats = ConnectorRegistry.settings.get(DriverSetting.PreferredDateFormats);
        deletedRow.set("DateDeleted", DateValue.parse(deletedRow.get("date_deleted"), dateFormats, false, true, Locale.getDefault()).toString());
    }

    @Override
    public String getBodyText() {
        // No body text is supplied; prepare sets the method to get.
        return null;
    }
}
