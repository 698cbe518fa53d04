/*
 * Holds media properties as plain fields, with Lombok's @Data generating their getters, setters,
 * equals, hashCode and toString.
 */
package com.weltato.fileserver.util;

import lombok.Data;

@Data
public class MediaInfo {
	String Bitrate;
	double DurationSecond;
	String FrameSize;
	int FrameWidth;
	int FrameHeight;
	String AudioInfo;
	String VideoInfo;
	int Rotation;
	String JsonString;

}
