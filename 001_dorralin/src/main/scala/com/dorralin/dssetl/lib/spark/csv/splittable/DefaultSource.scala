package com.dorralin.dssetl.lib.spark.csv.splittable

import com.dorralin.dssetl.lib.security.UserFileFormat

/**
  * DefaultSource to satisfy spark's service registry
  */
class DefaultSource extends SplittableCsvFileSource with UserFileFormat
