/*
 * Fetches the plugin catalogue from a server and queues plugin APK downloads. getPluginNetBeans
 * builds a Retrofit client for the given base URL, posts the form fields synchronously and parses
 * the JSON array body into PluginNetBean objects. downloadApk gives a URL and a destination file
 * to the system download manager and returns its id. The completion broadcast later carries that
 * same id back.
 */
package com.alsatec.privatesystem.plugin.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class PluginNetApi {
    public interface PluginApiService {
        @FormUrlEncoded
        @POST("/PrivateSystem/API/widgets/v1.0/")
        Call<ResponseBody> requestWidgets(@FieldMap Map<String, Object> params);
    }

    /**
     * Uses execute(), which blocks until the server answers, so it must run off the main thread.
     * It returns an empty list and never null on an HTTP error, an I/O failure, or an empty or
     * null body.
     */
    public static List<PluginNetBean> getPluginNetBeans(String baseurl, Map<String, Object> params) {
        List<PluginNetBean> pluginBeanNetList = new ArrayList<>();

        Retrofit retrofit = createRetrofit(baseurl);
        PluginApiService pluginApiService = retrofit.create(PluginApiService.class);
        Call<ResponseBody> call = pluginApiService.requestWidgets(params);

        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                String bodyString = response.body().string();
                Log.d("jdoe", "getPluginNetBeans bodyString" + bodyString);
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic List<PluginNetBean> type at runtime,
                // so Gson builds PluginNetBean elements and not plain maps.
                List<PluginNetBean> pluginbeans = gson.fromJson(bodyString, new TypeToken<List<PluginNetBean>>() {
                }.getType());
                // Gson yields null for an empty body, which is why null is tested before copying.
                if (null != pluginbeans && !pluginbeans.isEmpty()) {
                    pluginBeanNetList.addAll(pluginbeans);
                }
            } else {
                Log.d("jdoe", "getPluginNetBeans " + response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pluginBeanNetList;
    }


    /**
     * A new client is built on every call. Retrofit rejects a base URL whose path does not end in
     * a slash, and the absolute service path replaces any path the base URL has.
     */
    private static Retrofit createRetrofit(String baseurl) {
        return new Retrofit.Builder()
                .baseUrl(baseurl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
    public static long downloadApk(Context context,String pathUrl,String fileName,String filePath) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(pathUrl));
        request.setVisibleInDownloadsUi(true);
        // 设置下载的路径
        request.setDestinationUri(Uri.fromFile(new File(filePath)));
        request.setTitle(fileName);
        // 将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id
        long id = downloadManager.enqueue(request);
        return id;
    }

}
