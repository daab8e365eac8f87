/*
 * Holds a table's name, version, columns and index lists, starting empty except for version 1.0.
 * Each constructor run, including a subclass's, passes the new instance to DmSql.initTableDef.
 */
package com.pellaro.api.mysql;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableDef {
	
	protected String tableName = "";
	protected String version = "1.0";
	protected String [] columns = new String[0];
	protected String [] normalIndexes = new String[0];
	protected String [] uniqueIndexes = new String[0];
	
	public TableDef() {
		DmSql.initTableDef(this);
	}
	
	public String getVersion() {
		return version;
	}
	
	/**
	 * Returns the field's own array, so edits by the caller change this definition.
	 */
	public String [] getColumns() {
		return columns;
	}
	
	public String [] getNormalIndexes() {
		return normalIndexes;
	}
	
	public String [] getUniqueIndexes() {
		return uniqueIndexes;
	}
	
	/**
	 * Both query methods return null at this level.
	 */
	public JSONObject queryRow() {
		return null;
	}
	
	public JSONArray queryRows() {
		return null;
	}
	
}
