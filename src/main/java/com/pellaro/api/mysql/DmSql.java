/*
 * A LinkedHashMap keeps definitions in registration order; registering the same class again
 * replaces its earlier definition.
 */
package com.pellaro.api.mysql;

import java.util.LinkedHashMap;
import java.util.Map;

// 表定义登记处：按类名记下每个 TableDef
public class DmSql {
	private static final Map<String, TableDef> tableDefs = new LinkedHashMap<String, TableDef>();

	public static void initTableDef(TableDef def) {
		tableDefs.put(def.getClass().getName(), def);
	}
}
