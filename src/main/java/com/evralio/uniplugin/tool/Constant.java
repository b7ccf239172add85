package com.evralio.uniplugin.tool;

import com.blankj.utilcode.util.PathUtils;

public class Constant {
    //分享图片保存路径（应用缓存目录）
    public static final String PATH_SHARE_IMAGE = PathUtils.getInternalAppCachePath() + "/share_image.jpg";
}
