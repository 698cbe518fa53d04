/*
 * Provides static string helpers that pull relativePath tag contents out of XML, map a path's
 * extension to the format of its converted copy, and collect id and flag values from links in rich
 * text. The methods share only the suffix constants and do not call each other.
 */
package com.weltato.fileserver.util;

import com.we.core.common.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OffLineUtil {
    
    /**
     * Each list joins dot-led entries with commas, which is the form convertSuffix's
     * comma-appended contains check needs.
     */
    public static final String PDF_FILE =".doc,.docx,.ppt,.pptx,.xls,.xlsx";

    public static final String PDF_SUFFIX =".pdf";

    public static final String MP4_FILE =".wmv,.avi,.flv,.mov,.m4v";

    public static final String MP4_SUFFIX =".mp4";

    public static final String MP3_FILE =".wav,.wma,.m4a,.mp2,.m4a,.amr";

    public static final String MP3_SUFFIX =".mp3";

	public static List<String> interceptXmlPath(String xmlStr){
		// One entry is added per match, in document order, and a null xmlStr throws from matcher.
		List<String> pics = new ArrayList<String>();
		// This matches both self-closing and paired relativePath tags, case-insensitively. The
		// open and close tags are stripped from each match, so a self-closing tag gives "".
		String regEx_img = "<relativePath[^>]*?(?=/>|>)(/>|>(?<!/>)(\\S|\\s)*?</relativePath>)";
		
		Pattern p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE); 
		Matcher m_image = p_image.matcher(xmlStr); 
		while (m_image.find()) { 
			pics.add(m_image.group().replaceAll("(?i)<relativePath[^>]*>|</relativePath>", ""));
		}
		return pics;
	}
	
	/**
	 * Empty input gives "", and paths starting with http or holding no dot come back unchanged.
	 * Otherwise the text from the last dot is lowercased, then replaced if listed: "Report.DOCX"
	 * becomes "Report.pdf", "Clip.AVI" becomes "Clip.mp4" and "Notes.TXT" becomes "Notes.txt".
	 */
	public static String convertSuffix(String path){
		if(Util.isEmpty(path)){
			return "";
		}
		if(path.startsWith("http")){
	        return path;
	    }
	    int index = path.lastIndexOf(".");
	    if(index==-1){
	        return path;
	    }

	    String suffix = path.substring(index).toLowerCase();

	    path = path.substring(0,index)+suffix;

	    // Only a whole listed suffix matches. Office files map to .pdf, video to .mp4 and audio to
	    // .mp3.
	    if((PDF_FILE + ",").contains(suffix + ",")){
	        path = path.substring(0,index) + PDF_SUFFIX;
	    }else if((MP4_FILE + ",").contains(suffix + ",")){
	        path = path.substring(0,index) + MP4_SUFFIX;
	    }else if((MP3_FILE + ",").contains(suffix + ",")){
	    	path = path.substring(0,index) + MP3_SUFFIX;
	    }
	    return path;
	}
	
	/**
	 * 从富文本中获取资源文生主键
	 * @param content
	 * @return
	 */
	public static String getResourcesFilePath(String content){
		String ids = "";
		String fromflags = "";
		
		if(Util.isEmpty(content)){
			return ids;
		}
		String regEx_filePath = "(<|&lt;)[a][^>|&gt;].*?id\\s*?=\\s*?(\"|'|&quot;|&apos;)[xa_res_](.*?)(\"|'|&quot;|&apos;?)\\s*?onclick=(\"|'|&quot;|&apos;?)previewres\\(?(\"|'|&quot;|&apos;?)(.*?)(\"|'|&quot;|&apos;?)[,]?(\"|'|&quot;|&apos;)(.*?)(\"|'|&quot;|&apos;?)[\\);].*?(/){0,1}(>|&gt;)";
		
		Pattern p_filePath = Pattern.compile(regEx_filePath, Pattern.CASE_INSENSITIVE); 
		Matcher m_filePath = p_filePath.matcher(content); 
		// Group 10 of each match is comma-joined into ids and group 7 into fromflags, and i only
		// decides whether a comma goes first. Two matches with groups 10 "a","b" and 7 "x","y"
		// return "ids=a,b&fromflags=x,y", while no match returns "".
		int i = 1;
		while (m_filePath.find()) { 
			if(i==1){
				ids += m_filePath.group(10);
				fromflags += m_filePath.group(7);
			}else {
				ids += ","+m_filePath.group(10);
				fromflags += ","+m_filePath.group(7);
			}
			i++;
		}
		if(Util.isEmpty(ids)){
			return ids;
		}
		return "ids="+ids+"&fromflags="+fromflags;
	}
}
