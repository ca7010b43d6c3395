/*
 * Sends HTTP requests to the server base address Config.uriAPI and returns the response body as a
 * string. The URL is built from an action segment and a method segment. Post sends the parameters
 * as a UTF-8 form body, and Get appends them as an encoded query string. Both get a fresh client
 * from CustomerHttpClient.getNewHttpClient() on every call. When execution fails with IOException,
 * both return a JSON string with code 1, success false and a message instead of throwing, so
 * callers can parse every result the same way.
 */
package com.evbemex.pc.util;

import android.net.ParseException;

import com.evbemex.pc.global.Config;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http操作工具类..
 */
public class HttpUtil {

	/**
	 * post请求
	 * @param action 控制器名
	 * @param method 动作名
	 * @param params 参数集合
	 * @return 返回json
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String Post(String action,String method,List<NameValuePair> params) throws ParseException, IOException
	{
		// 声明一个请求工具
		HttpPost httpRequest = new HttpPost(Config.uriAPI+action+"/"+method);
		// 添加POST参数
		httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// 声明返回值
		String response = "";
		// The form body is already set; these headers declare form encoding and ask for a JSON
		// reply.
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpRequest.setHeader("Accept", "text/json");
		HttpClient httpclient = CustomerHttpClient.getNewHttpClient();
		// 执行请求
		try {
			// An IOException from execute or from reading the body is caught below, so the
			// declared IOException can only come from building the form entity above.
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 获取Status  
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				response= EntityUtils.toString(httpResponse.getEntity());
				// Called only after the whole body has been read into the string, so ending the
				// request here loses nothing.
				httpRequest.abort();
			}
			else
			{
			    // Any status other than 200, such as 404 or 500, discards the server body and
			    // returns this fallback JSON in its place.
			    JSONObject resJson = new JSONObject();
                try {
                    resJson.put("code", 1);
                    resJson.put("success", false);
                    resJson.put("message", "链接服务器出错,请检查手机是否可联网");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                response=resJson.toString();
			}
		} catch (IOException e) {
		    JSONObject resJson = new JSONObject();
			try {
				resJson.put("code", 1);
				resJson.put("success", false);
				resJson.put("message", "链接服务器超时");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
			response=resJson.toString();
		}
		return response;
	}
	/**
	 * get请求
	 * @param action 应用名
	 * @param method action名
	 * @param params 参数列表
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String Get(String action,String method,List<NameValuePair> params) throws ParseException, IOException
	{
		// 为了做GET传参，修改URL
		// get请求uri网址是 uriAPI
		String uri = Config.uriAPI+action+"/"+method+"/";
		// An empty list leaves the URI ending in the slash with no query string; a null list
		// throws NullPointerException here.
		if(params.size()>0)
		{
			String pram="?";
			for(int i=0;i<params.size();i++)
			{
				if(i==0){
					// Names and values are URL-encoded separately, so the pair ("city", "New
					// York") becomes city=New+York. The first pair follows "?" and later pairs are
					// joined with "&".
					pram+=String.format("%s=%s",URLEncoder.encode(params.get(i).getName(),"UTF-8"),URLEncoder.encode(params.get(i).getValue(),"UTF-8"));
				}else{
					pram+="&"+String.format("%s=%s",URLEncoder.encode(params.get(i).getName(),"UTF-8"),URLEncoder.encode(params.get(i).getValue(),"UTF-8"));
				}
			}
			uri = uri+pram;
		}
		// 声明请求
		HttpGet httpRequest = new HttpGet(uri);
		// 声明返回值
		String response="";
		httpRequest.setHeader("Accept", "text/json");
		// 创建客户端
		HttpClient httpclient = CustomerHttpClient.getNewHttpClient();
		// 执行请求
        try {
            // Unlike Post, the status code is not checked, so the body of an error response is
            // returned as it is.
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // 获取响应并转为字符串
            response= EntityUtils.toString(httpResponse.getEntity());
            httpRequest.abort(); 
        } catch (IOException e) {
            JSONObject resJson = new JSONObject();
            try {
                resJson.put("code", 1);
                resJson.put("success", false);
                resJson.put("message", "链接服务器超时");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
            response=resJson.toString();
        }
		return response;  
	}
    
}
