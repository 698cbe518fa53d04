/*
 * Builds and sends signed requests to an HTTP SMS service, one per action code. Each public sender
 * checks its arguments. invokeSmsInterface then computes an MD5 sign over uid, rec, raw content,
 * the customer key and action. It builds a query with the same fields, but with the content Base64
 * and URL encoded and the sign in place of the key, and fetches SMSCenterURL plus sms.do with that
 * query. Credentials and the base URL are fixed per instance by the constructor.
 */
package com.weltato.fileserver.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

public class ZHLSmsSend {
    private String CustomerID;
    /**
     * Used only inside the sign string and never placed in the request query.
     */
    private String CustomerKey;
    /**
     * Default base, replaced by the constructor when a non-empty URL is given.
     */
    private String SMSCenterURL = "http://sms.zhihaole.net/";
    
	private String appendParam(String returnStr, String paramId, String paramValue) {  
      // Blank or null values are skipped, and the first kept value starts the string without "&".
      // For example, appendParam("", "uid", "7") gives "uid=7", and appending rec with "" leaves
      // "uid=7".
      if (!StringUtils.isBlank(returnStr)) {  
       if (!StringUtils.isBlank(paramValue)) {  
        returnStr += "&" + paramId + "=" + paramValue;  
       }  
      } else {  
       if (!StringUtils.isBlank(paramValue)) {  
        returnStr = paramId + "=" + paramValue;  
       }  
      }  
    return returnStr;  
    }  
    
    public static  String PostHttpWebRequest(String PageUrl) {
		// HttpURLConnection defaults to GET, so all parameters travel in the URL.
		String line = null;
		StringBuffer sb = new StringBuffer();

		URL url;
		BufferedReader buffer = null;
		try {
			url = new URL(PageUrl);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			buffer = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			// readLine strips line terminators, so multi-line bodies are joined with no
			// separators.
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			// On any failure the text read so far is returned, possibly "", so the result is never
			// null.
			e.printStackTrace();
		}finally{
			// the reader is null when the connection could not be opened
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}    public ZHLSmsSend(String CustomerID,String CustomerKey,String SMSCenterURL)
    {
    	this.CustomerID = CustomerID;
    	this.CustomerKey = CustomerKey;
    	// A trailing slash is added when missing, so a base ending in "api" becomes "api/" before
    	// "sms.do?" is appended.
    	if (SMSCenterURL != null && SMSCenterURL.length() > 0) {
    		this.SMSCenterURL = SMSCenterURL;
    		if (this.SMSCenterURL.lastIndexOf('/') != this.SMSCenterURL.length() - 1)
    		{
    			this.SMSCenterURL += '/';
    		}
    	}
    }    private  String GetApplySignCode(String strCustomerID,String strRreceiver,String strContent,String strCustomerKey,String StrAction)
    {
        // The sign covers the raw, unencoded content and the key in the fixed order uid, rec,
        // content, key, action. Blank values drop out here just as they do in the query.
        String SignString = appendParam("", "uid", strCustomerID);
        SignString = appendParam(SignString, "rec", strRreceiver);
        SignString = appendParam(SignString, "content", strContent);
        SignString = appendParam(SignString, "key", strCustomerKey);
        SignString = appendParam(SignString, "action",StrAction );

        String sign = MD5.getMD5Str(SignString);
        return sign;        }
    private  String GetApplyQueryString(String strCustomerID,String strRreceiver,String strContent,String strSignCode,String StrAction)
    {
        String QueryString = appendParam("", "uid", strCustomerID);
        QueryString = appendParam(QueryString, "rec", strRreceiver);        try {
			// The content is turned into UTF-8 bytes, then Base64-encoded, then URL-encoded,
			// because Base64 output may contain characters that a URL reserves.
			QueryString = appendParam(QueryString, "content", URLEncoder.encode(Base64.encode(strContent.getBytes("utf-8")),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        QueryString = appendParam(QueryString, "sign", strSignCode);
        QueryString = appendParam(QueryString, "action",StrAction );
        return QueryString;
    }
    private  String invokeSmsInterface(String action,String receiver,String content)
    {    	
    	// The sign must be computed before the URL is built, since the query carries it.
    	String ApplySignCode = GetApplySignCode(CustomerID, receiver, content, CustomerKey, action);
        
        String ApplyURL = SMSCenterURL + "sms.do?" + GetApplyQueryString(CustomerID, receiver, content, ApplySignCode,action);  
        return PostHttpWebRequest(ApplyURL);
    }    /// <summary>
    /// 以01第1功能参数发送一条固定值短信到13888888888号码，如果返回字符串包含“ok”，表示可用；
    /// </summary>
    public Boolean SendTestExist()
    {
        // Uses the fixed action 01 with a fixed number and content, and reports true only when the
        // response contains "ok".
        String res = invokeSmsInterface("01","13888888888","5678");
        if (res == null)
        {
            return false;
        }
        else if (res.indexOf("ok")>=0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }    /// <summary>
    /// 接口02:请求发送短信到手机。
    /// </summary>
    /// <param name="Receiver">短信接收手机号码。</param>
    /// <param name="Content">短信内容</param>
    @Deprecated
    public String SendSms(String Receiver, String Content)
    {
        // Skips the request and returns null when the receiver is shorter than 11 characters or
        // the content is null or empty.
        if (Receiver != null && Content != null && Receiver.length() >= 11 && !Content.isEmpty())
        {
            return invokeSmsInterface("02", Receiver, Content);
        }
        else
        {
            return null;
        }
    }        /// <summary>
    /// 03接口: 请求发送验证码
    /// </summary>
    /// <param name="Receiver">短信接收手机号码。</param>
    /// <param name="VerifyCode">验证码</param>
    @Deprecated
    public String SendVerifyCode(String Receiver, String VerifyCode)
    {
        if (Receiver != null && VerifyCode != null && Receiver.length() >= 11 && !VerifyCode.isEmpty())
        {
            // Same checks as SendSms, but sent under action 03 with the code as content.
            return invokeSmsInterface("03", Receiver, VerifyCode);
        }
        else
        {
            return null;
        }
    }
    
    /// <summary>
    /// 11接口: 发送账户申请验证码
    /// </summary>
    public String SendAccountVerifyCode(String Receiver, String VerifyCode)
    {
        if (Receiver != null && VerifyCode != null && Receiver.length() >= 11 && !VerifyCode.isEmpty())
        {
            // Action 11, with the same receiver and code checks as the other code senders.
            return invokeSmsInterface("11", Receiver, VerifyCode);
        }
        else
        {
            return null;
        }
    }    /// <summary>
    /// 接口00:呼吁运营商解除号码黑名单
    /// </summary>
    /// <param name="Receiver">短信接收手机号码。</param>
    public String RemoveBlacklist(String Receiver)
    {
        // No argument checks are made here. A null or blank receiver is simply left out of both
        // the sign and the query.
        return invokeSmsInterface("00", Receiver, "1111");
    }        /// <summary>
    /// 10接口:发送注册验证码。
    /// </summary>
    /// <param name="Receiver">短信接收手机号码。</param>
    /// <param name="VerifyCode">验证码</param>
    public String SendRegisterVerifyCode(String Receiver, String VerifyCode)
    {
        if (Receiver != null && VerifyCode != null && Receiver.length() >= 11 && !VerifyCode.isEmpty())
        {
            // Action 10, with the same checks, returning null before any request when they fail.
            return invokeSmsInterface("10", Receiver, VerifyCode);
        }
        else
        {
            return null;
        }
    }
    
	public static void main(String[] args) {
	}
}
