/*
 * Subclass of TableDef that declares no members, so it keeps every inherited default.
 */
package com.pellaro.api.mysql.tables;

import com.pellaro.api.mysql.TableDef;

public class SysTables extends TableDef {
	
}
