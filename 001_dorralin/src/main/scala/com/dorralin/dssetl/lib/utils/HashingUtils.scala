package com.dorralin.dssetl.lib.utils

import org.apache.spark.sql.Column
import org.apache.spark.sql.catalyst.expressions.{Murmur3Hash, XxHash64}
import org.apache.spark.sql.types.DoubleType

object HashingUtils {

  // only the lower 32 bits of the seed are used
  def xxHash(seed: Long)(cols: Column*): Column =
    // Masking makes the seed non-negative, e.g. -1L becomes 4294967295.
    new Column(new XxHash64(cols.map(_.expr), seed & 0xffffffffL))

  def unitRangeHash(seed: Long)(cols: Column*) : Column = {
    // XXHash64 yields a uniformly distributed 64 bit value, but we want a double variate
    // in the continuous uniform distribution from [0,1]. Keep only the lower 53 bits so the
    // value is non-negative and fits into a double's mantissa, then scale it by the mask.
    val maskForDoubleMantissa : Long = 0x1fffffffffffffL
    // Both ends are reachable: 0 maps to 0.0, the mask itself to 1.0, and 2^52 to about 0.5.
    xxHash(seed)(cols: _*).bitwiseAND(maskForDoubleMantissa).cast(DoubleType)
      .divide(maskForDoubleMantissa)
  }
  /**
    * Murmur3 hashing with a 32 bit seed.
    */
  def murmurHash(seed: Int, cols: Column*): Column =
    // Yields a 32-bit int column, while xxHash yields a 64-bit long.
    new Column(new Murmur3Hash(cols.map(_.expr), seed))
}
