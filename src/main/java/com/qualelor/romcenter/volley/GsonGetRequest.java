/*
 * Volley request that decodes a response body as UTF-8 JSON and maps it with Gson onto the class
 * given at construction, handing the object to a listener. Volley calls parseNetworkResponse on a
 * worker thread and then deliverResponse with the parsed object. The four-argument constructor
 * uses GET.
 */
package com.qualelor.romcenter.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class GsonGetRequest<T> extends Request<T>{
	private Gson mGson;
	/**
	 * Target type for Gson; the parsed JSON root must map onto it.
	 */
	private Class<T> mClass;
	private final Response.Listener<T> mListener;
	
	public GsonGetRequest( String url,Class<T> clazz, Response.Listener<T> listener,Response.ErrorListener errorListener) {
		this(Method.GET, url, clazz, listener, errorListener);
	}

	/**
	 * method is a Volley Request.Method constant; the error listener goes to the base class, which
	 * reports failures to it.
	 */
	public GsonGetRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mClass=clazz;
		this.mListener=listener;
		this.mGson=new Gson();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> dataResponse;
		try{
			// The body is always read as UTF-8, whatever charset the response headers name.
			String jsonString=new String(response.data,"UTF-8");
			// The cache entry built from the response headers is attached so Volley's cache can
			// keep and reuse this result.
			dataResponse=Response.success(mGson.fromJson(jsonString, mClass), HttpHeaderParser.parseCacheHeaders(response));
			
		}catch(UnsupportedEncodingException e){
			// UTF-8 is always supported, so in practice this branch is not reached.
			dataResponse=Response.error(new ParseError(e));
		}
		
		return dataResponse;
	}
	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

}
