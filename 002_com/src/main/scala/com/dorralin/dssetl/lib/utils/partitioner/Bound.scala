package com.dorralin.dssetl.lib.utils.partitioner

// an open/closed interval representing which dataset a row belongs
case class Bound(dataset: Int, left: Double, right: Double)
