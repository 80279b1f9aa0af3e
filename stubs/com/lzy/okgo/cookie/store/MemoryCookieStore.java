// 替身：OkGo 3.x 的 com.lzy.okgo.cookie.store.MemoryCookieStore：按主机把 cookie 存在内存里，同名覆盖，过期丢弃。
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
        List<Cookie> old = loadCookie(url);
        for (Cookie c : list) {
            old.removeIf(o -> o.name().equals(c.name()));
            old.add(c);
        }
        cookies.put(url.host(), old);
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> out = new ArrayList<>();
        List<Cookie> list = cookies.get(url.host());
        if (list != null) for (Cookie c : list) if (c.expiresAt() > System.currentTimeMillis()) out.add(c);
        return out;
    }
}
