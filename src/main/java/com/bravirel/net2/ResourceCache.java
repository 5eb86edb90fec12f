/*
 * Finds class-path resources under a name prefix and caches a Triplet, built with the current
 * timeout, for each one found.
 */
package com.bravirel.net2;

import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class ResourceCache {
  /**
   * Weak keys: an entry can vanish once its name string is not referenced elsewhere, and is then
   * looked up again.
   */
  private Map cache = new WeakHashMap();
  private String prefix = "";
  private long timeout = 0L;

  public ResourceCache() {
  }

  public ResourceCache(String prefix) {
    this.prefix = prefix;
  }

  public ResourceCache(String prefix, long timeout) {
    this.prefix = prefix;
    this.timeout = timeout;
  }

  public String getPrefix() {
    return prefix;
  }

  public long getTimeout() {
    return timeout;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  public Triplet loadResource(String resource) {
    if (prefix != null)
      resource = prefix + resource;
    Triplet rv = (Triplet)cache.get(resource);
    if (rv == null) {
      URL url = getClass().getClassLoader().getResource(resource);
      // A missing resource returns null and is not cached, so each later call searches again.
      if (url != null) {
        rv = new Triplet(url, timeout);
        cache.put(resource, rv);
      }
    }
    return rv;
  }
}
