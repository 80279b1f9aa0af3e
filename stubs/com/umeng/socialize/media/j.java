// Stand-in for Umeng share's obfuscated class com.umeng.socialize.media.j, which is UMWeb.
package com.umeng.socialize.media;

public class j extends UMWeb {
    public j(String url) {
        super(url);
    }
}
