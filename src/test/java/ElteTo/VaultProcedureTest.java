/*
 * Runs stored procedures through EXEC statements against a VaultStandIn service and checks the
 * rows they return and the files they write to or read from the temporary directory. Rows are
 * compared as the strings VaultSelectTest.rows builds, and refusals through the SQLException
 * message that error returns. Procedures that take a list can read it from a temporary table
 * filled by INSERT INTO a backquoted #name, which the EXEC then names in quotes.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stored procedures (EXEC) through the driver against the Vault stand-in. */
class VaultProcedureTest {

	@TempDir
	Path dir;

	/**
	 * Going by the expected values in this file, each row comes back as space-separated
	 * Column=value pairs.
	 */
	private static List<String> rows(Connection c, String sql) throws SQLException {
		return VaultSelectTest.rows(c, sql);
	}

	private static String error(Connection c, String sql) {
		// Runs the statement, requires it to fail with SQLException, and returns the message for a
		// contains check.
		return assertThrows(SQLException.class, () -> c.createStatement().execute(sql)).getMessage();
	}

	/** A new document of the text, as CreateDocument makes it; its id. */
	private String create(Connection c, String name, String text) throws Exception {
		Path file = dir.resolve(name);
		Files.writeString(file, text);
		// The path is spliced in between single quotes, so it must not itself contain one.
		List<String> created = rows(c, "EXEC CreateDocument File = '" + file + "', Type = 'Label', Lifecycle = 'general_lifecycle__c'");
		assertTrue(created.get(0).startsWith("ResponseStatus=SUCCESS"), created.toString());
		// The greedy pattern drops everything up to the last Id=, so the id has to be the final
		// field: a row ending in Id=12 yields 12.
		return created.get(0).replaceFirst(".*Id=", "");
	}

	@Test
	void createDocumentFromALocalFile() throws Exception {
		// UseDisplayNames=false gives columns their API names, such as name__v, rather than
		// display names.
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			String id = create(c, "leaflet.txt", "Take two a day.");
			// The document takes the file's name as name__v and the Type argument as type__v.
			assertEquals(List.of("name__v=leaflet.txt type__v=Label"), rows(c, "SELECT name__v, type__v FROM Documents WHERE id = " + id));
			// Leaving out File and Lifecycle is refused with a message naming the required
			// arguments.
			assertTrue(error(c, "EXEC CreateDocument Type = 'Label'").contains("you must provide 'Type', 'Lifecycle'"));
		}
	}

	@Test
	void documentFilesAndTextComeBack() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			String id = create(c, "leaflet.txt", "Take two a day.");
			Path out = Files.createDirectories(dir.resolve("out"));
			// With DownloadLocation a folder, the content is written there under FileName and the
			// FileData column stays null.
			assertEquals(List.of("Success=true FileName=copy.txt FileData=null"),
					rows(c, "EXEC DownloadDocumentFile DocumentId = '" + id + "', FileName = 'copy.txt', DownloadLocation = '" + out + "'"));
			assertEquals("Take two a day.", Files.readString(out.resolve("copy.txt")));
			assertEquals(List.of("DocumentText=Take two a day."), rows(c, "EXEC GetDocumentText DocumentId = '" + id + "'"));
			// Version 0.1, the one CreateDocument made, gives the same text; a major version alone
			// is refused, since both numbers must come together.
			assertEquals(List.of("DocumentText=Take two a day."), rows(c, "EXEC GetDocumentText DocumentId = '" + id + "', DocumentMajorVersion = 0, DocumentMinorVersion = 1"));
			assertTrue(error(c, "EXEC GetDocumentText DocumentId = '" + id + "', DocumentMajorVersion = 0").contains("either both DocumentMajorVersion and DocumentMinorVersion"));
		}
	}

	@Test
	void versionsAndRenditionsMoveFilesBothWays() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			String id = create(c, "leaflet.txt", "First.");
			Path second = Files.writeString(dir.resolve("second.txt"), "Second.");
			// A second file raises the minor version to 0.2, and GetDocumentText without a version
			// now returns the newer text.
			assertEquals(List.of("Id=" + id + " MajorVersion=0 MinorVersion=2"), rows(c, "EXEC CreateDocumentVersion DocumentId = '" + id + "', File = '" + second + "'"));
			assertEquals(List.of("DocumentText=Second."), rows(c, "EXEC GetDocumentText DocumentId = '" + id + "'"));
			assertEquals(List.of("name=viewable_rendition__v label=viewable rendition responseStatus=SUCCESS", "name=imported_rendition__c label=imported rendition responseStatus=SUCCESS"), rows(c, "EXEC GetDocumentRenditionTypes"));
			Path pdf = Files.write(dir.resolve("view.pdf"), new byte[] {'%', 'P', 'D', 'F', 0, (byte) 0xFF});
			assertEquals(List.of("Success=true"), rows(c, "EXEC AddDocumentRendition DocumentId = '" + id + "', RenditionType = 'viewable_rendition__v', File = '" + pdf + "'"));
			// Adding the same rendition type a second time fails with a message containing exists.
			assertTrue(error(c, "EXEC AddDocumentRendition DocumentId = '" + id + "', RenditionType = 'viewable_rendition__v', File = '" + pdf + "'").contains("exists"));
			Path larger = Files.write(dir.resolve("view2.pdf"), new byte[] {'%', 'P', 'D', 'F', 1, 2, 3});
			// The replacement file has seven bytes, four characters plus 1, 2 and 3, which is the
			// size=7 in the listing.
			assertEquals(List.of("Success=true"), rows(c, "EXEC ReplaceDocumentRendition DocumentId = '" + id + "', RenditionType = 'viewable_rendition__v', File = '" + larger + "'"));
			assertEquals(List.of("name=viewable_rendition__v size=7 responseStatus=SUCCESS"), rows(c, "EXEC GetDocumentRenditions DocumentId = '" + id + "'"));
			Path out = dir.resolve("back.pdf");
			// Here DownloadLocation is a file path rather than a folder, and the bytes must match
			// the replacement, not the first rendition.
			rows(c, "EXEC DownloadDocumentRendition DocumentId = '" + id + "', RenditionType = 'viewable_rendition__v', DownloadLocation = '" + out + "'");
			assertArrayEquals(Files.readAllBytes(larger), Files.readAllBytes(out));
		}
	}

	@Test
	void bindersTakeAndLoseDocuments() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			List<String> binder = rows(c, "EXEC CreateBinder Name = 'Submission', Type = 'Binder', Lifecycle = 'binder_lifecycle__c'");
			// CreateBinder's only row is Id= followed by the id, so stripping the first Id= leaves
			// the id.
			String id = binder.get(0).replaceFirst("Id=", "");
			assertEquals(List.of("Success=true"), rows(c, "EXEC AddDocumentToBinder BinderId = '" + id + "', DocumentId = '5', ParentId = 'rootNode'"));
			assertEquals(List.of("Success=true"), rows(c, "EXEC AddDocumentToBinder BinderId = '" + id + "', DocumentId = '7', ParentId = 'rootNode'"));
			// Nodes get the ids n101 and n102 in the order the documents were added under
			// rootNode.
			assertEquals(List.of("Id=n101 DocumentId=5", "Id=n102 DocumentId=7"), rows(c, "SELECT Id, DocumentId FROM BinderNodes WHERE BinderId = '" + id + "'"));
			// Removal goes by node id through SectionId, not by document id, so only the node for
			// document 7 is left.
			assertEquals(List.of("Success=true"), rows(c, "EXEC RemoveDocumentFromBinder BinderId = '" + id + "', SectionId = 'n101'"));
			assertEquals(List.of("Id=n102 DocumentId=7"), rows(c, "SELECT Id, DocumentId FROM BinderNodes WHERE BinderId = '" + id + "'"));
			assertTrue(error(c, "EXEC AddDocumentToBinder BinderId = '" + id + "'").contains("BinderId and DocumentId are required"));
		}
	}

	@Test
	void exportJobsArePolledToTheirResults() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			// The backquoted #docs table is filled by the INSERT and then named inside the EXEC
			// string; one row comes back per document.
			c.createStatement().executeUpdate("INSERT INTO `#docs` (Id) VALUES ('5'), ('7')");
			List<String> exported = rows(c, "EXEC ExportDocuments DocumentList = '#docs'");
			assertEquals(2, exported.size(), exported.toString());
			// Export paths start with the job id, followed by the document id and version numbers,
			// here 5_1_0 under job 1.
			assertTrue(exported.get(0).contains("responseStatus=SUCCESS") && exported.get(0).contains("file=/1/5_1_0/Label text v2"), exported.get(0));
			c.createStatement().executeUpdate("INSERT INTO `#versions` (Id, MajorVersionNumber, MinorVersionNumber) VALUES ('5', '0', '1')");
			List<String> versions = rows(c, "EXEC ExportDocumentVersions DocumentList = '#versions'");
			// The second export is job 2 and uses the version from #versions, hence /2/5_0_1/.
			assertTrue(versions.get(0).contains("JobId=2") && versions.get(0).contains("file=/2/5_0_1/Label text"), versions.toString());
		}
	}

	@Test
	void anUnknownOperationIsTheDispatchersError() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			assertTrue(error(c, "EXEC NoSuchOperation").contains("NoSuchOperation"));
		}
	}

	@Test
	void documentWorkflowsStartWithTheirInputs() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			// An empty approvers__c still starts the workflow, and the result points at envelope
			// record E4 and workflow 4.
			assertEquals(List.of("RecordUrl=/vobjects/envelope__sys/E4 RecordId=E4 WorkflowId=4"),
					rows(c, "EXEC InitiateDocumentWorkflow WorkflowName = 'Objectworkflow.approval__c', documents__sys = '5', description__sys = 'Please approve', approvers__c = ''"));
			// A 129-character description is one over the 128 limit and is refused.
			assertTrue(error(c, "EXEC InitiateDocumentWorkflow WorkflowName = 'Objectworkflow.approval__c', documents__sys = '5', description__sys = '" + "x".repeat(129) + "'")
					.contains("exceeds the maximum length of 128"));
			// The new workflow is found again through the envelope object and the record the start
			// returned.
			assertEquals(List.of("Id=4 Label=Approval Initiator=null Status=active__v StartedDate=null CancelledDate=null CompletedDate=null"),
					rows(c, "EXEC GetObjectWorkflows ObjectName = 'envelope__sys', RecordId = 'E4'"));
		}
	}

	@Test
	void documentWorkflowDetailsListItsControls() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			List<String> controls = rows(c, "EXEC GetDocumentWorkflowDetails WorkflowName = 'Objectworkflow.approval__c'");
			assertEquals(3, controls.size());
			assertTrue(controls.get(2).startsWith("label=Approvers type=participant name=approvers__c"), controls.toString());
		}
	}

	@Test
	void objectWorkflowsAndTasksComePageByPage() throws Exception {
		// --page-size 2 spreads the three workflows and the three tasks over two pages each, so
		// the driver must follow to the second page; operation names match regardless of case, as
		// getobjectworkflows and GETOBJECTWORKFLOWTASKS show.
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json", "--page-size", "2"); Connection c = VaultDriverTest.connect(vault, "")) {
			List<String> workflows = rows(c, "EXEC getobjectworkflows ObjectName = 'product__v', RecordId = 'P1'");
			// The regular expression keeps only Id and Label, the label ending before the space in
			// front of Initiator=.
			assertEquals(List.of("1 Approve product", "2 Review label", "3 Update price"), workflows.stream().map(r -> r.replaceAll("Id=(\\d+) Label=([^=]*) Initiator=.*", "$1 $2")).toList());
			List<String> tasks = rows(c, "EXEC GETOBJECTWORKFLOWTASKS ObjectName = 'product__v', RecordId = 'P1'");
			assertEquals(3, tasks.size());
			assertTrue(tasks.get(2).startsWith("Id=31 RecordId=P1 Workflow=3 Object=product__v Label=Review of update price Status=assigned__v"), tasks.get(2));
		}
	}

	@Test
	void workflowActionsChangeTheWorkflow() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			assertTrue(rows(c, "EXEC GetObjectWorkflowActions WorkflowId = '1'").get(0).startsWith("name=cancel label=Cancel Workflow type=cancel"));
			assertTrue(rows(c, "EXEC GetObjectWorkflowActionDetails WorkflowId = '1', WorkflowAction = 'cancel'").get(0).contains("controls=[{\"label\":\"Reason\""));
			// The action's own rows go unchecked; its effect is read back through
			// GetObjectWorkflows.
			rows(c, "EXEC InitiateObjectWorkflowAction WorkflowId = '1', WorkflowAction = 'cancel', reason__v = 'Superseded'");
			assertTrue(rows(c, "EXEC GetObjectWorkflows ObjectName = 'product__v', RecordId = 'P1'").get(0).contains("Status=cancelled__v"));
		}
	}

	@Test
	void taskActionsCompleteATask() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			assertTrue(rows(c, "EXEC GetObjectWorkflowTaskActions TaskId = '11'").get(0).startsWith("name=complete label=Complete type=complete"));
			// The details come back as one row, with the controls folded into a JSON array string
			// in ControlsAggregate.
			assertEquals(List.of("Name=complete Label=Complete Type=complete ControlsAggregate=[{\"label\":\"Verdict\",\"type\":\"verdict\",\"name\":\"verdict__v\"}]"),
					rows(c, "EXEC GetObjectWorkflowTaskActionDetails TaskId = '11', TaskActionName = 'complete'"));
			// Completing task 11 with a verdict is checked only through the task list afterwards.
			rows(c, "EXEC InitiateObjectWorkflowTaskAction TaskId = '11', TaskAction = 'complete', verdict__v = 'approved'");
			assertTrue(rows(c, "EXEC GetObjectWorkflowTasks ObjectName = 'product__v', RecordId = 'P1'").get(0).contains("Status=completed__v"));
		}
	}

	@Test
	void fileStagingItemsAreCreatedListedMovedAndRemoved() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			Path file = Files.writeString(dir.resolve("notes.txt"), "Staged notes.");
			// A folder has no Size or checksum, hence the nulls; the file made from notes.txt
			// reports Size=13, the 13 bytes of its text.
			assertEquals(List.of("Success=true Name=in Type=folder DestinationPath=/in Size=null FileContentMd5=null"),
					rows(c, "EXEC CreateFileStagingItem DestinationPath = '/in', Type = 'Folder'"));
			assertTrue(rows(c, "EXEC CreateFileStagingItem DestinationPath = '/in/notes.txt', Type = 'file', SourceFilePath = '" + file + "'").get(0)
					.startsWith("Success=true Name=notes.txt Type=file DestinationPath=/in/notes.txt Size=13"));
			// Without Recursive only the direct children of / are listed, here the folder; with it
			// the file inside appears too, giving 2 rows.
			assertEquals(List.of("kind=folder path=/in name=in responseStatus=SUCCESS"), rows(c, "EXEC ListFileStagingItems Path = '/'"));
			assertEquals(2, rows(c, "EXEC ListFileStagingItems Path = '/', Recursive = true").size());
			Path out = Files.createDirectories(dir.resolve("out"));
			rows(c, "EXEC DownloadFileStagingItem Path = '/in/notes.txt', DownloadLocation = '" + out + "'");
			assertEquals("Staged notes.", Files.readString(out.resolve("notes.txt")));
			assertTrue(error(c, "EXEC DownloadFileStagingItem Path = '/in/nosuch.txt', DownloadLocation = '" + out + "'").contains("No file"));
			assertFalse(Files.exists(out.resolve("nosuch.txt")), "a refused download writes no file");
			// Renaming the folder carries its children along, so the file's path becomes
			// /archive/notes.txt.
			assertTrue(rows(c, "EXEC UpdateFileStagingItem Path = '/in', Name = 'archive'").get(0).endsWith("Success=true"));
			assertEquals(List.of("/archive", "/archive/notes.txt"), rows(c, "EXEC ListFileStagingItems Path = '/', Recursive = true").stream().map(r -> r.replaceAll(".*path=(\\S+).*", "$1")).toList());
			rows(c, "EXEC DeleteFileStagingItem Path = '/archive', Recursive = true");
			assertEquals(List.of(), rows(c, "EXEC ListFileStagingItems Path = '/'"));
		}
	}

	@Test
	void aLargeFileGoesUpInParts() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			// Six MiB plus 7 bytes with PartSize 5242880 (5 MiB) makes two parts, 5 MiB and then 1
			// MiB plus 7 bytes; seed 1 keeps the content the same on every run.
			byte[] content = new byte[6 * 1024 * 1024 + 7];
			new java.util.Random(1).nextBytes(content);
			Path file = Files.write(dir.resolve("large.bin"), content);
			assertTrue(rows(c, "EXEC UploadLargeFileStagingItem SourceFilePath = '" + file + "', DestinationPath = '/large.bin', PartSize = 5242880").get(0)
					.startsWith("Success=true UploadSessionId=U1"));
			Path out = dir.resolve("back.bin");
			rows(c, "EXEC DownloadFileStagingItem Path = '/large.bin', DownloadLocation = '" + out + "'");
			assertArrayEquals(content, Files.readAllBytes(out));
		}
	}

	@Test
	void directDataFilesAreListedByTypeAndTime() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			String full = rows(c, "EXEC GetDirectDataFiles ExtractType = 'FULL_DIRECTDATA'").get(0);
			// FULL_DIRECTDATA lists only full extracts, named with -F at the end, and none ending
			// in -N.
			assertTrue(full.contains("\"name\":\"146478-20261201-0000-F\"") && !full.contains("-N\""), full);
			// An incremental query over a one-hour window finds the -N file in it and no full
			// extract; ExtractType is given in lower case here, so it matches regardless of case.
			String incremental = rows(c, "EXEC GetDirectDataFiles ExtractType = 'incremental_directdata', StartTime = '2026-12-01T00:00:00Z', StopTime = '2026-12-01T01:00:00Z'").get(0);
			assertTrue(incremental.contains("146478-20261201-0015-N") && !incremental.contains("-F\""), incremental);
			// A log query whose window holds no files still returns one row, with an empty data
			// array.
			assertTrue(rows(c, "EXEC GetDirectDataFiles ExtractType = 'log_directdata', StartTime = '2026-12-02T00:00:00Z'").get(0).contains("\"data\":[]"));
			assertTrue(error(c, "EXEC GetDirectDataFiles StopTime = '2999-01-01T00:00:00Z'").contains("StopTime should not be in the future"));
			Path out = dir.resolve("part.001");
			// DownloadLocation here is the exact output path, and the part named by FilePartName
			// is what gets written there.
			rows(c, "EXEC DownloadDirectDataFilePart FilePartName = '146478-20261201-0000-F.002', DownloadLocation = '" + out + "'");
			assertEquals("Full extract, part two.", Files.readString(out));
		}
	}

	@Test
	void deletedAttachmentsBetweenTwoDates() throws Exception {
		com.fasterxml.jackson.databind.ObjectMapper json = new com.fasterxml.jackson.databind.ObjectMapper();
		com.fasterxml.jackson.databind.node.ObjectNode data = (com.fasterxml.jackson.databind.node.ObjectNode) json.readTree(new java.io.File("stubs/vault-data.json"));
		java.time.Instant now = java.time.Instant.now();
		com.fasterxml.jackson.databind.node.ObjectNode deletions = (com.fasterxml.jackson.databind.node.ObjectNode) data.path("deletions");
		// The data file gains three document attachments deleted 2, 5 and 9 days ago and 1000
		// product__v attachments deleted an hour ago.
		for (int days : new int[] {2, 5, 9}) {
			deletions.withArray("documents/attachments").addObject().put("id", "a" + days).put("date_deleted", now.minusSeconds(days * 86400L).toString());
		}
		for (int i = 0; i < 1000; i++) {
			deletions.withArray("product__v/attachments").addObject().put("id", "p" + i).put("date_deleted", now.minusSeconds(3600).toString());
		}
		Path file = dir.resolve("data.json");
		json.writeValue(file.toFile(), data);
		try (VaultStandIn vault = new VaultStandIn(0, file.toString()); Connection c = VaultDriverTest.connect(vault, "")) {
			// Dates go out with a +01:00 offset, so they must be read with their offset; the
			// window from six days ago to one day ago catches a2 and a5 but not a9.
			java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXX").withZone(java.time.ZoneOffset.ofHours(1));
			List<String> between = rows(c, "EXEC GetDeletedAttachments ObjectName = 'documents', StartDate = '" + day.format(now.minusSeconds(6 * 86400L))
					+ "', EndDate = '" + day.format(now.minusSeconds(86400L)) + "'");
			assertEquals(List.of("a2", "a5"), between.stream().map(r -> r.replaceAll("Id=(\\w+) .*", "$1")).sorted().toList());
			// Without dates every one of the 1000 product__v rows comes back.
			assertEquals(1000, rows(c, "EXEC GetDeletedAttachments ObjectName = 'product__v'").size());
			// The two requests are the dated documents query and a single one carrying all 1000
			// rows.
			assertEquals(2, vault.deletionRequests, "1000 attachments are one page, with no empty page after it");
			assertTrue(error(c, "EXEC GetDeletedAttachments ObjectName = 'documents', StartDate = '2000-01-01T00:00:00Z'").contains("within last 30 days"));
		}
	}

	@Test
	void attachmentFieldFilesAreExportedToAFolder() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			// Two record ids go into #records, which the export reports as Records=2 under job 1.
			c.createStatement().executeUpdate("INSERT INTO `#records` (Id) VALUES ('P1'), ('P3')");
			Path out = Files.createDirectories(dir.resolve("exports"));
			assertEquals(List.of("JobId=1 FileName=attachment_field_files_1.tar.gz FileData=null Records=2 Success=true"),
					rows(c, "EXEC ExportAttachmentFieldFiles ObjectName = 'product__v', RecordList = '#records', FieldNames = 'label_file__c', DownloadLocation = '" + out + "'"));
			// The saved file holds one line per record and field, in the order the records were
			// inserted.
			assertEquals("P1/label_file__c: Aspirin label text\nP3/label_file__c: Cetirizine label text\n", Files.readString(out.resolve("attachment_field_files_1.tar.gz")));
		}
	}

	@Test
	void jobsAreCancelledFromAListOrATemporaryTable() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			c.createStatement().executeUpdate("INSERT INTO `#docs` (Id) VALUES ('5')");
			// Two exports create jobs 1 and 2 for the cancellations below.
			rows(c, "EXEC ExportDocuments DocumentList = '#docs'");
			rows(c, "EXEC ExportDocuments DocumentList = '#docs'");
			// A list of '1, 9' yields one row per id, with a space after the comma allowed; job 9
			// comes back as a failed row with INVALID_DATA and a null JobId rather than failing
			// the statement.
			assertEquals(List.of("JobId=1 Success=true ErrorType=null ErrorMessage=null", "JobId=null Success=false ErrorType=INVALID_DATA ErrorMessage=Job 9 cannot be cancelled."),
					rows(c, "EXEC CancelJobs JobList = '1, 9'"));
			// The list can also come from a temporary table, here with a JobId column, which
			// cancels job 2.
			c.createStatement().executeUpdate("INSERT INTO `#TEMPjobs` (JobId) VALUES ('2')");
			assertEquals(List.of("JobId=2 Success=true ErrorType=null ErrorMessage=null"), rows(c, "EXEC CancelJobs JobList = '#TEMPjobs'"));
		}
	}
}
