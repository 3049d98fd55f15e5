// Stand-in for OkGo's cache modes (com.lzy.okgo.cache.CacheMode), as the engine names them; the
// request stand-in (com.lzy.okgo.request.BaseRequest) honours them with OkGo's in-memory cache.
package com.lzy.okgo.cache;

/**
 * Here DEFAULT caches every successful reply. In OkGo, DEFAULT follows the HTTP caching rules,
 * such as 304 replies.
 */
public enum CacheMode {
    /** request; a successful reply is kept in the cache */
    DEFAULT,
    /** request only; nothing is cached */
    NO_CACHE,
    /** request; when it fails, the cached reply (if any) is delivered through the cache callback */
    REQUEST_FAILED_READ_CACHE,
    /** the cached reply if there is one, else request */
    IF_NONE_CACHE_REQUEST,
    /** the cached reply first (if any), then request */
    FIRST_CACHE_THEN_REQUEST
}
