/*
 * Turns a resource path into a URL on the configured NAS server, or raises a parameter exception
 * when no NAS URL is set.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.config.Config;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Description: nas 服务器
 */
@Service
public class NasServerService {
	@Autowired
	private Config config;

	/**
	 * Description: 获取免下载服务器地址
	 * 
	 * @param resPath
	 * @return
	 */
	public String getFreeDownloadURL(String resPath) {
		if (!Util.isEmpty(config.getNasServerUrl())) {
			// Backslashes become '/', and a '/' is added only when resPath does not already start
			// with a separator: base plus a\b.png gives base/a/b.png.
			return new StringBuffer(config.getNasServerUrl()).append(resPath.startsWith("\\") || resPath.startsWith("/") ? "" : "/")
					.append(resPath.replace("\\", "/")).toString();
		}
		throw ExceptionUtil.pEx("NAS服务器配置缺失");

	}
}
