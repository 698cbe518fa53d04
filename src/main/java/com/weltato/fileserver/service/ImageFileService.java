/*
 * Runs image rotate, scale, crop and cut operations, each raising a parameter exception when its
 * arguments are missing. Rotate, scale and crop pass the work to ImageFileUtil with the shared
 * Config, and pair the path it returns with an origin friendly URL from FilePathService. Cut
 * instead fetches a URL built by ImageFileUtil and returns the data field of the JSON reply.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.dt.ImageOperateResult;
import com.weltato.fileserver.dt.ResultJSON;
import com.weltato.fileserver.enums.ImageRotateEnum;
import com.weltato.fileserver.util.HttpClientUtils;
import com.weltato.fileserver.util.ImageFileUtil;
import com.we.core.common.util.EnumUtil;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * <p>
 * Title: ImageFileService
 * </p>
 * <p>
 * Description: 图片处理
 * </p>
 *
 */
@Service
public class ImageFileService {
	@Autowired
	Config config;
	@Autowired
	ResourceFileService resourceFileService;
	@Autowired
	FilePathService filePathService;

	/**
	 * 
	 * <p>
	 * Description: 图片旋转
	 * </p>
	 * 
	 * @param path
	 * @param rotate
	 * @return
	 */
	public ImageOperateResult getRotateImage(String path, String rotate) {
		if (Util.isEmpty(path) || Util.isEmpty(rotate)) {
			throw ExceptionUtil.pEx("图片旋转参数缺失");
		}
		
		// The rotate value must resolve to an ImageRotateEnum constant, but the raw string, not
		// the enum, goes to ImageFileUtil.
		ImageRotateEnum imageRotateEnum = EnumUtil.get(ImageRotateEnum.class, rotate);
		
		if(null == imageRotateEnum){
			throw ExceptionUtil.pEx("旋转角度指令错误");
		}
		
		ImageOperateResult result = new ImageOperateResult();
		result.setPath(ImageFileUtil.rotateImage(config, path, rotate));
		// The URL is derived from the path that the utility returns, so both fields describe the
		// processed image.
		result.setUrl(filePathService.GetOriginFriendlyURLString(result.getPath()));
		return result;
	}
	
	/**
	 * 
	 * <p>
	 * Description: 缩放
	 * </p>
	 * 
	 * @param path
	 * @param maxw
	 * @param maxh
	 * @return
	 */
	public ImageOperateResult getScaleImage(String path, String maxw, String maxh) {
		// Needs a path and at least one of maxw and maxh; the other bound may be empty and is
		// passed on as it is.
		if (Util.isEmpty(path) || (Util.isEmpty(maxw)&&Util.isEmpty(maxh)))
			throw ExceptionUtil.pEx("图片缩放参数缺失");
		ImageOperateResult result = new ImageOperateResult();
		result.setPath(ImageFileUtil.scaleImage(config, path, maxw, maxh));
		result.setUrl(filePathService.GetOriginFriendlyURLString(result.getPath()));
		return result;
	}
	
	/**
	 * 
	 * <p>
	 * Description: 裁剪
	 * </p>
	 * 
	 * @param path
	 * @param crop
	 * @return
	 */
	public ImageOperateResult getCropImage(String path, String crop) {
		if (Util.isEmpty(path) || Util.isEmpty(crop)) {
			throw ExceptionUtil.pEx("图片裁剪参数缺失");
		}
		ImageOperateResult result = new ImageOperateResult();
		result.setPath( ImageFileUtil.cropImage(config, path, crop));
		result.setUrl(filePathService.GetOriginFriendlyURLString(result.getPath()));
		return result;
	}

	/**
	 * 
	 * <p>
	 * Description: 获取 cut 图片URL 路径
	 * </p>
	 * 
	 * @param path
	 * @param cut
	 *            :{x: 图片的x轴位置, y： 图片的y轴位置， w：截取的宽度, h: 高度}
	 * @return
	 */
	public String getCutImage(String path, String cut) {
		if (Util.isEmpty(cut) || Util.isEmpty(path)) {
			throw ExceptionUtil.pEx("裁剪参数缺失");
		}
		String url = ImageFileUtil.getCutUrl(config, path, cut);
		String content = HttpClientUtils.getContent(url);
		// An empty reply yields ""; otherwise the data field of the parsed ResultJSON is returned
		// as a string.
		if (!Util.isEmpty(content)) {
			ResultJSON resultJSON = JsonUtil.fromJson(content, ResultJSON.class);
			return resultJSON.getData().toString();
		}
		return "";
	}
}
