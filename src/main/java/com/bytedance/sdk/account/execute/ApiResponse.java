/*
 * Holds the result of one API call: the ApiRequest it came from, the parsed JSON body, error code
 * and messages, and headers. All fields are public and set by callers.
 */
package com.bytedance.sdk.account.execute;

import com.ss.android.TTHeader;

import java.util.List;

import org.json.JSONObject;

/**
 * An encapsulation to handle HTTP responses.
 */
public class ApiResponse {
	public ApiRequest request;
	public JSONObject body;
	/**
	 * Starts at 0 and stays 0 unless a caller assigns an error code.
	 */
	public int mError = 0;
	public String mDetailErrorMsg;
	public String mErrorMsg;
	public String mRequestUrl;
	public List<TTHeader> headers;
	public String logId;

	public String decisionConf;

	public String secondaryDecisionConf;

	public String xTtToken;

	public ApiResponse(ApiRequest request){
		this.request = request;
	}
}
