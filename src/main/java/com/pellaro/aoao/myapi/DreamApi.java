/*
 * A static client that sends POST requests to the server in baseSvrAddr, each on a new background
 * thread, and hands the parsed JSON result to a DmCallback. saveBlock posts raw data for a block
 * code. proc packs name/value pairs through boxParams and returns the first object of a JSON
 * array. datasetRaw posts a dataset code, and dataset pulls out the array stored under that code.
 * Callbacks run on the worker thread, not the UI thread.
 */
package com.pellaro.aoao.myapi;

import android.text.TextUtils;
import android.util.Log;

import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DreamApi {
	final private static String TAG = "DM_DreamApi";

	/**
	 * Not final, so assigning it changes the host for every request built after that point.
	 */
	public static String baseSvrAddr = "http://203.0.113.1";
	public static final String baseSvrAddr2 = "http://203.0.113.2";
    public static JsonUser myInfo = null;
    public static String dreamUsrId = null;
    public static String huanXinId = null;
    public static String password = null;


	public static void saveBlock(final String blockCode, final String data, final DmCallback cb) {
		Log.v(TAG, "saveBlock:" + blockCode);
		new Thread() {
			@Override
			public void run() {
				try {
					String url = baseSvrAddr + "/sys/s1?bid=" + blockCode;
					JSONObject rsl = HttpUtils.requestJSONObject(url, "POST", data);
					cb.onSucc(rsl);
				}catch (Exception e) {
					Log.e(TAG, "error:" + e.getMessage());
					cb.onError(e);
				}
			}
		}.start();
	}

	public static void proc(final String procCode, final DmCallback cb, final String ... Args) {
		Log.v(TAG, "proc:" + procCode);
		new Thread() {
			@Override
			public void run() {
				try {
					String url = baseSvrAddr + "/sys/p1?pid=" + procCode;
					String data = boxParams(Args);
                    Log.v(TAG, data);
                    String str = HttpUtils.httpRequest(url, "POST", data, null, null);
                    Log.v(TAG, str);
                    // An empty body gives onSucc(null). Otherwise only element 0 of the array is
                    // passed on. A body that is not a JSON array throws, and the error goes to
                    // onError.
                    if(!TextUtils.isEmpty(str))
                    {
                        JSONArray jsar = new JSONArray(str);
                        JSONObject rsl = jsar.getJSONObject(0);
                        if (cb != null) {
                            cb.onSucc(rsl);
                        }
                    } else {
                        cb.onSucc(null);
                    }
				}catch (Exception e) {
					if(e != null && e.getMessage() != null) {
						Log.e(TAG, e.getMessage());
					}
					if(cb != null) {
						cb.onError(e);
					}
				}
			}
		}.start();
	}

	/**
	 * Wraps datasetRaw. If the response has no array under the dsCode key, the raw response object
	 * goes to cb.onError instead of the exception.
	 */
	public static void dataset(final String dsCode, final DmCallback cb) {
        datasetRaw(dsCode, new DmCallback() {
            @Override
            public void onSucc(Object obj) {
                JSONObject rsl = (JSONObject)obj;
                try {
                    cb.onSucc(rsl.getJSONArray(dsCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onError(obj);
                }
            }
            @Override
            public void onError(Object obj)
            {
                super.onError(obj);
                cb.onError(obj);
            } } );
	}

    public static void datasetRaw(final String dsCode, final DmCallback cb) {
        Log.v(TAG, "dataset:" + dsCode);
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = baseSvrAddr + "/ds/";
                    JSONObject rsl = HttpUtils.requestJSONObject(url, "POST", dsCode);
                    cb.onSucc(rsl);
                }catch (Exception e) {
                    Log.e(TAG, "error:" + e.getMessage());
                    cb.onError(e);
                }
            }
        }.start();
    }


	/**
	 * Pairs whose value is null are dropped. Every name gets an "@" prefix, and the pairs are
	 * nested under a "params" key.
	 */
	private static String boxParams(final String ... Args) throws JSONException {
		JSONObject params = new JSONObject("{}");
		for (int i = 0; i < Args.length; i += 2) {
			if(Args[i + 1] != null) {
                Log.v(TAG, "arg:"+Args[i] + ":" + Args[i + 1]);
				params.put("@" + Args[i], Args[i + 1]);
			}
		}
		JSONObject rsl = new JSONObject("{}");
		rsl.put("params", params);
		return rsl.toString();
	}
}
