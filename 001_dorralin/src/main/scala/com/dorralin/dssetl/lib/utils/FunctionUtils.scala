package com.dorralin.dssetl.lib.utils

import java.util

object FunctionUtils {

  /**
    * Cache the results of a function. If the size of the cache exceeds the given size, the next
    * call wipes out the cache and starts caching again.
    */
  def cache[K, V](size: Int)(f: K => V): K => V = {
    // Holds at most size entries between calls.
    val map = new util.HashMap[K, V](size, 1.0f)
    // A cached null counts as a miss and is recomputed.
    k: K => Option(map.get(k)) match {
      case Some(v) => v
      case None =>
        val v = f(k)
        map.put(k, v)
        // Cleared after the put, so the key that overflows the cache is not kept either.
        if (map.size() > size) {
          map.clear()
        }
        v
    }
  }
}
