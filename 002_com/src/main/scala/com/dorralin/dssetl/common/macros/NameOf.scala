package com.dorralin.dssetl.common.macros

import scala.language.experimental.macros

/**
 * Every method is a macro expanded at compile time by NameOfImpl, so the returned strings are
 * fixed where the call is compiled.
 */
trait NameOf {
  /**
    * Returns the name of a term.
    * @param expr the term.
    * @return the name of the term.
    */
  def nameOf(expr: Any): String = macro NameOfImpl.nameOf

  /**
    * Returns the name of a term accessed from a type.
    * @param expr lambda that gets the term from the type.
    * @tparam T the type.
    * @return the name of the term.
    */
  def nameOf[T](expr: (T => Any)): String = macro NameOfImpl.nameOfFromTypeAccessor[T]

  /**
    * Returns the name of a type.
    * @tparam T the type.
    * @return the name of the type.
    */
  def nameOfType[T]: String = macro NameOfImpl.nameOfType[T]

  /**
    * Returns the qualified name of a type.
    * @tparam T the type.
    * @return the qualified name of the type.
    */
  def qualifiedNameOfType[T]: String = macro NameOfImpl.qualifiedNameOfType[T]
}

/**
 * Lets callers import NameOf._ instead of mixing in the trait.
 */
object NameOf extends NameOf
