// Stand-in for Umeng's platform names (com.umeng.socialize.bean.SHARE_MEDIA): the platforms the
// login screen offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
