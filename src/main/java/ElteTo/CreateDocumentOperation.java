/*
 * Creates a document by sending a multipart request to baseurl plus /objects/documents, built from
 * the action properties: one content source (a file path, a content stream or encoded file data)
 * plus name, lifecycle, type, subtype and classification fields. execute must call initialize
 * first, since properties and connection come from it. It then checks the required inputs, runs
 * the request through an HttpExecutor with this object as callback, and parses the JSON that
 * onBlob collected into the uploader buffer. A SUCCESS status sets the ResponseStatus,
 * ResponseMessage and Id outputs and adds a row; any other status raises an error carrying the
 * response's error message. Every callback except onBlob ignores its input.
 */
package ElteTo;

import java.io.InputStream;

/**
 * This class performs the CreateDocument operation.
 */
public class CreateDocumentOperation extends WorkflowActionBase implements ExtendedTraceSink,ActionCallback
{
    /**
     * Accumulates the response body from chunks passed to onBlob with status 1; execute reads it
     * as text after the session is closed.
     */
    private ResponseBuffer uploader=new ResponseBuffer();

	/** {@inheritDoc} */
    @Override
    public void execute(WorkflowContext context) throws SqlException
    {
		// Must run first, since it fills properties and connection, which are used below.
		super.initialize(context);

        HttpRequest query=new HttpRequest(properties,connection);
        query.setUrl(properties.get("baseurl")+"/objects/documents");
        query.setSessionId(properties.get("_sessionid"));
        HttpExecutor session=new HttpExecutor(query);
        session.setCallback(this);
        MultipartBody builder=new MultipartBody();

        double apiVersion=PlatformInfo.toDouble(context.getProperty("APIVersion"),25.2);
        String fileName=properties.get("fileName");
        String file=properties.get("file");
        InputStream stream=(InputStream) context.getObject("stream:content");
        String fileData=properties.get("fileData");
        String type=properties.get("type");
        String subtype=properties.get("subtype");
        String classification=properties.get("classification");
        String lifecycle=properties.get("lifecycle");

        // For version 23.1 or later, Type and Lifecycle are required, plus File alone, Content
        // with FileName, or FileData with FileName; e.g. FileData given but FileName empty throws
        // here. Below 23.1 only the FileName checks in the branches further down apply.
        if (apiVersion>=23.1 && 
        		(PlatformInfo.isEmpty(type) || 
        		 PlatformInfo.isEmpty(lifecycle) ||
        		 (PlatformInfo.isEmpty(file) && (null==stream || PlatformInfo.isEmpty(fileName)) && (PlatformInfo.isEmpty(fileData)||PlatformInfo.isEmpty(fileName)))))
        	throw Exceptions.create(393219,ErrorCategory.SQL,new String[]{"exception.required_columns","Type, Lifecycle"},"In order to execute the CreateDocument operation, you must provide 'Type', 'Lifecycle', and one of the following: 'File', both 'Content' and 'FileName', or both 'FileData' and 'FileName'.");

        try
        {
            // The disk access check happens only for a local file path, before that file is
            // attached.
            if (!PlatformInfo.isEmpty(file))
                connection.checkAccess("diskio","CreateDocument");
            if (!PlatformInfo.isEmpty(file))
            {
                // Without an explicit FileName the name part of the path is used, and this name
                // also becomes name__v below.
                fileName=PlatformInfo.coalesce(fileName,PlatformInfo.fileName(file));
                builder.addFile(file).withName("file",fileName);
            }
            else if (null!=stream)
            {
                if (PlatformInfo.isEmpty(fileName))
                    throw Exceptions.create(393219,ErrorCategory.SQL,new String[]{"exception.required_columns","FileName"},"FileName is required when a {0} is set as input.","Content Input Stream");
                builder.addFile(stream).withName("file",fileName);
            }
            else if (!PlatformInfo.isEmpty(fileData))
            {
                if (PlatformInfo.isEmpty(fileName))
                    throw Exceptions.create(393219,ErrorCategory.SQL,new String[]{"exception.required_columns","FileName"},"FileName is required when a {0} is set as input.","FileData");
                // FileData is decoded through PlatformInfo.decodeData before it becomes the file
                // part.
                builder.addFile(PlatformInfo.decodeData(fileData)).withName("file",fileName);
            }
            if (!PlatformInfo.isEmpty(fileName))
                builder.addValue(fileName).withName("name__v");
            if (!PlatformInfo.isEmpty(lifecycle))
                builder.addValue(lifecycle).withName("lifecycle__v");
            if (!PlatformInfo.isEmpty(type))
                builder.addValue(type).withName("type__v");
            if (!PlatformInfo.isEmpty(subtype))
                builder.addValue(subtype).withName("subtype__v");
            if (!PlatformInfo.isEmpty(classification))
                builder.addValue(classification).withName("classification__v");
            // The body has to be written into the request before execute sends it.
            builder.writeTo(query);

            session.execute();
        }
        catch (Exception ex)
        {
            // Any failure is rethrown through Exceptions.wrap, and the finally block closes the
            // session whether or not execute succeeded.
            throw Exceptions.wrap(ex);
        }
        finally
        {
            session.close();
        }

        // The response body is put together from chunks collected by onBlob during execute.
        String json=uploader.getText();
        JsonQuery xml=new JsonQuery();
        xml.setOptions("StringProcessingOptions=3");
		xml.load(json);
		xml.select("/json/responseStatus");

		// Only a responseStatus of SUCCESS leads to outputs and a row; anything else falls through
		// to the error below.
		if (PlatformInfo.equalsText(PlatformInfo.toText(xml.getValue(),true),"SUCCESS"))
		{
            context.setOutput("ResponseStatus",PlatformInfo.toText(xml.getValue(),true));

			xml.select("/json/responseMessage");
			context.setOutput("ResponseMessage",PlatformInfo.toText(xml.getValue(),true));

			xml.select("/json/id");
		    context.setOutput("Id",PlatformInfo.toText(xml.getValue(),true));

            context.addRow();

			return;
		}

		// The error text is taken from entry [1] of the errors array.
		xml.select("/json/errors/[1]/message");

        throw Exceptions.create(393220,ErrorCategory.SQL,"The document was not created: {0}.",PlatformInfo.toText(xml.getValue(),true));
    }

    /** {@inheritDoc} */
    @Override
    public void onNote(int status,String message)
    {
    }

	/** {@inheritDoc} */
	@Override
	public void onEntry(String path,int status,String message)
	{
	}

    /** {@inheritDoc} */
    @Override
    public void onAlert(int status,String message)
    {
    }

	/** {@inheritDoc} */
	@Override
	public void onLevel(int status)
	{
	}

    /** {@inheritDoc} */
    @Override
    public void onWarning(int status,String message)
    {
    }

    /** {@inheritDoc} */
    @Override
    public void onNamedNote(String url,String type)
    {
    }

	/** {@inheritDoc} */
	@Override
	public void onDetailed(int status,String message,String url)
	{
	}

	/** {@inheritDoc} */
	@Override
	public void onNamedFlags(String cmSession,boolean[] isCancel)
	{
	}

	/** {@inheritDoc} */
	@Override
	public void onRecord(String path,String transactionId,String textAscii,String mimeType,String fileName,boolean isMulti)
	{
	}

	/** {@inheritDoc} */
	@Override
	public void onBytes(byte[] fileByte,String mimeType,String url,String cookies,boolean[] isCancel)
	{
	}

	/** {@inheritDoc} */
	@Override
	public void onText(String text)
	{
	}

	/** {@inheritDoc} */
	@Override
	public void onEvent(String url,int status,String message)
	{
	}

    /** {@inheritDoc} */
    @Override
    public void onCode(int code)
    {
    }

	/** {@inheritDoc} */
	@Override
	public String getName()
	{
		// Returns null as this callback's name.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void onBlob(int status,long dataOffset,int dataSize,byte[] fileByte)
	{
		// Only status-1 chunks are collected; a SqlException from append is swallowed, so that
		// chunk is missing from the parsed response.
		if (status==1)
		{
			try
			{
				uploader.append(fileByte);

			}
			catch (SqlException ex)
			{
			}
		}
	}
}
