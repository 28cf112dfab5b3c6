package ElteTo;

import java.sql.Types;

class SystemVariableFunction extends BuiltinFunction {
	public SystemVariableFunction(MetadataService d) {
		// Takes exactly three operands (both the minimum and the maximum are 3) and returns
		// VARCHAR.
		super(d, "MYSQL_SYSTEM_VARIABLE", Types.VARCHAR, 3, 3);
	}

	@Override
	public Object invoke(AbstractSessionContext ctx, Object[] operands)
			throws Exception {
		String variableName = (String) operands[0];
		String scope = (String) operands[1];
		String key = (String) operands[2];

		Object result = null;

		// The key picks a stored variable holder; GLOBAL scope, in any letter case, reads its
		// global variables, and any other scope those of the session.
		DatabaseMetadata var = service.findDatabase(key);
		java.util.Map<String, Object> map;
		if (PlatformInfo.equalsIgnoreCase("GLOBAL", scope)) {
			map = var.getVariables(true);
		} else {
			// fetch local one
			map = var.getVariables(false);
		}

		Object v = map.get(variableName);
		result = v;
		return result;

	}

}
