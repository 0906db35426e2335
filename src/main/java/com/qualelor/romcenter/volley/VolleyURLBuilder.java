/*
 * Supplies server endpoint URLs and url-encoded form bodies for the app's network calls. Each URL
 * method appends a fixed path to a root URL taken from ClientInfo. Each RequestData method puts
 * its arguments into a HashMap under fixed parameter names and passes the map to mapEntryBuild.
 * mapEntryBuild percent-encodes the map into a key=value&... string. Key spelling varies between
 * methods, for example phoneModel in some and phone_model in others, and is sent exactly as
 * written here. The class holds no state, so any method can be called at any time and in any
 * order.
 */
package com.qualelor.romcenter.volley;

import android.net.Uri;

import com.qualelor.android.rom.sdk.ClientInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VolleyURLBuilder {
	
	public static String postUserInfo(){
		return ClientInfo.getRootResourceUrl()+"/service/register";
	}
	public static String postUserComment(){
		return ClientInfo.RESOURCE_ROOT_URL+"/service/usercomment";
	}
	public static String postApkFlag(){
		return ClientInfo.getRootResourceUrl()+"/service/apkflag";
	}
	/**
	 * The ad id goes into the path, not a body. For example, id 7 gives the root followed by
	 * "/reportAdDisplay/7".
	 */
	public static String reportAdDisplay(int id){
		return ClientInfo.getRootResourceUrl()+"/reportAdDisplay/"+id;
	}
	/**
	 * Same path scheme as reportAdDisplay. For example, id 12 ends in "/reportAdClick/12".
	 */
	public static String reportAdClick(int id){
		return ClientInfo.getRootResourceUrl()+"/reportAdClick/"+id;
	}
	public static String postAdPlatform(){
		return ClientInfo.getRootResourceUrl()+"/ad/adplatform";
	}
	public static String postApkFile(){
		return ClientInfo.getRootResourceUrl()+"/service/apkfile";
	}
	public static String postUserFeedback(){
		return ClientInfo.getRootResourceUrl()+"/service/userfeedback";
	}
	public static String postSplashAd(){
		return ClientInfo.getRootResourceUrl()+"/ad/splash";
	}
	public static String postApkUpgrade(){
		return ClientInfo.getRootResourceUrl()+"/service/apkupgrade";
	}
	public static String postSystemFlag(){
		return ClientInfo.getRootResourceUrl()+"/service/systemFlag";
	}
	public static String postUserLog(){
		return ClientInfo.getRootResourceUrl()+"/service/userlog";
	}
	
	// Builds a form body (percent-encoded key=value&...) from the given parameters; null when no map is given
	private static String mapEntryBuild(HashMap<String,String> map){
		String uriQueryStr=null;
		if(map!=null){
			// The builder has no scheme or path; it is used only for its query encoding.
			Uri.Builder builder=new Uri.Builder();
			// HashMap iteration order is not insertion order, so the order of pairs in the result
			// is not fixed. Only the set of pairs is stable.
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			
			while(it.hasNext()){
				Map.Entry<String, String> entry=it.next();
				String paramKey=entry.getKey();
				String paramValue=entry.getValue();
				// appendQueryParameter percent-encodes both key and value. For example, content "a
				// b" becomes content=a%20b.
				builder.appendQueryParameter(paramKey, paramValue);
			}
			// The encoded query has no leading '?'. For example, {stars=5, content=a b} yields
			// "stars=5&content=a%20b", with the pairs in some order.
			uriQueryStr=builder.build().getEncodedQuery();
		}
		return uriQueryStr;
		
	}
	
	/**
	 * All values, including stars, travel as strings. No range or null check is made here.
	 */
	public static String userCommentRequestData(String app_package,String phoneModel,String stars,String content,String channel) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_package", app_package);
		params.put("stars", stars);
		params.put("phoneModel",phoneModel);
		params.put("content", content);
		params.put("channel", channel);
		return mapEntryBuild(params);
	}

	/**
	 * Nine fields are packed into one body. The order of the puts does not affect the output,
	 * because the HashMap reorders them.
	 */
	public static String userInfoRequestData(String device_id, String subscriber_id, String mac_address, String android_id, String phone_model,
			String from_where, String app_package,String version,String serial_num) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", device_id);
		params.put("subscriber_id", subscriber_id);
		params.put("mac_address", mac_address);
		params.put("phone_model", phone_model);
		params.put("android_id", android_id);

		params.put("serial_num", serial_num);
		params.put("version", version);
		params.put("from_where", from_where);
		params.put("app_package", app_package);
		return mapEntryBuild(params);
	}
	
	public static String apkFlagRequestData(String app_package, String key_position,
			String phone_model, String country_code, String channel_info) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_package", app_package);
		params.put("key_position", key_position);
		params.put("phone_model", phone_model);
		params.put("country_code", country_code);
		params.put("channel_info", channel_info);
		return mapEntryBuild(params);
	}
	
	public static String adPlatformRequestData(String ad_id, String version_code, String network,
			String phone_model,  String country_code, String channel_info) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ad_id", ad_id);
		params.put("version_code", version_code);
		params.put("network", network);
		params.put("phone_model", phone_model);
		params.put("country_code", country_code);
		params.put("channel_info", channel_info);
		return mapEntryBuild(params);
	}
	
	/**
	 * The argument order (file_version before channel_info and country_code) differs from the
	 * order of the puts. Only the key names decide where each value lands.
	 */
	public static String apkFileRequestData(String app_package, String file_type, String phone_model,
			String file_version,String channel_info,String country_code) {
		HashMap<String, String> params = new HashMap<String, String>();		
		params.put("app_package", app_package);
		params.put("file_type", file_type);
		params.put("file_version", file_version);
		params.put("phone_model", phone_model);
		params.put("country_code", country_code);
		params.put("channel_info", channel_info);
		return mapEntryBuild(params);
	}

	/**
	 * Unlike most other builders, this one uses the camel-case key phoneModel.
	 */
	public static String userFeedbackRequestData( String feedback_type, String content, 
			 String contact,String phoneModel, String operators, String network, String from_where, 
			String app_package) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("feedback_type", feedback_type);
		params.put("content", content);
		params.put("contact", contact);
		params.put("phoneModel", phoneModel);
		params.put("operators", operators);
		params.put("network",network);
		params.put("from_where", from_where);
		params.put("app_package", app_package);
		return mapEntryBuild(params);
	}
	
	public static String splashAdRequestData(String app_package,  String phone_model,
			String country_code, String channel_info) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_package", app_package);
		params.put("phone_model", phone_model);
		params.put("country_code", country_code);
		params.put("channel_info", channel_info);
		return mapEntryBuild(params);
	}
	
	/**
	 * The version key here holds the caller's version string. systemFlagRequestData sends
	 * version_code instead.
	 */
	public static String apkUpgradeRequestData(String version,  String phone_model, String app_package,
			String channel_info,String country_code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", version);
		params.put("app_package", app_package);
		params.put("phone_model", phone_model);
		params.put("channel_info", channel_info);
		params.put("country_code", country_code);
		return mapEntryBuild(params);
	}
	public static String systemFlagRequestData(String app_package,  String version_code,
			String phone_model, String channel_info,String country_code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_package", app_package);
		params.put("version_code", version_code);
		params.put("phone_model", phone_model);
		params.put("country_code", country_code);
		params.put("channel_info", channel_info);
		return mapEntryBuild(params);
	}
	
	/**
	 * Snake-case arguments are sent under camel-case keys. phone_model becomes phoneModel,
	 * app_version becomes appVersion and os_version becomes osVersion.
	 */
	public static String userLogRequestData(String app_package,  String phone_model,
			String content, String app_version, String os_version, String channel) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_package", app_package);
		params.put("phoneModel", phone_model);
		params.put("content", content);
		params.put("appVersion", app_version);
		params.put("osVersion", os_version);
		params.put("channel", channel);
		return mapEntryBuild(params);
	}



}
