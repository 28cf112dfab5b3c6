package ElteTo;

import java.util.List;

/**
 * What the procedures that run Vault jobs share: request rows, values of answer rows, the rows of
 * a temporary table given as an input, bounded numbers of seconds, deadlines, and submitting a
 * job, waiting for it and reading its results.
 */
public final class JobHelper {

	private JobHelper() {
	}

	/** A request row: url, requesttype, and the contenttype and postdata when given. */
	public static DataRow createRequest(WorkflowContext context, String url, String method, String contentType, String body) {
		DataRow request = context.createRequest();
		request.set("url", url);
		request.set("requesttype", method);
		// A GET passes null for both, so its request carries neither field.
		if (contentType != null) {
			request.set("contenttype", contentType);
		}
		if (body != null) {
			request.set("postdata", body);
		}
		return request;
	}

	/** The row's value of the name; null when it is missing or empty. */
	public static String getStringOrNull(DataRow row, String name) {
		return PlatformInfo.isEmpty(row.get(name)) ? null : row.get(name);
	}

	/** The row's value of the column, which each row of the list must have. */
	public static String getRequiredValue(DataRow row, String column, String listName) throws SqlException {
		String value = getStringOrNull(row, column);
		if (value == null) {
			throw Exceptions.create(393220, ErrorCategory.SQL, "Each row of {0} must have a value for {1}.", listName, column);
		}
		return value;
	}

	/** The rows of the temporary table (#name) that the input of the name gives. */
	@SuppressWarnings("unchecked")
	public static DataRow[] getTempTableRows(ServiceContext connection, String tableName, String inputName) throws SqlException {
		// The key uses the lower-cased name, so ORDERS and orders are the same table; a null name
		// gives the not-found error.
		Object rows = tableName == null ? null : connection.getCache().get("#temp:" + tableName.toLowerCase());
		if (rows == null) {
			throw Exceptions.create(393220, ErrorCategory.SQL, "The temporary table {0} given as {1} was not found.", tableName, inputName);
		}
		// The cached object must be a List of DataRow. The array is new, but its rows are the
		// cached ones.
		return ((List<DataRow>) rows).toArray(new DataRow[0]);
	}

	/** The whole number the input gives, the default when it gives none, and at least the minimum. */
	public static int getClampedInt(DataRow inputs, String name, int defaultValue, int minimum) {
		// The default is raised to the minimum too: a default of 5, a minimum of 1 and an input of
		// -3 give 1.
		return Math.max(minimum, getIntOrDefault(inputs, name, defaultValue));
	}

	public static int getIntOrDefault(DataRow inputs, String name, int defaultValue) {
		return PlatformInfo.toInt(inputs.get(name), defaultValue);
	}

	/** The time in milliseconds the seconds from now end. */
	public static long deadlineFromSeconds(int seconds) {
		// The long factor keeps the product from overflowing an int: 3000000 seconds is 3000000000
		// ms.
		return System.currentTimeMillis() + seconds * 1000L;
	}

	public static void checkTimeout(long deadline, String operation, int seconds) throws SqlException {
		// Only a time past the deadline fails; the deadline's own millisecond still passes.
		if (System.currentTimeMillis() > deadline) {
			throw Exceptions.create(393220, ErrorCategory.SQL, "The {0} operation did not finish within {1} seconds.", operation, seconds);
		}
	}

	/** The path with each of its parts URL-encoded. */
	public static String encodePath(String path) {
		List<String> parts = new java.util.ArrayList<>();
		// Each part is encoded on its own, so the slashes between parts stay as they are.
		for (String part : PlatformInfo.split(path, '/')) {
			parts.add(PlatformInfo.urlEncode(part));
		}
		return String.join("/", parts);
	}

	/** The inputs that are true or false as a URL's query options (?name=value&...); names in lower case with lowerCase. */
	public static String buildQueryString(DataRow inputs, boolean lowerCase) {
		StringBuilder query = new StringBuilder();
		// Two passes at most, the row itself and then its defaults; values are always read through
		// inputs.
		for (DataRow row = inputs; row != null; row = row == inputs ? row.getDefaults() : null) {
			for (String name : row.names()) {
				String value = inputs.get(name);
				// A name already in the query is skipped, so one given in both passes appears
				// once; values other than true or false are left out.
				if (("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) && query.indexOf((lowerCase ? name.toLowerCase() : name) + "=") < 0) {
					// E.g. Async=TRUE and Limit=10 with lowerCase give ?async=true.
					query.append(query.length() == 0 ? "?" : "&").append(lowerCase ? name.toLowerCase() : name).append('=').append(value.toLowerCase());
				}
			}
		}
		// "" when no input is true or false.
		return query.toString();
	}

	/** Posts the JSON body and gives the job_id of the job it starts. */
	public static String submitBatch(WorkflowContext context, String url, String body) throws SqlException {
		DataRow request = createRequest(context, url, "post", "application/json", body);
		// The JSON root is read as the one answer row, where job_id is looked up.
		request.set("repeatelementxpath", "/json");
		DataRow[] answer = context.executeForResults(new VaultResponseHandler(), request);
		// null when the answer has no row or no job_id.
		return answer.length == 0 ? null : getStringOrNull(answer[0], "job_id");
	}

	/**
	 * Asks for the job's status every pollInterval seconds until it succeeds; a status of
	 * VaultConstants.errorStatusNames, or the deadline passing, is an error of the operation.
	 */
	public static void pollJobUntilDone(WorkflowContext context, String baseUrl, String jobId, int pollInterval, long deadline, String operation,
			int seconds, ActionCallback procedure) throws SqlException {
		while (true) {
			DataRow request = createRequest(context, baseUrl + "/services/jobs/" + jobId, "get", null, null);
			request.set("repeatelementxpath", "/json/data");
			DataRow[] answer = context.executeForResults(new VaultResponseHandler(), request);
			// An empty answer gives a null status, which is not SUCCESS.
			String status = answer.length == 0 ? null : answer[0].get("status");
			// Success is checked before the deadline, so a job found done after the deadline still
			// counts.
			if ("SUCCESS".equalsIgnoreCase(status)) {
				return;
			}
			if (PlatformInfo.contains(VaultConstants.errorStatusNames, status, true)) {
				throw Exceptions.create(393220, ErrorCategory.SQL, "The job {0} of {1} ended with {2}.", jobId, operation, status);
			}
			// The job is asked at least once; the last wait may run past the deadline by up to
			// pollInterval seconds.
			checkTimeout(deadline, operation, seconds);
			try {
				Thread.sleep(pollInterval * 1000L);
			} catch (InterruptedException e) {
				// The flag is restored before the wrap so the caller still sees the interrupt.
				Thread.currentThread().interrupt();
				throw Exceptions.wrap(e);
			}
		}
	}

	/** Puts out each result of the job, with its JobId. */
	public static void fetchResults(WorkflowContext context, String url, String jobId) throws SqlException {
		DataRow request = createRequest(context, url, "get", null, null);
		request.set("repeatelementxpath", "/json/data");
		for (DataRow result : context.executeForResults(new VaultResponseHandler(), request)) {
			// JobId is set first, so a result field of the same name is set after it.
			context.setOutput("JobId", jobId);
			for (String name : result.names()) {
				context.setOutput(name, result.getObject(name));
			}
			// One output row for each result row.
			context.addRow();
		}
	}
}
