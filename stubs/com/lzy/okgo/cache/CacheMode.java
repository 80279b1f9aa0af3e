// 替身：OkGo 3.x 的缓存模式枚举 com.lzy.okgo.cache.CacheMode（替身不缓存）。
package com.lzy.okgo.cache;

/**
 * Only NO_CACHE; OkGo also defines DEFAULT and cache-reading modes.
 */
public enum CacheMode {
    NO_CACHE
}
