package ElteTo;

import java.sql.Types;

class SystemVariableFunction extends elc {
	public SystemVariableFunction(dlc d) {
		// Takes exactly three operands (both the minimum and the maximum are 3) and returns
		// VARCHAR.
		super(d, "MYSQL_SYSTEM_VARIABLE", Types.VARCHAR, 3, 3);
	}

	@Override
	public Object evaluate(rnb ctx, Object[] operands)
			throws Exception {
		String variableName = (String) operands[0];
		String scope = (String) operands[1];
		String key = (String) operands[2];

		Object result = null;

		// The key picks a stored variable holder; GLOBAL scope reads its c map, and any other
		// scope reads d.
		cnc var = (cnc) b.h(key);
		nnc map;
		// The scope match goes through StringUtil.m, so the treatment of letter case depends on
		// that helper.
		if (StringUtil.m("GLOBAL", scope)) {
			map = var.f().c;
		} else {
			// fetch local one
			map = var.f().d;
		}

		Object v = map.a(variableName);
		result = v;
		return result;

	}

}
