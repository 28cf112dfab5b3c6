/*
 * Uploads a local file to the file staging service in three stages driven by execute. A form POST
 * opens an upload session and returns its id, and the file is then sent as sequential PUT requests
 * of at most PartSize megabytes each. A JSON manifest of part numbers, sizes and MD5 values is
 * then POSTed to create a job, which is handed to pollJobUntilDone. All parts share one open
 * FileInputStream through PartInputStream views, and uploadPart passes each view to its request
 * through an OpSettings attribute on the context.
 */
package ElteTo;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Initiates and completes a multipart upload session.
 */
public class UploadLargeFileStagingItem extends WorkflowActionBase implements ActionCallback
{
	/**
	 * Reads PartSize as whole megabytes, with 50 passed as the fallback to parseLong, and
	 * multiplies by 1024*1024, so 50 gives 52428800 bytes. 5242880 is 5*1024*1024, so any PartSize
	 * below 5 is rejected.
	 */
	private long calculatePartSize() throws SqlException
	{
		long partSize=PlatformInfo.parseLong(properties.get("PartSize"),50)*1024L*1024L;
		if (partSize<5242880)
		{
			throw Exceptions.create(393220, ErrorCategory.SQL, "PartSize must be at least 5 MB. The last part may be smaller, but all preceding parts must meet this minimum.");
		}
		return partSize;
	}
	
	/** Build the form-encoded session-creation body and POST it; returns the session id. */
	private String createUploadSession(WorkflowContext context, String destinationPath,
						   String overWrite, long sourceFileSize) throws SqlException
	{
		String url=context.getProperty("baseurl")+"/services/file_staging/upload";
		// The size is the whole file length in bytes, sent as text; overwrite is added only when
		// OverWrite is non-empty, after normalize.
		String body="path="+PlatformInfo.urlEncode(destinationPath)+"&size="+PlatformInfo.urlEncode(PlatformInfo.toText(sourceFileSize));
		if (PlatformInfo.isEmpty(overWrite)==false)
		{
			body+="&overwrite="+PlatformInfo.urlEncode(PlatformInfo.normalize(overWrite));
		}
		return postSessionRequest(url, context, body, destinationPath);
	}
	
	/** Stream the file in part-size chunks; collect each part's md5 and size. */
	private void uploadParts(WorkflowContext context, String sourceFilePath, String uploadUrl,
				 long sourceFileSize, long partSize,
				 ArrayList<String> partMd5s, ArrayList<String> partSizes) throws SqlException
	{
		FileInputStream fileInputStream=null;
		try
		{
			fileInputStream=new FileInputStream(sourceFilePath);
			int partNumber=1;
			long start=0;
			while (start<sourceFileSize)
			{
				// Parts cover inclusive byte ranges and the last one is clipped to the file end.
				// For a 125829120-byte file and 52428800-byte parts this yields 0-52428799,
				// 52428800-104857599 and 104857600-125829119, the last being 20971520 bytes. A
				// zero-length file skips the loop, leaving both lists empty.
				long end=start+partSize-1;
				if (end>=sourceFileSize)
				{
					end=sourceFileSize-1;
				}
				long size=(end-start)+1;
				PartInputStream partInputStream=new PartInputStream(fileInputStream, start, end);
				String partMd5=uploadPart(context, uploadUrl, partInputStream, start, end, sourceFileSize, partNumber);
				// partMd5s and partSizes grow together, so index i in both describes part i+1.
				partMd5s.add(partMd5);
				partSizes.add(PlatformInfo.toText(size));
				start=end+1;
				partNumber++;
			}
		}
		catch (Exception e)
		{
			// Every failure inside the loop, including the SqlException thrown by uploadPart,
			// leaves through Exceptions.wrap.
			throw Exceptions.wrap((Throwable)e);
		}
		finally
		{
			if (fileInputStream!=null)
			{
				try { fileInputStream.close(); }
				catch (Exception e) { }
			}
		}
	}
	
	/** Build the JSON part manifest, POST it to the upload session, return the job id. */
	private String createJob(WorkflowContext context, String uploadSessionId,
					 ArrayList<String> partMd5s, ArrayList<String> partSizes) throws SqlException
	{
		String jobUrl=context.getProperty("baseurl")+"/services/file_staging/upload"+"/"+uploadSessionId;
		JsonBuilder body=new JsonBuilder();
		for (int i=0; i<partMd5s.size(); i++)
		{
			// Numbers start from 1 to match the values sent as X-VaultAPI-FilePartNumber, so entry
			// i=0 is part 1.
			body.put("/json/parts["+i+"]/number", PlatformInfo.toText(i+1), JsonValueType.NUMBER);
			body.put("/json/parts["+i+"]/size", partSizes.get(i), JsonValueType.NUMBER);
			body.put("/json/parts["+i+"]/part_content_md5", partMd5s.get(i));
		}
		DataRow request=JobHelper.createRequest(context, jobUrl, "post", "application/json", body.toString());
		// The job id is taken from /json/data/job_id and read back through the column name JobId.
		request.setProperty("repeatelementxpath", "/json/data");
		request.addProperty("elementpath", "/json/data/job_id");
		request.addProperty("elementname", "JobId");
		DataRow[] response=ProcedureExecutor.runAll(context, request);
		// An empty result and a missing or empty JobId both raise error 262149.
		String jobId=(response.length>0 ? JobHelper.getStringOrNull(response[0], "JobId") : null);
		if (PlatformInfo.isEmpty(jobId)==true)
		{
			throw Exceptions.create(262149, ErrorCategory.HTTP,
				"The {0} operation did not return a job id. The Vault response may be incomplete.",
				"UploadLargeFileStagingItem");
		}
		return jobId;
	}
	
	/** POST form-encoded session-creation params, return the session id. */
	private String postSessionRequest(String url, WorkflowContext context, String params, String destinationPath) throws SqlException
	{
		DataRow request=JobHelper.createRequest(context, url, "post", "application/x-www-form-urlencoded", params);
		request.setProperty("repeatelementxpath", "/json/data");
		DataRow[] response=ProcedureExecutor.runAll(context, request);
		String sessionId=(response.length>0 ? JobHelper.getStringOrNull(response[0], "id") : null);
		if (PlatformInfo.isEmpty(sessionId)==true)
		{
			throw Exceptions.create(262149, ErrorCategory.HTTP,
				"The {0} operation did not return a session id for path '{1}'. The Vault response may be incomplete.",
				"UploadLargeFileStagingItem", destinationPath);
		}
		return sessionId;
	}
	
	/** PUT one part with the Content-Range / part-number headers; returns the part md5. */
	private String uploadPart(WorkflowContext context, String partUploadUrl,
				  PartInputStream partInputStream, long start, long end,
				  long sourceFileSize, int partNumber) throws SqlException
	{
		// The part stream travels on a fresh OpSettings stored as a context attribute. The finally
		// clears it even when the request fails, so later requests do not see a stream that
		// belongs to an earlier part.
		OpSettings opSettings = new OpSettings();
		opSettings.setStream(partInputStream);
		context.setAttribute("OpSettings", opSettings);
		try
		{
			DataRow request=JobHelper.createRequest(context, partUploadUrl, "put", "application/octet-stream", (String)null);
			request.setProperty("repeatelementxpath", "/json/data");
			
			request.addProperty("header:name", "Content-Range");
			// header:name and header:value are added as pairs in order; the first part of the
			// example file sends bytes 0-52428799/125829120 and part number 1.
			request.addProperty("header:value", "bytes "+start+"-"+end+"/"+sourceFileSize);

			request.addProperty("header:name", "X-VaultAPI-FilePartNumber");
			request.addProperty("header:value", PlatformInfo.toText(partNumber));

			DataRow[] partResponse=ProcedureExecutor.runAllWithSettings(context, request, opSettings, partInputStream);
			if (partResponse.length==0)
			{
				throw Exceptions.create(262149, ErrorCategory.HTTP, "Part " + PlatformInfo.toText(partNumber)
											  + " upload returned no response");
			}
			return JobHelper.getStringOrNull(partResponse[0], "part_content_md5");
		}
		finally
		{
			context.setAttribute("OpSettings", null);
		}
	}
	
	@Override
	/**
	 * Main procedure body.
	 * @param context The workflow context.
	 * @throws SqlException
	 */
	public void execute(WorkflowContext context) throws SqlException
	{
		super.initialize(context);
		
		String sourceFilePath=properties.get("SourceFilePath");
		String destinationPath=properties.get("DestinationPath");
		String overWrite=properties.get("OverWrite");
		
		// The disk access check runs before the required paths are validated.
		connection.checkAccess("diskio", "UploadLargeFileStagingItem");
		if (PlatformInfo.isEmpty(sourceFilePath))
		{
			throw Exceptions.create(393219, ErrorCategory.SQL, new String[]{"exception.required_columns", "SourceFilePath"},
				"{0} is required for executing {1} stored procedure.", "SourceFilePath",
				"UploadLargeFileStagingItem");
		}
		else if (PlatformInfo.isEmpty(destinationPath))
		{
			throw Exceptions.create(393219, ErrorCategory.SQL, new String[]{"exception.required_columns", "DestinationPath"},
				"{0} is required for executing {1} stored procedure.", "DestinationPath",
				"UploadLargeFileStagingItem");
		}
		else
		{
			// PartSize is checked before the file size is read or any request is sent.
			long partSize=calculatePartSize();
			long sourceFileSize=PlatformInfo.fileSize(sourceFilePath);
			String uploadSessionId=createUploadSession(context, destinationPath, overWrite, sourceFileSize);
			String uploadUrl=context.getProperty("baseurl")+"/services/file_staging/upload"+"/"+uploadSessionId;
			ArrayList<String> partMd5s = new ArrayList<String>();
			ArrayList<String> partSizes = new ArrayList<String>();
			uploadParts(context, sourceFilePath, uploadUrl, sourceFileSize, partSize, partMd5s, partSizes);
			String jobId = createJob(context, uploadSessionId, partMd5s, partSizes);
			int pollInterval=JobHelper.getClampedInt(properties, "PollInterval", 15, 10);
			// UploadTimeout is in seconds with 3600 as the default; the deadline is derived from
			// it and passed to the poll alongside it.
			int uploadTimeout=JobHelper.getIntOrDefault(properties, "UploadTimeout", 3600);
			long uploadDeadline=JobHelper.deadlineFromSeconds(uploadTimeout);
			JobHelper.pollJobUntilDone(context, context.getProperty("baseurl"), jobId, pollInterval,
						 uploadDeadline, "UploadLargeFileStagingItem", uploadTimeout, this);
			// Outputs are set only after pollJobUntilDone returns.
			context.setOutput("Success", "true");
			context.setOutput("UploadSessionId", uploadSessionId);
			context.setOutput("JobId", jobId);
			context.setOutput("DestinationPath", destinationPath);
			context.addRow();
		}
	}
	
	@Override
	public String getName()
	{
		return "";
	}
	
	/**
	 * A stream that exposes only the bytes of one part of a file.
	 */
	class PartInputStream extends java.io.InputStream implements Action
	{
		private final FileInputStream fileInputStream;
		
		private final long partBegin;
		
		private final long partEnd;
		
		/**
		 * Absolute file offset of the next byte this view will return; it moves only by the bytes
		 * actually read.
		 */
		private long currentPosition;
		
		public PartInputStream(FileInputStream inputStream, long partBegin, long partEnd)
		{
			this.fileInputStream = inputStream;
			this.partBegin = partBegin;
			this.partEnd = partEnd;
			this.currentPosition = partBegin;
		}
		
		@Override
		public void execute() throws IOException
		{
			// Moves the shared file channel back to partBegin and resets currentPosition, so the
			// same part can be read again from its first byte.
			fileInputStream.getChannel().position(this.partBegin);
			this.currentPosition = this.partBegin;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			if (b == null)
			{
				throw new NullPointerException();
			}
			else if (off < 0 || len < 0 || len > b.length - off)
			{
				throw new IndexOutOfBoundsException();
			}
			else if (len == 0)
			{
				return 0;
			}
			
			// Bytes left in the inclusive range. With partEnd 99 and currentPosition 90 this is
			// 10, so a request for 4096 bytes is cut to 10 and a read never crosses into the next
			// part.
			long maxLen = partEnd - currentPosition + 1;
			
			if (maxLen <= 0)
			{
				return -1;
			}
			
			len = maxLen < (long)len ? (int)maxLen : len;
			
			int bytesRead = fileInputStream.read(b, off, len);
			
			if (bytesRead > 0)
			{
				currentPosition += bytesRead;
				return bytesRead;
			}
			return -1;
		}
		
		@Override
		public int read() throws IOException
		{
			// Once past partEnd the view reports end of stream even though the file may continue.
			if (currentPosition > partEnd)
			{
				// End of "partial file"
				return -1;
			}
			else
			{
				int b = fileInputStream.read();
				if (b != -1)
				{
					currentPosition++;
				}
				return b;
			}
		}

		@Override
		public int available()
		{
			// Counts the bytes left in the part, not those the file can supply. After the last
			// byte currentPosition is partEnd+1, which gives 0.
			return (int)(this.partEnd - this.currentPosition + 1);
		}
	}
}
