package com.dorralin.dssetl.lib.utils

import java.util.Random

/**
 * A fast, serializable random number generator using Marsaglia's xorshift (shifts 21, 35, 4).
 * The seed is scrambled first, so nearby seeds (seed + partition index) give unrelated streams.
 */
class XORShiftRandom(init: Long) extends Random(init) {
  private var state: Long = XORShiftRandom.scramble(init)

  override protected def next(bits: Int): Int = {
    var x = state
    x ^= x << 21
    x ^= x >>> 35
    x ^= x << 4
    state = x
    (x & ((1L << bits) - 1)).toInt
  }

  override def setSeed(seed: Long): Unit = {
    state = XORShiftRandom.scramble(seed)
  }
}

object XORShiftRandom {
  /**
   * The standard deviation of one uniform draw from [0, 1): sqrt(1 / 12).
   */
  val Stddev: Double = math.sqrt(1.0 / 12.0)

  // The splitmix64 finalizer; a zero state would make xorshift return zeros forever.
  private def scramble(seed: Long): Long = {
    var z = seed + 0x9E3779B97F4A7C15L
    z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L
    z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL
    z ^= z >>> 31
    if (z == 0) 0x9E3779B97F4A7C15L else z
  }
}
