/*
 * Builds image.ashx request URLs on the local file server for rotate, scale, crop and cut, each
 * carrying the customer id as uid and the file path. Rotate, scale and crop send a GET and parse
 * the reply as ResultJSON. When its code is "200" they return its data as the new image's relative
 * path. Any other code, or a failed request, throws a business exception. Cut only builds its URL.
 */
package com.weltato.fileserver.util;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.dt.ResultJSON;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;

public class ImageFileUtil {


	/**
	 * 图片旋转方法
		rotate=n（90 180 270 360） 顺时针旋转
		c)	该参数指定图片需要调整的角度 编辑类型：数字 范围：0-360 数值加r前缀表示逆时针旋转 例如r90表示向左（逆时针）旋转
	 * @param path 磁盘相对（图片）文件的路径
	 * @param rotate 旋转角度
	 * @return 新生成的图像的相对路径
	 */
	public static String rotateImage(Config config, String path, String rotate){
		String url = getRotateUrl(config, path, rotate);
		String result = null;
		try {
			// Any exception from the GET is replaced by one busy-server message, and the original
			// cause is not attached.
			result = HttpGetUtil.doGet(url);
		} catch (Exception e) {
			throw ExceptionUtil.bEx("文件服务器繁忙请稍后重试");
		}
		ResultJSON resultJSON = JsonUtil.fromJson(result, ResultJSON.class);
		// Success is only the exact string code "200"; every other code, or a missing one, throws.
		if("200".equals(resultJSON.getCode())){
			return (String)resultJSON.getData();
		}else{
			throw ExceptionUtil.bEx("图片旋转操作失败");
		}
	}


	/**
	 * 图片缩放
		MaxW=n 缩放后的图片的最大宽度；可缺省，如果缺省则表示不限制，根据高度等比自适应。
		d)	MaxW参数的编辑类型：数字，范围：0~无穷，单位：px
		e)	MaxH=n 缩放后的图片的最大高度；可缺省，如果缺省则表示不限制，根据宽度等比自适应。
		f)	MaxH参数的编辑类型：数字，范围：0~无穷，单位：px
	 * @return 新生成的图像的相对路径
	 */
	public static String scaleImage(Config config, String path, String maxw, String maxh){
		// Request and reply handling are the same as in rotateImage; only the URL and the failure
		// message differ.
		String url = getScaleUrl(config, path, maxw, maxh);
		String result = null;
		try {
			result = HttpGetUtil.doGet(url);
		} catch (Exception e) {
			throw ExceptionUtil.bEx("文件服务器繁忙请稍后重试");
		}
		ResultJSON resultJSON = JsonUtil.fromJson(result, ResultJSON.class);
		if("200".equals(resultJSON.getCode())){
			return (String)resultJSON.getData();
		}else{
			throw ExceptionUtil.bEx("图片缩放操作失败");
		}
	}

	
	public static String cropImage(Config config, String path, String crop){
		String url = getCropUrl(config, path, crop);
		String result = null;
		try {
			result = HttpGetUtil.doGet(url);
		} catch (Exception e) {
			throw ExceptionUtil.bEx("文件服务器繁忙请稍后重试");
		}
		ResultJSON resultJSON = JsonUtil.fromJson(result, ResultJSON.class);
		if("200".equals(resultJSON.getCode())){
			return (String)resultJSON.getData();
		}else{
			throw ExceptionUtil.bEx("图片裁剪操作失败");
		}
	}
	
	public static String getRotateUrl(Config config, String path, String rotate){
		// The path and rotation go in without URL encoding, so a path with spaces or '&' must be
		// encoded by the caller.
		String url = new StringBuffer(config.getFileServerUrlLocal()).append("/image.ashx")
				.append("?uid=").append(config.getCustomerId())
				.append("&file=").append(path)
				.append("&rotate=").append(rotate).toString();
		return url;
	}

	public static String getScaleUrl(Config config, String path, String maxw, String maxh){
		// A blank maxw or maxh is left out entirely. For example, maxw '200' with an empty maxh
		// gives '...&file=p&maxw=200'.
		String url = new StringBuffer(config.getFileServerUrlLocal()).append("/image.ashx")
				.append("?uid=").append(config.getCustomerId())
				.append("&file=").append(path)
				.append(Util.isEmpty(maxw)?"":"&maxw="+maxw)
				.append(Util.isEmpty(maxh)?"":"&maxh="+maxh).toString();
		return url;
	}
	
//	crop=x:Y:W:H 对原始图像（不是缩放过后的图像）进行裁剪操作，例如，从指定的坐标开始，到指定的坐标结束。 
//	d)	该参数的编辑类型是：不规则字符串。X参数表示从原始图像（未经缩放的）的左边第X个点开始；Y参数表示从原始图像（未经缩放的）的上边第Y个点开始。W参数表示需要裁剪的图像宽度，H参数表示需要裁剪的图像高度。
	public static String getCropUrl(Config config, String path, String crop){
		// The crop value is passed through as the caller's X:Y:W:H text with no check.
		String url = new StringBuffer(config.getFileServerUrlLocal()).append("/image.ashx")
				.append("?uid=").append(config.getCustomerId())
				.append("&file=").append(path)
				.append("&crop=").append(crop).toString();
		return url;
	}
	
//	cut=Xstart:Xend:Ystart:Yend 
//	对原始图像（不是缩放过后的图像）进行区域分割操作，例如，从指定的坐标开始，到指定的坐标结束（最后生成的图像中不含结束坐标所在的行和列）。 
//	f)	该参数的编辑类型是：不规则字符串。
//	-Xstart参数表示从原始图像（未经缩放的）的左边第Xstart列的点开始；
//	-Xend参数表示从原始图像（未经缩放的）的左边第Xend列的点结束。
//	-Ystart参数表示从原始图像（未经缩放的）的上边第Ystart行的点开始；
//	-Yend参数表示从原始图像（未经缩放的）的上边第Yend行的点结束。
//	g)	以上四个参数定义了一个矩形，所有内部的正方形像素形成一个新的图像，该图像不包括矩形右边和下边的像素。
	public static String getCutUrl(Config config, String path, String cut){
		// Only builds the URL; no method in this class sends a cut request.
		String url = new StringBuffer(config.getFileServerUrlLocal()).append("/image.ashx")
				.append("?uid=").append(config.getCustomerId())
				.append("&file=").append(path)
				.append("&cut=").append(cut).toString();
		return url;
	}
	
	/**
	 * Manual run that sets up a Config by hand, rotates one stored image with 'r90' and prints the
	 * relative path returned.
	 */
	public static void main(String[] args) {
		Config config = new Config();
		config.setFileServerUrlLocal("http://fileserver.example/");
		config.setCustomerId("YOUR_CUSTOMER_ID");
		String path = "NewResourceBank/DHK/CZ/0101/FL03/FL0301/res0000272110_icon.jpg";
		String rotate = "r90";
		System.out.println(ImageFileUtil.rotateImage(config, path,rotate));
	}

	
}
