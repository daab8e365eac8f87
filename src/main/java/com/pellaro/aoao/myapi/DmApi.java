package com.pellaro.aoao.myapi;

/**
 * The server calls of DreamApi, plus a dataset that takes its parameters as pairs.
 */
public class DmApi extends DreamApi {

	/**
	 * Asks for the dataset "CODE&@key=value&@key=value" (null values left out, as proc does);
	 * cb gets the JSONArray the server answers under that string.
	 */
	public static void datasetRaw2(String dsCode, DmCallback cb, String... Args) {
		StringBuilder code = new StringBuilder(dsCode);
		for (int i = 0; i < Args.length; i += 2) {
			if (Args[i + 1] != null) {
				code.append("&@").append(Args[i]).append("=").append(Args[i + 1]);
			}
		}
		dataset(code.toString(), cb);
	}
}
