/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the response body as one
 * string, with wrappers that parse that string as a JSON array or object. Every overload ends in
 * the five-argument httpRequest, which sets the charset, sets headers from a flat name/value
 * array, writes an optional body and reads the reply. getMyCityByIp runs such a request on a new
 * thread, scans a short stretch of the page for a province and city listed in CityData, and passes
 * the match, or null, to the callback.
 */
package com.pellaro.aoao.utils;

import android.util.Log;

import com.pellaro.aoao.element.wheelView.CityData;
import com.pellaro.aoao.myapi.DmCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {
	public static final String	METHOD_POST		= "POST";
	public static final String	METHOD_GET		= "GET";
	public static final String	METHOD_PUT		= "PUT";
	public static final String	METHOD_DELETE	= "DELETE";
	
	public static String httpRequest(String requestUrl, String requestMethod, String outputStr) throws Exception {
		return httpRequest(requestUrl, requestMethod, outputStr, null, null);
	}
	public static String httpRequest(String requestUrl, String requestMethod, String outputStr, String[] requestAttr) {
		return httpRequest(requestUrl, requestMethod, outputStr, requestAttr, null);
	}
	/**
	 * Opening, writing and reading failures are logged and swallowed, so the caller gets an empty
	 * string rather than an exception. The request body is always encoded as UTF-8; charsetName,
	 * which defaults to utf-8, only controls how the response is decoded.
	 */
	public static String httpRequest(String requestUrl, String requestMethod, String outputStr, String[] requestAttr, String charsetName) {
		if ( charsetName == null ) charsetName = "utf-8";
		String responseStr = "";
		StringBuffer buffer = new StringBuffer();
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();

			// Android sends a request with output as a POST, so a GET has none.
			httpUrlConn.setDoOutput(!"GET".equalsIgnoreCase(requestMethod));
			httpUrlConn.setDoInput(true);
			httpUrlConn.setUseCaches(false);
			// 设置请求方式（GET/POST）
			httpUrlConn.setRequestMethod(requestMethod);
			if ( null != requestAttr ) {
				// requestAttr is read as name, value pairs. For example, {"Accept", "text/html",
				// "X-A"} sets only Accept, because the trailing name has no value and fails the
				// i+1 bound.
				for ( int i=0; i+1<requestAttr.length; i+=2 ) {
					httpUrlConn.setRequestProperty(requestAttr[i], requestAttr[i+1]);
				}
			}
			// Only GET connects here. For other methods the connection opens when getOutputStream
			// or getInputStream is first called.
			if ( "GET".equalsIgnoreCase(requestMethod) ) {
				httpUrlConn.connect();
			}
			
			if ( null != outputStr ) {
				OutputStream outputStream = httpUrlConn.getOutputStream();
				outputStream.write(outputStr.getBytes("UTF-8"));
				outputStream.close();
			}

			InputStream inputStream = httpUrlConn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charsetName);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String str = null;
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			httpUrlConn.disconnect();
			responseStr = buffer.toString();
		} catch (ProtocolException e) {
			Log.e("DM_HttpUtils", "ProtocolException:" + e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Log.e("DM_HttpUtils", "UnsupportedEncodingException:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("DM_HttpUtils", "IOException:" + e.getMessage());
			e.printStackTrace();
		}
		return responseStr;
	}
	/**
	 * A failed request yields an empty string, which the JSON constructor rejects. Network errors
	 * therefore surface from the JSON wrappers as parse exceptions.
	 */
	public static JSONArray requestJSONArray(String requestUrl, String requestMethod, String outputStr) throws Exception {
		JSONArray respArr = new JSONArray(httpRequest(requestUrl, requestMethod, outputStr));
		return respArr;
	}
	public static JSONObject requestJSONObject(String requestUrl, String requestMethod, String outputStr) throws Exception {
		JSONObject respObj = new JSONObject(httpRequest(requestUrl, requestMethod, outputStr));
		return respObj;
	}
	public static JSONObject requestJSONObject(String requestUrl, String requestMethod, String outputStr, String[] requestAttr) throws Exception {
		JSONObject respObj = new JSONObject(httpRequest(requestUrl, requestMethod, outputStr, requestAttr));
		return respObj;
	}





	/**
	 * The callback runs on the new background thread, not on the caller's thread.
	 */
	public static void getMyCityByIp(final DmCallback cb){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resp = HttpUtils.httpRequest("http://ip.qq.com", "GET", null, null, "gbk");
				int idx = resp.indexOf("<p>该IP所在地为：<span>");
				// An empty response from a failed request also lands here and reports null.
				if ( idx < 0 ) {
					cb.onSucc(null);
					return;
				}
				// At most 100 characters after the marker are kept, so place names elsewhere on
				// the page cannot match.
				resp = resp.substring(idx,Math.min(idx+100, resp.length()));
				String [] PROVINCES = CityData.PROVINCES;
				String [][] City = CityData.CITIES;
				for ( int i=0; i<PROVINCES.length; i++ ) {
					String prov = PROVINCES[i];
					// The match must be past index 0, and index 0 holds the marker itself.
					// Provinces are tried in CityData order, and PROVINCES[i] pairs with
					// CITIES[i].
					if ( 0 < resp.indexOf(prov) ) {
						String [] cities = City[i];
						for ( int j=0; j<cities.length; j++ ) {
							String city = cities[j];
							if ( 0 < resp.indexOf(city) ) {
								cb.onSucc(prov+","+city);
								return;
							}
						}
						// The first matching province ends the search. If none of its cities
						// appears, the result is null, and later provinces are not tried.
						break;
					}
				}
				cb.onSucc(null);
			}
		}).start();
	}

}
