package com.dorralin.dssetl.common.utils

/**
  * Helper trait to put some extra methods in the generated Enumeration class
  */
trait ParameterTypeEnumeration extends Enumeration {
  def valuesAsStringArray: Array[String] = {
    this.values.map(_.toString).toArray
  }

  /**
   * Exact, case-sensitive match on toString; an unknown name gives None instead of throwing as
   * withName does.
   */
  def valueOf(name: String): Option[Value] = {
    this.values.find(_.toString == name)
  }

  def isValue(name: String): Boolean = {
    this.values.exists(_.toString == name)
  }
}
