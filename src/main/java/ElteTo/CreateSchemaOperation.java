package ElteTo;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.File;
import java.io.IOException;

/**
 * CreateSchema: writes the columns of the table named by TableName to a file (FileName, else
 * TableName.json in the Location folder) as a JSON array of definitions, one object per column
 * with its info:* and other:* properties; puts out one row with the FileName written.
 */
public class CreateSchemaOperation implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		ServiceContext connection = context.getConnection();
		// Writing the file needs diskio access, and it is checked before any metadata is read.
		connection.checkAccess("diskio", "CreateSchema");
		String table = context.getString("TableName");
		// An explicit FileName wins. Otherwise the file is TableName.json under Location, so table
		// Account gives Account.json there.
		String file = PlatformInfo.coalesce(context.getString("FileName"), PlatformInfo.combinePath(context.getString("Location"), table + ".json"));
		DataRow inputs = new DataRow();
		inputs.set("TableName", table);
		ArrayNode definitions = new ObjectMapper().createArrayNode();
		// One definition per SYSTABLECOLUMNS row for this TableName, kept in row order.
		for (DataRow column : connection.run("SYSTABLECOLUMNS", inputs)) {
			ObjectNode definition = definitions.addObject();
			definition.put("info:name", column.get("ColumnName"));
			definition.put("info:type", "data");
			definition.put("info:datatype", column.get("DataTypeName"));
			definition.put("info:columnsize", column.get("ColumnSize"));
			definition.put("info:iskey", column.get("IsKey"));
			definition.put("info:isreadonly", column.get("IsReadOnly"));
			definition.put("info:required", column.get("IsRequired"));
			definition.put("info:description", column.get("Description"));
			// Every other:* property is copied too, so the file keeps details the fixed info:*
			// keys do not hold.
			for (String name : column.names()) {
				if (name.startsWith("other:")) {
					definition.put(name, column.get(name));
				}
			}
		}
		try {
			// Creates missing parent folders. getAbsoluteFile gives a bare file name a parent,
			// where getParentFile would otherwise return null.
			new File(file).getAbsoluteFile().getParentFile().mkdirs();
			new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(new File(file), definitions);
		} catch (IOException e) {
			throw Exceptions.wrap(e);
		}
		// The path is put out as resolved, which may be the default name.
		context.setOutput("FileName", file);
		context.addRow();
	}

	@Override
	public String getName() {
		return "CreateSchema";
	}
}
