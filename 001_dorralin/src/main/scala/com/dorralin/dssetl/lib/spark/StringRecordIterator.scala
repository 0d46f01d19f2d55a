/*
 * Combines record iteration with Closeable so the underlying source can be released.
 */
package com.dorralin.dssetl.lib.spark

import java.io.Closeable

trait StringRecordIterator extends Closeable with Iterator[StringRecord]
