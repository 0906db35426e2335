/*
 * Extends the GET request and passes Method.POST up, so the parent's decoding into T and its
 * listeners are reused. This class adds only a body, its content type and an optional header. The
 * body is kept as a ready-encoded string and turned into UTF-8 bytes only when Volley asks for it.
 * A user id set with setUserID is sent only if it is set before Volley reads the headers.
 */
package com.qualelor.romcenter.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a form body (key=value&..., made by VolleyURLBuilder) and decodes the JSON answer with Gson,
 * as GsonGetRequest does. setUserID sends the user id in the User-ID header.
 */
public class GsonPostRequest<T> extends GsonGetRequest<T> {

	private final String mBody;
	private String mUserID;

	public GsonPostRequest(String url, String body, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, clazz, listener, errorListener);
		this.mBody = body;
	}

	public void setUserID(String userID) {
		this.mUserID = userID;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copies the parent's headers into a new map, because Volley's base request returns an
		// unmodifiable empty map that put would reject.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		if (mUserID != null) {
			headers.put("User-ID", mUserID);
		}
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			// A null body sends no bytes. Otherwise a body such as "a=1&b=2" becomes its 7 UTF-8
			// bytes.
			return mBody == null ? null : mBody.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
