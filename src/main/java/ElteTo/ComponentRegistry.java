/*
 * Keeps a fixed, in-memory table of component types in which each row is a six-column String array
 * addressed through the INDEX_ constants. A static initializer fills the table once when the class
 * is first initialized, and getEntries hands out that same Vector, so every caller reads one
 * shared list in insertion order. Rows form two levels: a top-level row has empty property and
 * parent columns, and the rows that name it as parent follow it directly. Rows at both levels
 * carry the metadata and configuration paths of their top-level component, so a subcomponent's
 * paths equal its parent's.
 */
package ElteTo;

import java.util.Vector;

/**
 * Offers no instances and no lookup methods; callers scan the rows from getEntries and pick
 * columns by index, so row[INDEX_NAME] on the first row gives Objectlifecycle.
 */
public class ComponentRegistry {

    // Column indices for entries
    public static int INDEX_NAME = 0;
    /**
     * Holds the key under which a subcomponent appears within its parent; on top-level rows it is
     * the empty string. The key is not unique across the table: states occurs under both
     * Objectlifecycle and Doclifecycle, and roles under both Doclifecycle and Sharingrule, so a
     * lookup by property must also match INDEX_PARENT.
     */
    public static int INDEX_PROPERTY = 1;
    /**
     * In the rows below, "true" appears exactly on rows that have a non-empty parent, and "false"
     * on top-level rows; the caller reads it with PlatformInfo.toBoolean.
     */
    public static int INDEX_IS_SUBCOMPONENT = 2;
    /**
     * Names the top-level row a subcomponent belongs to, or is empty on top-level rows; every
     * non-empty value here equals the INDEX_NAME of a row marked false. Collecting the children of
     * Job means keeping rows whose column 3 equals Job, which yields the thirteen action rows from
     * Changestatejobaction to Documentperiodicreviewjobaction and leaves out Jobmetadata, whose
     * parent is empty.
     */
    public static int INDEX_PARENT = 3;
    /**
     * On a top-level row this is /metadata/components/ followed by the component's name; on a
     * subcomponent it is copied from the parent, so Typefield gives
     * /metadata/components/Objecttype rather than a path of its own.
     */
    public static int INDEX_METADATA_PATH = 4;
    /**
     * Uses the same pattern as the metadata path, but under /configuration/, so on every row the
     * two paths end in the same segment; Subtab, for example, maps to /configuration/Tab.
     */
    public static int INDEX_CONFIGURATION_PATH = 5;

    /**
     * Filled by the static block below, in the order the rows appear there; the field is final, so
     * the reference never changes, but the list and the arrays inside it can still be altered by
     * anyone who obtains it through getEntries.
     */
    private static final Vector<String[]> entries = new Vector<>();

    static {
        // Add the list of all components with their details
        entries.add(new String[]{"Objectlifecycle", "", "false", "", "/metadata/components/Objectlifecycle", "/configuration/Objectlifecycle"});
        // The rows through Objectlifecyclepermission are children of Objectlifecycle: each keeps
        // its parent's two paths and sets a property such as states, entry_criteria or
        // lifecycleRoles, which differs from the row's own name.
        entries.add(new String[]{"Objectlifecyclestate", "states", "true", "Objectlifecycle", "/metadata/components/Objectlifecycle", "/configuration/Objectlifecycle"});
        entries.add(new String[]{"Objectlifecyclestateentrycriterion", "entry_criteria", "true", "Objectlifecycle", "/metadata/components/Objectlifecycle", "/configuration/Objectlifecycle"});
        entries.add(new String[]{"Objectlifecyclestateentryaction", "entry_actions", "true", "Objectlifecycle", "/metadata/components/Objectlifecycle", "/configuration/Objectlifecycle"});
        entries.add(new String[]{"Objectlifecyclestateuseraction", "user_actions", "true", "Objectlifecycle", "/metadata/components/Objectlifecycle", "/configuration/Objectlifecycle"});
        entries.add(new String[]{"Objectlifecycleevent", "event_actions", "true", "Objectlifecycle", "/metadata/components/Objectlifecycle", "/configuration/Objectlifecycle"});
        entries.add(new String[]{"Objectlifecyclerole", "lifecycleRoles", "true", "Objectlifecycle", "/metadata/components/Objectlifecycle", "/configuration/Objectlifecycle"});
        entries.add(new String[]{"Objectlifecyclepermission", "permissions", "true", "Objectlifecycle", "/metadata/components/Objectlifecycle", "/configuration/Objectlifecycle"});
        entries.add(new String[]{"Actiontrigger", "", "false", "", "/metadata/components/Actiontrigger", "/configuration/Actiontrigger"});
        // Here the property repeats the component's own name, a form used by many children below,
        // such as Appsecurityfield and Picklistentry, while other children use a lower-case or
        // camel-case key.
        entries.add(new String[]{"Actionblock", "Actionblock", "true", "Actiontrigger", "/metadata/components/Actiontrigger", "/configuration/Actiontrigger"});
        entries.add(new String[]{"Draftactionblock", "Draftactionblock", "true", "Actiontrigger", "/metadata/components/Actiontrigger", "/configuration/Actiontrigger"});
        // This top-level row comes right after the Actiontrigger children and starts a new group;
        // a scan that files each child under the last top-level row seen depends on every child
        // following its parent, which holds for all rows in this block.
        entries.add(new String[]{"Accountmessage", "", "false", "", "/metadata/components/Accountmessage", "/configuration/Accountmessage"});
        entries.add(new String[]{"Appsecurityrule", "", "false", "", "/metadata/components/Appsecurityrule", "/configuration/Appsecurityrule"});
        entries.add(new String[]{"Appsecurityfield", "Appsecurityfield", "true", "Appsecurityrule", "/metadata/components/Appsecurityrule", "/configuration/Appsecurityrule"});
        entries.add(new String[]{"Appsecurityassignment", "Appsecurityassignment", "true", "Appsecurityrule", "/metadata/components/Appsecurityrule", "/configuration/Appsecurityrule"});
        entries.add(new String[]{"Atomicsecurity", "", "false", "", "/metadata/components/Atomicsecurity", "/configuration/Atomicsecurity"});
        // Atomicsecurity's children use role-prefixed camel-case keys, such as roleFields here,
        // while Docatomicsecurity below uses each child's own name as its key.
        entries.add(new String[]{"Fieldsecurity", "roleFields", "true", "Atomicsecurity", "/metadata/components/Atomicsecurity", "/configuration/Atomicsecurity"});
        entries.add(new String[]{"Objectcontrolsecurity", "roleObjectControls", "true", "Atomicsecurity", "/metadata/components/Atomicsecurity", "/configuration/Atomicsecurity"});
        entries.add(new String[]{"Actionsecurity", "roleActions", "true", "Atomicsecurity", "/metadata/components/Atomicsecurity", "/configuration/Atomicsecurity"});
        entries.add(new String[]{"Workflowactionsecurity", "roleWorkflowActions", "true", "Atomicsecurity", "/metadata/components/Atomicsecurity", "/configuration/Atomicsecurity"});
        entries.add(new String[]{"Relationshipsecurity", "roleRelationships", "true", "Atomicsecurity", "/metadata/components/Atomicsecurity", "/configuration/Atomicsecurity"});
        entries.add(new String[]{"Checklisttype", "", "false", "", "/metadata/components/Checklisttype", "/configuration/Checklisttype"});
        entries.add(new String[]{"Checklistmatchingfield", "Checklistmatchingfield", "true", "Checklisttype", "/metadata/components/Checklisttype", "/configuration/Checklisttype"});
        entries.add(new String[]{"Clientdistribution", "", "false", "", "/metadata/components/Clientdistribution", "/configuration/Clientdistribution"});
        entries.add(new String[]{"Pageclientcode", "Pageclientcode", "true", "Clientdistribution", "/metadata/components/Clientdistribution", "/configuration/Clientdistribution"});
        entries.add(new String[]{"Customwebapi", "", "false", "", "/metadata/components/Customwebapi", "/configuration/Customwebapi"});
        entries.add(new String[]{"Dashboard", "", "false", "", "/metadata/components/Dashboard", "/configuration/Dashboard"});
        entries.add(new String[]{"Docatomicsecurity", "", "false", "", "/metadata/components/Docatomicsecurity", "/configuration/Docatomicsecurity"});
        entries.add(new String[]{"Docworkflowactionsecurity", "Docworkflowactionsecurity", "true", "Docatomicsecurity", "/metadata/components/Docatomicsecurity", "/configuration/Docatomicsecurity"});
        entries.add(new String[]{"Docactionsecurity", "Docactionsecurity", "true", "Docatomicsecurity", "/metadata/components/Docatomicsecurity", "/configuration/Docatomicsecurity"});
        entries.add(new String[]{"Docfield", "", "false", "", "/metadata/components/Docfield", "/configuration/Docfield"});
        entries.add(new String[]{"Docfielddependency", "", "false", "", "/metadata/components/Docfielddependency", "/configuration/Docfielddependency"});
        entries.add(new String[]{"Docfieldlayout", "", "false", "", "/metadata/components/Docfieldlayout", "/configuration/Docfieldlayout"});
        entries.add(new String[]{"Doclifecycle", "", "false", "", "/metadata/components/Doclifecycle", "/configuration/Doclifecycle"});
        // The roles key also appears on Sharingrole further down, with parent Sharingrule; only
        // the pair of property and parent tells the two rows apart.
        entries.add(new String[]{"Doclifecyclerole", "roles", "true", "Doclifecycle", "/metadata/components/Doclifecycle", "/configuration/Doclifecycle"});
        // The keys states and event_actions here match those under Objectlifecycle, so a match on
        // the key alone would return a row from each lifecycle.
        entries.add(new String[]{"Doclifecyclestate", "states", "true", "Doclifecycle", "/metadata/components/Doclifecycle", "/configuration/Doclifecycle"});
        entries.add(new String[]{"Doclifecycleevent", "event_actions", "true", "Doclifecycle", "/metadata/components/Doclifecycle", "/configuration/Doclifecycle"});
        entries.add(new String[]{"Docmatchingrule", "", "false", "", "/metadata/components/Docmatchingrule", "/configuration/Docmatchingrule"});
        entries.add(new String[]{"Docmatchingcriterion", "Docmatchingcriterion", "true", "Docmatchingrule", "/metadata/components/Docmatchingrule", "/configuration/Docmatchingrule"});
        entries.add(new String[]{"Docparticipantrule", "", "false", "", "/metadata/components/Docparticipantrule", "/configuration/Docparticipantrule"});
        entries.add(new String[]{"Docparticipantcriterion", "Docparticipantcriterion", "true", "Docparticipantrule", "/metadata/components/Docparticipantrule", "/configuration/Docparticipantrule"});
        entries.add(new String[]{"Docrelationshiptype", "", "false", "", "/metadata/components/Docrelationshiptype", "/configuration/Docrelationshiptype"});
        entries.add(new String[]{"Doctype", "", "false", "", "/metadata/components/Doctype", "/configuration/Doctype"});
        // The name column is DocumentAction while both paths end in Documentaction, so an exact,
        // case-sensitive comparison of the name with the last path segment does not match on this
        // row.
        entries.add(new String[]{"DocumentAction", "", "false", "", "/metadata/components/Documentaction", "/configuration/Documentaction"});
        entries.add(new String[]{"Documentcheck", "", "false", "", "/metadata/components/Documentcheck", "/configuration/Documentcheck"});
        entries.add(new String[]{"Documentchecksection", "", "false", "", "/metadata/components/Documentchecksection", "/configuration/Documentchecksection"});
        entries.add(new String[]{"Documentstagegroup", "", "false", "", "/metadata/components/Documentstagegroup", "/configuration/Documentstagegroup"});
        entries.add(new String[]{"Documentstage", "Documentstage", "true", "Documentstagegroup", "/metadata/components/Documentstagegroup", "/configuration/Documentstagegroup"});
        entries.add(new String[]{"Emailprocessor", "", "false", "", "/metadata/components/Emailprocessor", "/configuration/Emailprocessor"});
        entries.add(new String[]{"Formattedoutput", "", "false", "", "/metadata/components/Formattedoutput", "/configuration/Formattedoutput"});
        entries.add(new String[]{"Inboundemailaddress", "", "false", "", "/metadata/components/Inboundemailaddress", "/configuration/Inboundemailaddress"});
        entries.add(new String[]{"Integrationrule", "", "false", "", "/metadata/components/Integrationrule", "/configuration/Integrationrule"});
        entries.add(new String[]{"Queryobjectrule", "Queryobjectrule", "true", "Integrationrule", "/metadata/components/Integrationrule", "/configuration/Integrationrule"});
        entries.add(new String[]{"Fieldrule", "Fieldrule", "true", "Integrationrule", "/metadata/components/Integrationrule", "/configuration/Integrationrule"});
        entries.add(new String[]{"Job", "", "false", "", "/metadata/components/Job", "/configuration/Job"});
        // Job has the largest group of children, thirteen rows through
        // Documentperiodicreviewjobaction, whose keys are mostly camel-case plural names such as
        // changeStateJobActions.
        entries.add(new String[]{"Changestatejobaction", "changeStateJobActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        entries.add(new String[]{"Sendnotificationjobaction", "sendNotificationJobActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        entries.add(new String[]{"Sendobjectnotificationjobaction", "sendObjectNotificationJobActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        entries.add(new String[]{"Changeobjectstatejobaction", "changeObjectStateJobActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        entries.add(new String[]{"Noopjobaction", "noopJobActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        entries.add(new String[]{"Objectnoopjobaction", "objectNoopJobActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        // The key exturlActions does not follow from the name Httppostjobaction, so the key cannot
        // be computed from the name and has to be read from this column.
        entries.add(new String[]{"Httppostjobaction", "exturlActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        entries.add(new String[]{"Sdkbatchjobaction", "sdkBatchActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        entries.add(new String[]{"Rmsintegrationjobaction", "rmsIntegrationActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        entries.add(new String[]{"Flashreportjobaction", "flashReportActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        // This name is in lower snake case, unlike the capitalized names around it, so
        // case-sensitive lookups must use it exactly as written; its key scheduledEdcJobActions
        // follows the camel-case form of the other Job children.
        entries.add(new String[]{"scheduled_edc_job_actions", "scheduledEdcJobActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        entries.add(new String[]{"Scheduleddataexportjobaction", "scheduledDataExportActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        entries.add(new String[]{"Documentperiodicreviewjobaction", "documentPeriodicReviewJobActions", "true", "Job", "/metadata/components/Job", "/configuration/Job"});
        // Jobmetadata is a separate top-level component with its own paths and no parent, even
        // though it sits right after Job's children and starts with the same letters.
        entries.add(new String[]{"Jobmetadata", "", "false", "", "/metadata/components/Jobmetadata", "/configuration/Jobmetadata"});
        entries.add(new String[]{"Labelset", "", "false", "", "/metadata/components/Labelset", "/configuration/Labelset"});
        entries.add(new String[]{"Layoutprofile", "", "false", "", "/metadata/components/Layoutprofile", "/configuration/Layoutprofile"});
        entries.add(new String[]{"Objectlayout", "Objectlayout", "true", "Layoutprofile", "/metadata/components/Layoutprofile", "/configuration/Layoutprofile"});
        entries.add(new String[]{"Layoutrule", "", "false", "", "/metadata/components/Layoutrule", "/configuration/Layoutrule"});
        entries.add(new String[]{"Lifecyclestatetype", "", "false", "", "/metadata/components/Lifecyclestatetype", "/configuration/Lifecyclestatetype"});
        entries.add(new String[]{"Lifecyclestatetypeassociation", "", "false", "", "/metadata/components/Lifecyclestatetypeassociation", "/configuration/Lifecyclestatetypeassociation"});
        entries.add(new String[]{"Link", "", "false", "", "/metadata/components/Link", "/configuration/Link"});
        entries.add(new String[]{"Matchingrule", "", "false", "", "/metadata/components/Matchingrule", "/configuration/Matchingrule"});
        entries.add(new String[]{"Messagedeliveryeventhandler", "", "false", "", "/metadata/components/Messagedeliveryeventhandler", "/configuration/Messagedeliveryeventhandler"});
        entries.add(new String[]{"Messagegroup", "", "false", "", "/metadata/components/Messagegroup", "/configuration/Messagegroup"});
        // Message is a child of Messagegroup and takes Messagegroup's paths, while
        // Messageprocessor on the next line is top-level again.
        entries.add(new String[]{"Message", "Message", "true", "Messagegroup", "/metadata/components/Messagegroup", "/configuration/Messagegroup"});
        entries.add(new String[]{"Messageprocessor", "", "false", "", "/metadata/components/Messageprocessor", "/configuration/Messageprocessor"});
        entries.add(new String[]{"Mobileshareactionconfig", "", "false", "", "/metadata/components/Mobileshareactionconfig", "/configuration/Mobileshareactionconfig"});
        entries.add(new String[]{"Mobiletab", "", "false", "", "/metadata/components/Mobiletab", "/configuration/Mobiletab"});
        entries.add(new String[]{"Notificationtemplate", "", "false", "", "/metadata/components/Notificationtemplate", "/configuration/Notificationtemplate"});
        entries.add(new String[]{"Objectaction", "", "false", "", "/metadata/components/Objectaction", "/configuration/Objectaction"});
        entries.add(new String[]{"Objectlifecyclestagegroup", "", "false", "", "/metadata/components/Objectlifecyclestagegroup", "/configuration/Objectlifecyclestagegroup"});
        entries.add(new String[]{"Objectlifecyclestage", "Objectlifecyclestage", "true", "Objectlifecyclestagegroup", "/metadata/components/Objectlifecyclestagegroup", "/configuration/Objectlifecyclestagegroup"});
        entries.add(new String[]{"Objecttype", "", "false", "", "/metadata/components/Objecttype", "/configuration/Objecttype"});
        entries.add(new String[]{"Typefield", "type_fields", "true", "Objecttype", "/metadata/components/Objecttype", "/configuration/Objecttype"});
        entries.add(new String[]{"Typeaction", "type_actions", "true", "Objecttype", "/metadata/components/Objecttype", "/configuration/Objecttype"});
        entries.add(new String[]{"Objectvalidation", "", "false", "", "/metadata/components/Objectvalidation", "/configuration/Objectvalidation"});
        entries.add(new String[]{"Objectworkflow", "", "false", "", "/metadata/components/Objectworkflow", "/configuration/Objectworkflow"});
        entries.add(new String[]{"Objectworkflowstep", "steps", "true", "Objectworkflow", "/metadata/components/Objectworkflow", "/configuration/Objectworkflow"});
        // The key cancelation_actions is snake case while its sibling's key is the single word
        // steps, so keys follow no single naming scheme even within one parent.
        entries.add(new String[]{"WorkflowCancelationAction", "cancelation_actions", "true", "Objectworkflow", "/metadata/components/Objectworkflow", "/configuration/Objectworkflow"});
        entries.add(new String[]{"Overlaytemplate", "", "false", "", "/metadata/components/Overlaytemplate", "/configuration/Overlaytemplate"});
        entries.add(new String[]{"Overlayoverride", "Overlayoverride", "true", "Overlaytemplate", "/metadata/components/Overlaytemplate", "/configuration/Overlaytemplate"});
        entries.add(new String[]{"Page", "", "false", "", "/metadata/components/Page", "/configuration/Page"});
        entries.add(new String[]{"Pagelayout", "", "false", "", "/metadata/components/Pagelayout", "/configuration/Pagelayout"});
        entries.add(new String[]{"Pagelink", "", "false", "", "/metadata/components/Pagelink", "/configuration/Pagelink"});
        entries.add(new String[]{"Picklist", "", "false", "", "/metadata/components/Picklist", "/configuration/Picklist"});
        entries.add(new String[]{"Picklistentry", "Picklistentry", "true", "Picklist", "/metadata/components/Picklist", "/configuration/Picklist"});
        entries.add(new String[]{"Queue", "", "false", "", "/metadata/components/Queue", "/configuration/Queue"});
        entries.add(new String[]{"Queueconnection", "Queueconnection", "true", "Queue", "/metadata/components/Queue", "/configuration/Queue"});
        entries.add(new String[]{"Recordaction", "", "false", "", "/metadata/components/Recordaction", "/configuration/Recordaction"});
        entries.add(new String[]{"Recordmergeeventhandler", "", "false", "", "/metadata/components/Recordmergeeventhandler", "/configuration/Recordmergeeventhandler"});
        entries.add(new String[]{"Recordroletrigger", "", "false", "", "/metadata/components/Recordroletrigger", "/configuration/Recordroletrigger"});
        entries.add(new String[]{"Recordtrigger", "", "false", "", "/metadata/components/Recordtrigger", "/configuration/Recordtrigger"});
        entries.add(new String[]{"Recordworkflowaction", "", "false", "", "/metadata/components/Recordworkflowaction", "/configuration/Recordworkflowaction"});
        entries.add(new String[]{"Renditionprofile", "", "false", "", "/metadata/components/Renditionprofile", "/configuration/Renditionprofile"});
        entries.add(new String[]{"Renditiontype", "", "false", "", "/metadata/components/Renditiontype", "/configuration/Renditiontype"});
        entries.add(new String[]{"Report", "", "false", "", "/metadata/components/Report", "/configuration/Report"});
        entries.add(new String[]{"Reportexceltemplate", "", "false", "", "/metadata/components/Reportexceltemplate", "/configuration/Reportexceltemplate"});
        entries.add(new String[]{"Reporttype", "", "false", "", "/metadata/components/Reporttype", "/configuration/Reporttype"});
        entries.add(new String[]{"Rolepermissionset", "", "false", "", "/metadata/components/Rolepermissionset", "/configuration/Rolepermissionset"});
        entries.add(new String[]{"Savedview", "", "false", "", "/metadata/components/Savedview", "/configuration/Savedview"});
        entries.add(new String[]{"Sdkjob", "", "false", "", "/metadata/components/Sdkjob", "/configuration/Sdkjob"});
        entries.add(new String[]{"Searchablefield", "", "false", "", "/metadata/components/Searchablefield", "/configuration/Searchablefield"});
        entries.add(new String[]{"Searchcollection", "", "false", "", "/metadata/components/Searchcollection", "/configuration/Searchcollection"});
        entries.add(new String[]{"Searchcollectionsection", "Searchcollectionsection", "true", "Searchcollection", "/metadata/components/Searchcollection", "/configuration/Searchcollection"});
        entries.add(new String[]{"Securityprofile", "", "false", "", "/metadata/components/Securityprofile", "/configuration/Securityprofile"});
        entries.add(new String[]{"Sharingrule", "", "false", "", "/metadata/components/Sharingrule", "/configuration/Sharingrule"});
        entries.add(new String[]{"Sharingrole", "roles", "true", "Sharingrule", "/metadata/components/Sharingrule", "/configuration/Sharingrule"});
        entries.add(new String[]{"Signaturepage", "", "false", "", "/metadata/components/Signaturepage", "/configuration/Signaturepage"});
        entries.add(new String[]{"Tab", "", "false", "", "/metadata/components/Tab", "/configuration/Tab"});
        // Subtab's key is subtabs, the plural of its name, and it takes Tab's paths, so looking up
        // Subtab's configuration path gives /configuration/Tab.
        entries.add(new String[]{"Subtab", "subtabs", "true", "Tab", "/metadata/components/Tab", "/configuration/Tab"});
        entries.add(new String[]{"Tabcollection", "", "false", "", "/metadata/components/Tabcollection", "/configuration/Tabcollection"});
        entries.add(new String[]{"Tabcollectionitem", "Tabcollectionitem", "true", "Tabcollection", "/metadata/components/Tabcollection", "/configuration/Tabcollection"});
        entries.add(new String[]{"Tag", "", "false", "", "/metadata/components/Tag", "/configuration/Tag"});
        entries.add(new String[]{"Tagsecurityrule", "", "false", "", "/metadata/components/Tagsecurityrule", "/configuration/Tagsecurityrule"});
        entries.add(new String[]{"Tagsecurityruleassignment", "Tagsecurityruleassignment", "true", "Tagsecurityrule", "/metadata/components/Tagsecurityrule", "/configuration/Tagsecurityrule"});
        entries.add(new String[]{"Userdefinedclass", "", "false", "", "/metadata/components/Userdefinedclass", "/configuration/Userdefinedclass"});
        entries.add(new String[]{"Userdefinedmodel", "", "false", "", "/metadata/components/Userdefinedmodel", "/configuration/Userdefinedmodel"});
        entries.add(new String[]{"Userdefinedservice", "", "false", "", "/metadata/components/Userdefinedservice", "/configuration/Userdefinedservice"});
        entries.add(new String[]{"Vaulttoken", "", "false", "", "/metadata/components/Vaulttoken", "/configuration/Vaulttoken"});
        // Rows appended after this one join the end of the list, and a new child row has to be
        // placed right after its parent and siblings to keep the parent-then-children grouping.
        entries.add(new String[]{"Webapigroup", "", "false", "", "/metadata/components/Webapigroup", "/configuration/Webapigroup"});
    }

    // Getter for entries
    public static Vector<String[]> getEntries() {
        // Returns the shared static Vector itself rather than a copy, so callers see the rows in
        // insertion order, and any add, remove or element change made through the result alters
        // the table for every later caller.
        return entries;
    }
}
