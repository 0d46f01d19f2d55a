package com.dorralin.dssetl.lib.utils.partitioner

// a move of `count` items from fold `from` to fold `to`
case class Move(from: Int, to: Int, count: Long)
