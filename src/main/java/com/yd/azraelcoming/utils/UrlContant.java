/*
 * Holds the server endpoint addresses and the request-signing helpers used with them. Every signer
 * joins parameters as name=value pairs, appends the secret, URL-encodes and uppercases the string,
 * and returns the uppercase MD5 hex of it. The variants differ in input type, in whether spaces
 * end up as + or %20, and in what they return. getSign2 and getUrlForMap produce a complete GET
 * address with Sign appended, while getSign and getSignUrl return only the signature.
 */
package com.yd.azraelcoming.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;

import com.yd.azraelcoming.xutilshelper.JiaMiHelper;

public class UrlContant {

	public static String AppSource = "1";
	public static String ApiSecret = "YOUR_API_SECRET";

	public static String urlGet;
	/**
	 * Each endpoint below is concatenated from this value once, when the class initialises, so
	 * assigning allUrl later does not change them.
	 */
	public static String allUrl = "http://ydapp.example/YDSS/";
	public static String regist_Phone = allUrl + "API_User_Account_Register_Phone";
	public static String login_Phone = allUrl + "API_User_Account_Login_Phone";
	public static String login_Mac = allUrl + "API_User_Account_Login_Mac";
	public static String reset_Psw = allUrl + "API_User_Account_Update_Psw";
	public static String user_Message = allUrl + "API_User_Info";
	public static String user_Message_Update = allUrl + "API_User_BaseInfo_Update";

	public static String sms_Register = allUrl + "API_SMS_PhoneVerification_CodeSend_Register";
	public static String sms_Reset = allUrl + "API_SMS_PhoneVerification_CodeSend_ResetPsw";
	// 获取数据，点击新闻条的url
	public static String ss_NewsList = allUrl + "API_SS_Article_List";
	// 获取tab条的url
	public static String tab_list = allUrl + "API_SS_Group_List";

	public static String fouse_tab = allUrl + "API_SS_Group_List_Care";
	public static String add_fouse = allUrl + "API_SS_Group_Join";
	public static String remove_fouse = allUrl + "API_SS_Group_UnJoin";

	public static String myCollections = allUrl + "API_SS_Article_List_MyCare";
	public static String articleDetail = allUrl + "API_SS_Article";

	public static String headIconUp = allUrl + "API_SS_User_FilePost";

	public static String coming = allUrl + "API_SS_Article_List_Arrive";
	public static String noComing = allUrl + "API_SS_Article_List_NotArrive";

	public static String qiFu = allUrl + "API_SS_Article_Pray_Insert";
	public static String qiXiaoQiFu = allUrl + "API_SS_Article_Pray_Delete";

	public static String fouse = allUrl + "API_SS_Article_Care_Insert";
	public static String quXiaoFouse = allUrl + "API_SS_Article_Care_Delete";
	// 评论部分api
	public static String commentList = allUrl + "API_SS_Article_Comment_List";
	public static String commentInsert = allUrl + "API_SS_Article_Comment_Insert";

	// 评论点赞部分api
	public static String dianZan = allUrl + "API_SS_Article_Comment_Like_Insert";
	public static String dianZan_No = allUrl + "API_SS_Article_Comment_Like_Delete";

	//////////////////// 贴吧 ontopic ///////////////////
	// 最新
	public static String newest = allUrl + "API_SS_Topic_List_New";

	public static String hotest = allUrl + "API_SS_Topic_List_Hot";

	public static String mineTopic = allUrl + "API_SS_Topic_List_MyPublish";

	public static String mineCommented = allUrl + "API_SS_Comment_MyComment";

	public static String topicInsert = allUrl + "API_SS_Topic_Insert";

	public static String topicFileUp = allUrl + "API_SS_Topic_FilePost";

	// 分享标资讯链接
	public static String shareUrl = allUrl + "API_SS_Article_Share_Insert";

	// 贴吧最新提交评论
	public static String commentToTopic = allUrl + "API_SS_Topic_Comment_Insert";
	public static String commentToTopicList = allUrl + "API_SS_Topic_Comment_List";

	// 提交咨询被查看接口
	public static String articleLooked = allUrl + "API_SS_Article_View_Insert";

	// 获取小贴士
	public static String safeManualList = allUrl + "API_SS_SafeManual_List";

	public static String safeManual = allUrl + "API_SS_SafeManual";

	public static String scareTopicDetail = allUrl + "API_SS_Topic";
	// 弹出的更新接口
	public static String updateMessage = allUrl + "API_SS_Model_Version_Check";
	// 获取推送消息
	public static String pushMessage = allUrl + "API_SS_Model_Push_List";

	// 计时器
	public static String countTime = allUrl + "API_Log_Remain";

	/**
	 * 计算请求参数的签名，参数串保存在 urlGet 中
	 * 
	 * @param nameValuePairs
	 *            要请求的参数集合
	 * 
	 * @return 大写的 MD5 签名
	 */
	public static String getSign(List<NameValuePair> nameValuePairs) {
		String myString = "";
		for (int i = 0; i < nameValuePairs.size(); i++) {
			NameValuePair nameValuePair = nameValuePairs.get(i);
			if (i == 0) {
				myString = myString + (nameValuePair.getName() + "=" + nameValuePair.getValue());
			} else {
				myString = myString + "&" + nameValuePair.getName() + "=" + nameValuePair.getValue();
			}
		}
		// Only the unsigned parameter string is kept here. Each call replaces the previous value,
		// and no other signer in this class writes it.
		urlGet = myString;
		myString = myString + "&ApiSecret=" + ApiSecret;

		try {
			myString = URLEncoder.encode(myString, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Uppercasing after encoding means a value's letter case never changes the signature. For
		// example, pairs a=1 and b=2 hash the uppercase of a%3D1%26b%3D2%26ApiSecret%3D followed
		// by the encoded secret.
		String data = getMD5(myString.toUpperCase());
		data = data.toUpperCase();
		return data;
	}

	public static String getMD5(String info) {
		if (!TextUtils.isEmpty(info)) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] encryption = md5.digest(info.getBytes("UTF-8"));
				StringBuilder strBuf = new StringBuilder();
				for (byte c : encryption) {
					strBuf.append(String.format("%2h", c & 0xff));
				}
				// %2h pads single-digit bytes with a space, which is replaced here by 0, giving 32
				// lowercase hex characters for MD5's 16 bytes. Null or empty input, or a digest
				// failure, yields null.
				return strBuf.toString().replace(' ', '0');
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String initMac(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Unlike the GetUrlHelper lookup, the address is returned without being cached.
		return info.getMacAddress();
	}

	/**
	 * 该方法用于获取签名的算法
	 */
	public static String getSignUrl(Map<String, String> params) {

		Set<Entry<String, String>> entries = params.entrySet();
		String t = "";
		// Iteration follows the map's own entry order, and the signature depends on that order; a
		// LinkedHashMap keeps insertion order. Every pair ends in &, so {a=1} becomes
		// a=1&ApiSecret=… and an empty map gives just ApiSecret=….
		for (Entry<String, String> entry : entries) {
			t = t + entry.getKey() + "=" + entry.getValue() + "&";
		}
		t = t + "ApiSecret=" + ApiSecret;
		try {
			t = URLEncoder.encode(t, "UTF-8");
			// Spaces that URLEncoder wrote as + become %20 before hashing, so this signature
			// differs from getSign's whenever a value contains a space.
			t = t.replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return getMD5(t.toUpperCase()).toUpperCase();
	}

	/**
	 * 得到带签名的地址串，可用作http请求
	 */
	public static String getSign2(String url, List<NameValuePair> nameValuePairs) {
		String myString = "";
		for (int i = 0; i < nameValuePairs.size(); i++) {
			NameValuePair nameValuePair = nameValuePairs.get(i);
			if (i == 0) {
				myString = myString + (nameValuePair.getName() + "=" + nameValuePair.getValue());
			} else {
				myString = myString + "&" + nameValuePair.getName() + "=" + nameValuePair.getValue();
			}
		}
		// The query keeps the raw, unencoded values, and only the signed copy is encoded.
		String myget = myString;
		myString = myString + "&ApiSecret=" + ApiSecret;
		try {
			myString = URLEncoder.encode(myString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String data = getMD5(myString.toUpperCase()).toUpperCase();
		// For example, url u with pairs a=1 and b=2 gives u?a=1&b=2&Sign=<digest>, and an empty
		// list gives u?&Sign=<digest>.
		String returnData = url + "?" + myget + "&Sign=" + data;
		return returnData;
	}

	/**
	 * 得到带签名的GET地址：url?k=v&...&Sign=，值经过URL编码，签名与getSignUrl相同
	 */
	public static String getUrlForMap(String url, LinkedHashMap<String, String> map) {
		StringBuilder sb = new StringBuilder(url).append('?');
		for (Entry<String, String> entry : map.entrySet()) {
			// Keys are appended as given, while each value goes through
			// JiaMiHelper.encodeUrlString. String.valueOf turns a null value into the text null,
			// matching the null that string concatenation produces in getSignUrl.
			sb.append(entry.getKey()).append('=')
					.append(JiaMiHelper.encodeUrlString(String.valueOf(entry.getValue()))).append('&');
		}
		// The signature is taken over the unencoded map values, in the same iteration order as the
		// query. An empty map gives url?Sign= followed by the digest of the encoded ApiSecret
		// pair.
		return sb.append("Sign=").append(getSignUrl(map)).toString();
	}
}
