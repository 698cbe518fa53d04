/*
 * Builds a downloadable archive from lesson-folder items, and uploads XML to the file server.
 * zipExportFormDown turns each item into archive sources and entry names, with extractHmtlImg
 * adding the images found in HTML pages. It then checks the total size and hands the task to
 * FilePathService. uploadXmlToServer wraps an XML fragment in a root element, posts it, and
 * returns the saved path from the JSON reply.
 */
package com.weltato.fileserver.service;

import com.google.gson.Gson;
import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.entity.ResultEntity;
import com.weltato.fileserver.util.HttpUtil;
import com.weltato.fileserver.util.OffLineUtil;
import com.weltato.fileserver.util.ZipTaskContent;
import com.we.core.common.util.CollectionUtil;
import com.we.core.common.util.DateUtil;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
public class FileXmlService {
	private static final java.util.logging.Logger log = java.util.logging.Logger.getLogger(FileXmlService.class.getName());
	private final static org.slf4j.Logger logger = LoggerFactory.getLogger(FileXmlService.class);
	
	@Autowired
	private Config config;
	@Autowired
	private FilePathService filePathService;
	@Autowired
	private ResourceFileService resourceFileService;

	/**
	 * 上传XML内容到服务器上生成文件,并返回生成的路径
	 * 
	 * @param contentXml
	 *            xml节点信息
	 * @return
	 */
	public String uploadXmlToServer(long userid, String contentXml, String fileName) {
		// The trimmed reply loses its first and last characters before Gson parses the rest as one
		// ResultEntity, so a reply x{...}y is read as {...}. The returned value is save path, then
		// '/', then file name.
		String uploadUrl = filePathService.getClientUploadHtmlUrl(userid, fileName);
		contentXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + contentXml + "</root>";

		String resp = HttpUtil.PostHttpWebRequest(uploadUrl, contentXml);
		Gson gson = new Gson();
		resp = resp.trim();
		ResultEntity fileServerEntity = gson.fromJson(resp.substring(1, resp.length() - 1), ResultEntity.class);
		if (Util.isEmpty(fileServerEntity)) {
			throw ExceptionUtil.bEx("文件资源下载错误", new Object[] { resp });
		}
		return fileServerEntity.getSave_path() + "/" + fileServerEntity.getSave_file();
	}
	
	/**
	 * 压缩下载
	 * 
	 * @param assemblyList
	 * @param userId
	 * @param zipName
	 * @return
	 */
	public Map<String, Object> zipExportFormDown(List<Map<String, Object>> assemblyList, long userId, String zipName) {
		Map<String, Object> map = new HashMap<>();
		// Null or empty lists are refused, and maps with no keys are dropped; every map that
		// remains must carry xmlPath and fileList.
		if (Util.isEmpty(assemblyList)) {
			throw ExceptionUtil.bEx("备课夹内容为空，请先添加内容");
		}
		assemblyList = assemblyList.stream().filter(p->p.size() > 0).collect(Collectors.toList());
		ZipTaskContent task = new ZipTaskContent();
		// 获取图片输出目录
		String uploadPath = createUploadPath(userId);
		task.setZipFileName(uploadPath + zipName + DateUtil.format(DateUtil.Date2String(new Date())) + ".bkj");
		List<String> sourecFileList = CollectionUtil.list();
		List<String> entryNameList = CollectionUtil.list();
		// sourecFileList and entryNameList grow in step, and source n is stored in the archive
		// under entry name n, so each item must add equal counts to both.
		for (int i = 0; i < assemblyList.size(); i++) {
			Map<String, Object> assembly = assemblyList.get(i);
			String xmlPath = assembly.get("xmlPath").toString();
			List<String> fileList = (List) assembly.get("fileList");
			List<String> targetList = CollectionUtil.list();

		
			// A supplied targetList renames the files inside the archive and must match fileList
			// in length; without one, each file keeps its own path as its entry name.
			if (fileList.size() > 0) {
				if(assembly.containsKey("targetList")) {
					targetList.addAll((List)assembly.get("targetList"));
				}else {
					targetList.addAll(fileList);
				}
				
				// 获取图片路径
				boolean bxml = xmlPath.endsWith("work.xml");
				// Only work.xml items have their HTML scanned; the images found are appended to
				// fileList and targetList together, so both lists stay aligned.
				if (bxml) {
					extractHmtlImg(fileList, targetList);
				}
			}

			// 加入源文件及xml文件
			sourecFileList.addAll(fileList);
			// The XML file follows its item's files and sits at the archive root under its last
			// segment, e.g. a/b/work.xml becomes work.xml.
			sourecFileList.add(xmlPath);

			String[] split = xmlPath.split("/");
			// 取得 zip 文件内的名称
			targetList.add(split[split.length - 1]);
			entryNameList.addAll(targetList);

		}
		task.setSourceFile(sourecFileList.toArray(new String[sourecFileList.size()]));
		task.setEntryName(entryNameList.toArray(new String[entryNameList.size()]));
		// 大于500M 提示
		long size = filePathService.GetZipPackageFileSize(task);
		// 524288000 bytes is 500 × 1024 × 1024, the 500M in the message; the check runs before any
		// task is sent.
		if (size > 524288000L) {
			String exceptionMessage = "您的打包文件已经超过500M,系统无法提供下载任务！";
			throw ExceptionUtil.bEx(exceptionMessage);
		}
		
		String res = filePathService.sendZipTaskNew(task, true);
		map.put("status", res);
		String zipUrl = filePathService.GetFriendlyURLString(task.getZipFileName());
		map.put("zipUrl", zipUrl);
		return map;
	}

	/**
	 * 提取html4中的图片
	 *
	 * @param fileList
	 * @param targetList
	 */
	private void extractHmtlImg(List<String> fileList, List<String> targetList) {
		// Matches are gathered in separate lists and appended after the loop, because adding to
		// fileList while iterating over it would throw ConcurrentModificationException.
		if (!Util.isEmpty(fileList)) {
			List<String> newfileList = CollectionUtil.list();
			List<String> newtargetList = CollectionUtil.list();
			for (String file : fileList) {
				if (file.endsWith(".html")) {
					String[] split = file.split("/");
					// htmlDir holds every segment but the last, each followed by '/':
					// a/b/page.html gives a/b/, and a bare page.html gives "".
					String htmlDir = "";
					for (int i = 1; i < split.length; i++) {
						htmlDir += split[i - 1] + "/";
					}
					// 获取html文本内容
					String fileUrl = filePathService.GetFriendlyURLString(file);
					String html = readHttpToBuffer(fileUrl);
					// 获取文本内的图片路径，保存至newfileList中
					List<String> strings = interceptXmlPathHmtlSrc(html);

					if (strings.size() > 0) {
						for (int i = 0; i < strings.size(); i++) {
							// The matches are read in pairs, an even index then the next one: the
							// source is the odd item prefixed to the even one, and the entry name
							// is the html directory plus the even item. A last item with no pair
							// is left out.
							if (i % 2 == 0 && i + 1 < strings.size()) {
								newfileList.add(strings.get(i + 1) + "" + strings.get(i));
								newtargetList.add(htmlDir + "" + strings.get(i));
							}

						}
					}
				}
			}
			fileList.addAll(newfileList);
			targetList.addAll(newtargetList);
		}
	}
	
	/**
	 * 获取服务器上放置的目录
	 *
	 * @return
	 */
	public String createUploadPath(long userId) {
		// Builds the root, then year, user id and month, each followed by File.separator; the
		// trailing separator lets a name be appended directly.
		return "coursedown/classroomzipexport" + File.separator + DateUtil.getYear(DateUtil.nowDate())
				+File.separator + userId 
				+File.separator + DateUtil.getMonth(DateUtil.nowDate()) + File.separator;
	}
	
	
	/**
	 * 读取网络连接中的数据内容
	 *
	 * @param urlpath
	 * @return
	 */
	public static String readHttpToBuffer(String urlpath) {
		// readLine drops line breaks, so the lines are joined with no separator. On any failure
		// the stack trace is printed and the text read so far is returned, which may be "".
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			URL url = new URL(urlpath);
			reader = new BufferedReader(new InputStreamReader(url.openStream(), "utf-8"));
			String s = "";
			while ((s = reader.readLine()) != null) {
				sb.append(s);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * 提取html4中的图片
	 * 
	 * @param img
	 * @return
	 */
	public static List<String> interceptXmlPathHmtlSrc(String img) {
		// Matches path= or src=, then a quote, an apostrophe or their entity, and lazily captures
		// up to a closing quote, entity, '>' or whitespace; the delimiters need not match. Group 3
		// is the value.
		List<String> pics = new ArrayList<>();
		Matcher m = Pattern.compile("(path|src)\\s*=\\s*(\"|'|&quot;|&apos;){1}(.*?)(\"|'|&quot;|&apos;|>|\\s+){1}")
				.matcher(img);

		while (m.find()) {
			String group = m.group(3);
			if (group.contains("?")) {
				group = group.substring(0, group.indexOf("?"));
			}
			group = OffLineUtil.convertSuffix(group);

			// A query string is cut first (img/a.png?v=1 gives img/a.png); http links and
			// data:image values are skipped, and order and duplicates are kept.
			if (!group.startsWith("http") && !group.startsWith("data:image")) {
				pics.add(group);
			}
		}

		return pics;
	}
}
