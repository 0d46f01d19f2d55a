/*
 * Provides numeric tests that parse a value's text as a Double, memoized unless the cache size is
 * 1. parseNumber normalizes numeric text for use as class keys: "2.0" and "2e0" become "2", "007"
 * becomes "7" and "2.5" stays as it is. Non-numeric text is returned unchanged.
 */
package com.dorralin.dssetl.lib.utils

import scala.util.Try

class ProblemTypeHelper(memoizationCacheSize: Int) extends Serializable {

  import FunctionUtils._

  private def withCache[A, B](f: A => B): A => B = {
    if (memoizationCacheSize == 1) {
      f
    } else {
      cache(memoizationCacheSize)(f)
    }
  }

  val isZero: Any => Boolean = withCache { (v: Any) =>
    // Any value whose text does not parse counts as non-zero. The bound below two ulps of zero
    // accepts 0, 0.0 and -0.0.
    Try { math.abs(v.toString.toDouble) < 2 * math.ulp(0.0) }.getOrElse(false)
  }

  val isNumerical: Any => Boolean = withCache { (v: Any) => Try { v.toString.toDouble }.isSuccess }

  val isDecimalNumber: Any => Boolean =
    // Decided by the text alone: a Double 3.0 prints "3.0" and counts as decimal, while an Int 3
    // does not.
    withCache { (v: Any) => isNumerical(v) && (v.toString.contains(".") || v.toString.contains("e")) }

  val isNegativeNumber: Any => Boolean = withCache { (v: Any) => isNumerical(v) && (v.toString.toDouble < 0.0) }

  val hasAllNumeric: Iterable[Any] => Boolean = withCache { (values: Iterable[Any]) =>
    values.forall(isNumerical)
  }

  val hasNegatives: Iterable[Any] => Boolean = withCache { (values: Iterable[Any]) =>
    values.exists(isNegativeNumber)
  }

  val parseNumber: String => String = withCache { (v: String) =>
    if (isDecimalNumber(v)) {
      val doubleValue = v.toDouble
      if (doubleValue.isWhole) {
        doubleValue.toLong.toString
      } else {
        doubleValue.toString
      }
    } else if (isNumerical(v)) {
      // NaN, Infinity, an exponent written "E" and whole numbers past a long keep their text.
      Try(v.trim.toLong.toString).getOrElse(v)
    } else {
      v
    }
  }
}
