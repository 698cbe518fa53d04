/*
 * Static helpers that build Zhldowncenter clients from an explicit server address, customer id and
 * key. They resolve download URLs, render HTML content to thumbnails and convert a web page to
 * PDF. The thumbnail and PDF calls check their required arguments, test the file server, then send
 * one HTTP request. The JSON reply is parsed into an entity list, and an empty reply gives null.
 */
package com.weltato.fileserver.util;

import com.weltato.fileserver.entity.ResultEntity;
import com.weltato.fileserver.entity.ThumbnailUrLEntity;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HeadPortraitPathUtil {


	public static String getDownFileUrl(String fileServerUrl, String filePath, String customerId, String customerKey) {
		// An empty path returns an empty string, not null.
		if(StringUtils.isEmpty(filePath)){
			return "";
		}
		Zhldowncenter down = getZhldowncenter(fileServerUrl, customerId, customerKey);
		String downFileUrl = getQuestUrl(filePath, down);
		return downFileUrl;
	}


    /**
     * 生成缩略图方法
     * @param fileServerUrl 文件服务器地址
     * @param filePath 缩略图相对路径
     * @param content html文本内容
     * @param width 宽度
     * @param height 高度
     * @param customerId 客户编号
     * @param customerKey 客户安全码
     */
	public static List<ThumbnailUrLEntity> createThumbnail(String fileServerUrl, String filePath, String content,
                                                           int width, int height, String customerId, String customerKey){
		ExceptionUtil.checkEmpty(fileServerUrl, "文件服务器地址不可为空");
		ExceptionUtil.checkEmpty(filePath, "文件路径不可为空");
		ExceptionUtil.checkEmpty(content, "内容不可为空");
		
		// The content is rewritten against the server address first, then Base64-encoded from its
		// UTF-8 bytes and posted as the request body.
		content = RegularThumbnailUtil.convertContent(content, fileServerUrl);
		Zhldowncenter down = getZhldowncenter(fileServerUrl, customerId, customerKey);
		down.TestFileServerValidity();
		try {
			content = Base64.encode(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw ExceptionUtil.bEx("内容转码错误", e);
		}
		// An empty reply returns null instead of an empty list, so callers must handle both.
		String thumbnailUrlJson = HttpUtil.Post(down.GetHtmlThumbURLString(filePath, null, width, height), content);
		if(Util.isEmpty(thumbnailUrlJson)){
			return null;
		}else{
			return JsonUtil.fromJsonAsList(ThumbnailUrLEntity.class, thumbnailUrlJson);
		}
	}


	/**
	 * 获取文件的完整路径的方法
	 * @param questFile 文件相对服务器路径
	 */
	public static String getQuestUrl(String questFile,Zhldowncenter down){
		String questFileUrl = "";
		// Every '..' is removed, not just the leading one: '../a/../b.png' becomes '/a//b.png'.
		if(!Util.isEmpty(questFile) && questFile.startsWith("..")){
			questFile = questFile.replace("..", "");
		}
		// A value with no dot before any text after it is returned as is, so 'avatar' and 'a.'
		// both come back unchanged. Null or empty input passes every test and yields ''.
		if(!Util.isEmpty(questFile) && questFile.split("\\.").length<=1){
			return questFile;
		}
		// Addresses that already start with http, including https, are returned as they are.
		if(!Util.isEmpty(questFile) && questFile.startsWith("http")){
			return questFile;
		}
		if (!Util.isEmpty(questFile))
			questFileUrl = down.GetFreeDownloadURLString(questFile);
		return questFileUrl;
	}



	/**
	 * url地址转换为PDF转换方法
	 * @param urlAddress 原始URL
	 * @param filePath pdf存放的相对路径
	 * @param fileServerUrl 文件服务器路径
	 * @param customerId 客户ID
	 * @param customerKey 客户安全码
	 */
	public static List<ResultEntity> createPDF(String urlAddress, String filePath,
											   String fileServerUrl, String customerId, String customerKey){
		ExceptionUtil.checkEmpty(urlAddress, "URL地址");
		
		Zhldowncenter down = getZhldowncenter(fileServerUrl, customerId, customerKey);
		down.TestFileServerValidity();
		
        // The reply of a GET on this URL is parsed into ResultEntity items, or null when it is
        // empty.
        String uploadPath = down.GetHtml2PdfURLString(filePath, urlAddress, true, true);
		
        String json = HttpClientUtils.getContent(uploadPath);
        if(Util.isEmpty(json)){
        	return null;
        }else{
        	return JsonUtil.fromJsonAsList(ResultEntity.class, json);
        }
	}

	public static Zhldowncenter getZhldowncenter(String fileServerUrl, String customerId, String customerKey) {
		// The same server address is used both for the center's requests and for local downloads.
		return new Zhldowncenter(customerId, customerKey, fileServerUrl, fileServerUrl);
	}
	
}
