/*
 * Each macro works at expansion time and emits a compile-time string constant. nameOf walks an
 * expression tree down to the innermost named term. The two type variants read the symbol of the
 * inferred type, as a simple name or as a fully qualified name.
 */
package com.dorralin.dssetl.common.macros

import scala.annotation.tailrec
import scala.reflect.macros.blackbox

/**
 * Macro implementations behind NameOf: each one turns the name it finds into a string literal.
 */
object NameOfImpl {
  def nameOf(c: blackbox.Context)(expr: c.Expr[Any]): c.Expr[String] = {
    import c.universe._

    // Lambdas, blocks, calls, type applications and ascriptions are peeled off until a name is
    // reached. For example, `(x: Foo) => x.bar(1)` goes Function, then Apply, then Select, and
    // yields bar. Any other shape aborts compilation and shows the expression.
    @tailrec def termName(tree: Tree): Name = tree match {
      case Ident(name) => name
      case Select(_, name) => name
      case Function(_, body) => termName(body)
      case Block(_, last) => termName(last)
      case Apply(fun, _) => termName(fun)
      case TypeApply(fun, _) => termName(fun)
      case Typed(inner, _) => termName(inner)
      case _ => c.abort(c.enclosingPosition, s"Unsupported expression: ${showCode(tree)}")
    }

    c.Expr[String](Literal(Constant(termName(expr.tree).decodedName.toString.trim)))
  }

  def nameOfFromTypeAccessor[T](c: blackbox.Context)(expr: c.Expr[T => Any]): c.Expr[String] = nameOf(c)(expr)

  def nameOfType[T: c.WeakTypeTag](c: blackbox.Context): c.Expr[String] = {
    import c.universe._
    c.Expr[String](Literal(Constant(weakTypeOf[T].typeSymbol.name.decodedName.toString)))
  }

  def qualifiedNameOfType[T: c.WeakTypeTag](c: blackbox.Context): c.Expr[String] = {
    import c.universe._
    c.Expr[String](Literal(Constant(weakTypeOf[T].typeSymbol.fullName)))
  }
}
