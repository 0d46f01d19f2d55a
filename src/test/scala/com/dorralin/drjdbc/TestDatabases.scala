/*
 * Holds fixtures for the drjdbc tests: settings taken from environment variables with local
 * defaults, a connected Reader, and plain JDBC setup statements. It also encodes and decodes
 * records. A record is a little-endian int giving the byte length of its body, and each field in
 * the body is a little-endian int length followed by UTF-8 bytes.
 */
package com.dorralin.drjdbc

import java.io.ByteArrayOutputStream
import java.nio.{ByteBuffer, ByteOrder}
import java.nio.charset.StandardCharsets.UTF_8
import java.sql.DriverManager

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer

/**
 * The local test databases that .ci/run starts, and the length-prefixed records drjdbc passes.
 */
object TestDatabases {
  private def env(name: String, default: String) = sys.env.getOrElse(name, default)

  val PgUrl: String = env("JDBC_PG_URL", "jdbc:postgresql://localhost:5432/dssetl")
  val MariaDbUrl: String = env("JDBC_MARIADB_URL", "jdbc:mysql://localhost:3306/dssetl")
  val User: String = env("JDBC_USER", "dssetl")
  val Password: String = env("JDBC_PASSWORD", "dssetl")
  val PgDriver = "org.postgresql.Driver"
  val MySqlDriver = "com.mysql.jdbc.Driver"

  /**
   * Builds a new mutable map on each call. The password can be overridden to make a login fail.
   */
  def options(password: String = Password): java.util.HashMap[String, String] =
    new java.util.HashMap(Map("username" -> User, "password" -> password).asJava)

  def reader(url: String, driver: String): Reader = {
    val reader = new Reader
    reader.connect(url, options(), driver, 10, false, null, false)
    reader
  }

  /** Runs the statements, or with rows, runs the one statement once for each row, binding its values. */
  def execute(url: String, statements: Seq[String], rows: Seq[Any]*): Unit = {
    val conn = DriverManager.getConnection(url, User, Password)
    try {
      // Without rows, each statement runs once. With rows, only the first statement is used, once
      // per row.
      if (rows.isEmpty) statements.foreach(s => conn.createStatement().execute(s))
      else rows.foreach { row =>
        val statement = conn.prepareStatement(statements.head)
        // JDBC parameters count from 1, so value i binds to parameter i + 1.
        row.zipWithIndex.foreach { case (v, i) => statement.setObject(i + 1, v) }
        statement.executeUpdate()
      }
    } finally conn.close()
  }

  def records(bytes: Array[Byte]): Seq[Seq[String]] = {
    val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    val result = ArrayBuffer[Seq[String]]()
    while (buf.hasRemaining) {
      // The length covers only the body. A record with fields "a" and "bc" has length 4+1+4+2 =
      // 11.
      val end = buf.getInt + buf.position()
      val values = ArrayBuffer[String]()
      while (buf.position() < end) {
        val value = new Array[Byte](buf.getInt)
        buf.get(value)
        values += new String(value, UTF_8)
      }
      result += values
    }
    result
  }

  def encode(rows: Seq[Seq[String]]): Array[Byte] = {
    def int(i: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(i).array()
    val out = new ByteArrayOutputStream()
    rows.foreach { row =>
      val body = new ByteArrayOutputStream()
      row.foreach { v => val b = v.getBytes(UTF_8); body.write(int(b.length)); body.write(b) }
      out.write(int(body.size)); out.write(body.toByteArray)
    }
    out.toByteArray
  }
}
