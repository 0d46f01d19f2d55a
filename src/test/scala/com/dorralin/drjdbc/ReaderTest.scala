/*
 * Runs the drjdbc Reader against the local PostgreSQL and MariaDB databases. Each test first drops
 * and recreates its tables with TestDatabases.execute, so it starts from known rows. It then
 * checks metadata (schemas, tables, columns, keys), reads decoded from length-prefixed records,
 * batched writes with commit and rollback, the exception types for bad input, and the connection
 * properties built per driver.
 */
package com.dorralin.drjdbc

import java.security.KeyPairGenerator
import java.sql.{SQLException, Timestamp, Types}
import java.util.TimeZone

import com.dorralin.drjdbc.TestDatabases._
import com.dorralin.drjdbc.connection.{ConnectionFactory, MySqlConnection, PrestoConnection}
import com.dorralin.drjdbc.exceptions._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class ReaderTest {
  /**
   * This is the write format for the timestamp column, so input with six fractional digits such as
   * 05.123456 can be parsed.
   */
  private val Micros = "yyyy-MM-dd HH:mm:ss.SSSSSS"

  /**
   * A start call returns the header record of column names, and a single getNext of up to 100 rows
   * then covers these small test tables.
   */
  private def readAll(reader: Reader, header: Array[Byte]): Seq[Seq[String]] =
    records(header) ++ records(reader.getNext(100))

  @Test
  def readsMetadataAndRowsFromPostgres(): Unit = {
    // The item table references the kind table through named primary and foreign key constraints,
    // so the key names can be checked from both sides.
    execute(PgUrl, Seq("DROP TABLE IF EXISTS drjdbc_item, drjdbc_kind",
      "CREATE TABLE drjdbc_kind (id integer CONSTRAINT drjdbc_kind_pk PRIMARY KEY, name varchar(20))",
      "CREATE TABLE drjdbc_item (id integer CONSTRAINT drjdbc_item_pk PRIMARY KEY, kind integer NOT NULL " +
        "CONSTRAINT drjdbc_item_kind_fk REFERENCES drjdbc_kind (id), label text, price numeric(8,2), seen timestamp)"))
    execute(PgUrl, Seq("INSERT INTO drjdbc_kind VALUES (?, ?)"), Seq(1, "tool"))
    // Row 2 leaves label and seen null, and they read back as empty strings below.
    execute(PgUrl, Seq("INSERT INTO drjdbc_item VALUES (?, ?, ?, ?, ?)"),
      Seq(1, 1, "saw", new java.math.BigDecimal("12.50"), Timestamp.valueOf("2024-01-02 03:04:05.123456")),
      Seq(2, 1, null, new java.math.BigDecimal("3.25"), null))
    val reader = TestDatabases.reader(PgUrl, PgDriver)
    try {
      assertTrue(reader.getSchemas.asScala.map(_.getSchema).contains("public"))
      // The table name is a LIKE pattern: drjdbc_it% matches drjdbc_item but not drjdbc_kind.
      assertEquals(Seq(("drjdbc_item", "TABLE")),
        reader.getTables("public", "drjdbc_it%", null).asScala.map(t => (t.getTable, t.getTableType)))

      val columns = reader.getTableColumns("public", "drjdbc_item", null).asScala
        .map(c => c.getIdentifier.getColumn -> c).toMap
      assertEquals(Seq(Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.NUMERIC, Types.TIMESTAMP),
        Seq("id", "kind", "label", "price", "seen").map(columns(_).getColumnType))
      assertEquals((8, 2), (columns("price").getPrecision, columns("price").getScale))
      // isNullable is the JDBC "YES"/"NO" string, and both the primary key and the NOT NULL column
      // report "NO".
      assertEquals(Seq("NO", "NO", "YES"), Seq("id", "kind", "label").map(columns(_).isNullable))
      assertTrue(columns("id").isInPrimaryKey)
      assertEquals(List("drjdbc_item_pk"), columns("id").getPrimaryKeys.asScala)
      assertFalse(columns("kind").isInPrimaryKey)
      // The same constraint appears from both sides: imported on item.kind, pointing to kind.id,
      // and exported on kind.id, pointing back to item.kind.
      val imported = columns("kind").getImportedKeys.asScala.head
      assertEquals("drjdbc_item_kind_fk", imported.getForeignKey)
      assertEquals(("drjdbc_kind", "id"), (imported.getPrimaryIdentifier.getTable, imported.getPrimaryIdentifier.getColumn))
      val exported = reader.getTableColumns("public", "drjdbc_kind", null).asScala
        .find(_.getIdentifier.getColumn == "id").get.getExportedKeys.asScala.head
      assertEquals("drjdbc_item_kind_fk", exported.getForeignKey)
      assertEquals(("drjdbc_item", "kind"), (exported.getForeignIdentifier.getTable, exported.getForeignIdentifier.getColumn))

      // Schema-wide keys are restricted to this test's tables, since public may hold others. The
      // foreign key is listed twice, once as exported and once as imported.
      val keys = reader.getSchemaKeys("public", null).asScala
        .filter(_.getPrimaryIdentifier.getTable.startsWith("drjdbc_")).map(k => (k.getKeyType, k.getForeignKey))
      assertEquals(Set((ForeignKey.PRIMARY_KEY, "drjdbc_kind_pk"), (ForeignKey.PRIMARY_KEY, "drjdbc_item_pk"),
        (ForeignKey.EXPORTED_KEY, "drjdbc_item_kind_fk"), (ForeignKey.IMPORTED_KEY, "drjdbc_item_kind_fk")), keys.toSet)

      val table = readAll(reader, reader.startReading(100, "public", "drjdbc_item", null, null))
      assertEquals(Seq("id", "kind", "label", "price", "seen"), table.head)
      // Rows are compared as a set because the read has no ORDER BY. The numeric keeps its two
      // decimals (12.50).
      assertEquals(Set(Seq("1", "1", "saw", "12.50", "2024-01-02 03:04:05.123456"), Seq("2", "1", "", "3.25", "")),
        table.tail.toSet)
      // Once the rows are used up, a further getNext yields no records.
      assertEquals(Seq(), records(reader.getNext(100)))

      assertEquals(Seq(Seq("label"), Seq("saw")),
        readAll(reader, reader.startReadingQuery(100, "SELECT label FROM drjdbc_item WHERE label IS NOT NULL", "public", "drjdbc_item", null)))
      // The count column is named count here, while MariaDB names it COUNT(*).
      assertEquals(Seq(Seq("count"), Seq("2")), readAll(reader, reader.getTableSize("public", "drjdbc_item", null, null)))
    } finally reader.close()
  }

  /** Writes three rows by six columns in one batch, in a zone west of UTC, commits, reads them back. */
  private def writeAndReadBack(url: String, driver: String, timestampType: String): Seq[Seq[String]] = {
    execute(url, Seq("DROP TABLE IF EXISTS drjdbc_write",
      s"CREATE TABLE drjdbc_write (id integer, name varchar(20), amount decimal(10,3), at $timestampType, n bigint, d date)"))
    // The previous default zone is kept so that the finally block can restore it for later tests.
    val zone = TimeZone.getDefault
    TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
    val reader = TestDatabases.reader(url, driver)
    try {
      val types = Array(Types.INTEGER, Types.VARCHAR, Types.DECIMAL, Types.TIMESTAMP, Types.BIGINT, Types.DATE)
      def write(rows: Seq[Seq[String]]): Unit = {
        // The INSERT names the columns in reverse, and the first array maps them back: statement
        // parameter 1 takes row field 5 (d), and so on. The types, formats and scales follow row
        // order, giving the timestamp pattern to at, a date pattern to d, and scale 3 to amount.
        reader.prepareStmt("INSERT INTO drjdbc_write (d, n, at, amount, name, id) VALUES (?, ?, ?, ?, ?, ?)")
        reader.writeChunks(Array(5, 4, 3, 2, 1, 0), rows.size, 6, encode(rows), types,
          Array(null, null, null, Micros, null, "yyyy-MM-dd"), Array(0, 0, 3, 0, 0, 0), 2)
      }
      // Row 2's empty fields are expected to read back empty, and row 3 has an empty timestamp.
      write(Seq(Seq("1", "a", "1.2345", "2024-01-02 03:04:05.123456", "10", "2024-02-29"),
        Seq("2", "", "", "2024-05-06 07:08:09.050000", "", ""),
        Seq("3", "c", "-7", "", "30", "2024-03-01")))
      reader.commitWrite()
      write(Seq(Seq("4", "d", "1", "2024-01-01 00:00:00.000000", "40", "2024-01-01")))
      // Rollback discards the uncommitted row 4, so the highest id left is 3. Deleting it removes
      // exactly one row, which leaves ids 1 and 2.
      reader.rollback()
      assertEquals(1, reader.executeSQL("DELETE FROM drjdbc_write WHERE id = (SELECT max(id) FROM drjdbc_write)"))
      reader.commitWrite()
      readAll(reader, reader.startReadingQuery(100, "SELECT * FROM drjdbc_write ORDER BY id", null, "drjdbc_write", null))
    } finally {
      reader.close()
      TimeZone.setDefault(zone)
    }
  }

  @Test
  def writesBatchesToPostgres(): Unit = {
    // The expected values show the amount 1.2345 rounded to scale 3 (1.235) and the timestamp cut
    // to milliseconds (.123456 becomes .123000).
    assertEquals(Seq(Seq("id", "name", "amount", "at", "n", "d"),
      Seq("1", "a", "1.235", "2024-01-02 03:04:05.123000", "10", "2024-02-29"),
      Seq("2", "", "", "2024-05-06 07:08:09.050000", "", "")),
      writeAndReadBack(PgUrl, PgDriver, "timestamp"))
  }

  @Test
  def readsAndWritesMariaDbThroughMySqlConnection(): Unit = {
    // Connector/J reads MariaDB 10's version string as 5.5.5 and so sends no fractional seconds.
    assertEquals(Seq(Seq("id", "name", "amount", "at", "n", "d"),
      Seq("1", "a", "1.235", "2024-01-02 03:04:05.000000", "10", "2024-02-29"),
      Seq("2", "", "", "2024-05-06 07:08:09.000000", "", "")),
      writeAndReadBack(MariaDbUrl, MySqlDriver, "datetime(6)"))
    val reader = TestDatabases.reader(MariaDbUrl, MySqlDriver)
    try {
      // With the mysql URL and driver, the Reader's connection is a MySqlConnection.
      assertTrue(reader.conn.isInstanceOf[MySqlConnection])
      assertEquals(Seq("id", "name", "amount", "at", "n", "d"),
        reader.getTableColumns(null, "drjdbc_write", null).asScala.map(_.getIdentifier.getColumn))
      // The three records are the header plus the two rows left after the delete.
      val table = readAll(reader, reader.startReading(100, null, "drjdbc_write", null, null))
      assertEquals(3, table.size)
      assertEquals(Seq(Seq("COUNT(*)"), Seq("2")), readAll(reader, reader.getTableSize(null, "drjdbc_write", null, null)))
    } finally reader.close()
  }

  @Test
  def reportsCheckedMistakes(): Unit = {
    // A wrong password fails as a ConnectionException whose message mentions the password, and an
    // unknown driver class fails as DriverNotFound.
    val connection = assertThrows(classOf[ConnectionException],
      () => new Reader().connect(PgUrl, options("wrong"), PgDriver, 10, false, null, true))
    assertTrue(connection.getMessage.contains("password"), connection.getMessage)
    assertThrows(classOf[DriverNotFound],
      () => new Reader().connect(PgUrl, options(), "org.example.NoSuchDriver", 10, false, null, true))

    val reader = TestDatabases.reader(PgUrl, PgDriver)
    try {
      assertThrows(classOf[TableNotFound], () => reader.getTableColumns("public", "drjdbc_none", null))
      execute(PgUrl, Seq("DROP TABLE IF EXISTS drjdbc_bad", "CREATE TABLE drjdbc_bad (id integer)"))
      reader.prepareStmt("INSERT INTO drjdbc_bad VALUES (?)")
      // "x" cannot become an INTEGER, so the conversion error comes back as the cause of the
      // WritingException.
      val written = assertThrows(classOf[WritingException], () => reader.writeChunks(Array(0), 1, 1,
        encode(Seq(Seq("x"))), Array(Types.INTEGER), Array[String](null), Array(0), 10))
      assertTrue(written.getCause.isInstanceOf[ConversionException])
    } finally reader.close()
    // A date without a time does not parse as a timestamp when no format is given, and "maybe" is
    // not a boolean.
    assertThrows(classOf[ConversionException], () => Converter.castToTimestamp("2024-01-02", null))
    assertThrows(classOf[ConversionException], () => Converter.castToBoolean("maybe"))
  }

  @Test
  def buildsConnectionProperties(): Unit = {
    // Builds the properties for a fixed URL from credential key/value pairs.
    def props(driver: String, credentials: (String, String)*) =
      ConnectionFactory.getConnectionProperties("jdbc:x://localhost/db", Map(credentials: _*).asJava, driver).asScala.toMap
    val basic = Map("user" -> "ann", "password" -> "pw")
    // For ordinary drivers, the name and password are passed under JDBC's user and password keys.
    assertEquals(basic, ConnectionFactory.getConnectionProperties("jdbc:postgresql://localhost/db", "ann", "pw", PgDriver).asScala.toMap)
    assertEquals(basic, ConnectionFactory.getConnectionProperties("jdbc:mysql://localhost/db", "ann", "pw", MySqlDriver).asScala.toMap)

    val snowflake = "net.snowflake.client.jdbc.SnowflakeDriver"
    val extra = Map("ABORT_DETACHED_QUERY" -> "TRUE", "application" -> "DORRALIN")
    // With the snowflake driver, username becomes user, and two fixed settings plus an
    // authenticator are added. The oauth credential type sends a token and no user or password.
    assertEquals(basic ++ extra + ("authenticator" -> "snowflake"), props(snowflake, "username" -> "ann", "password" -> "pw"))
    assertEquals(extra ++ Map("token" -> "t0k", "authenticator" -> "oauth"),
      props(snowflake, "credential_type" -> "snowflake_oauth_user_account", "token" -> "t0k"))
    val keyPair = Map("credential_type" -> "snowflake_key_pair_user_account", "username" -> "ann").asJava
    val key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate
    // With key bytes, the key-pair type passes the private key object and a user but no password.
    // Without key bytes, the same request throws SQLException.
    val withKey = ConnectionFactory.getConnectionPropertiesWithKeyBytes("jdbc:snowflake://localhost", keyPair, snowflake, key.getEncoded)
    assertEquals(key, withKey.get("privateKey"))
    assertEquals(("ann", null), (withKey.getProperty("user"), withKey.getProperty("password")))
    assertThrows(classOf[SQLException], () => ConnectionFactory.getConnectionProperties("jdbc:snowflake://localhost", keyPair, snowflake))

    assertEquals(Map("PWD" -> "dapi"), props("com.databricks.client.jdbc.Driver", "databricks_access_token" -> "dapi"))
    // An unknown credential type is rejected with a message that names it.
    val refused = assertThrows(classOf[SQLException], () => props(PgDriver, "credential_type" -> "gcp"))
    assertEquals("Invalid credential type: gcp", refused.getMessage)

    val url = "jdbc:presto://jdbc-host:8080/jdbc?dr_auto_commit=false&SSL=true"
    // The custom dr_auto_commit parameter is read from the URL and then removed, while the other
    // parameters such as SSL=true are kept.
    assertEquals("false", PrestoConnection.parseCustomAutoCommitProperty(url))
    assertEquals("jdbc:presto://jdbc-host:8080/jdbc?SSL=true", PrestoConnection.removeCustomJDBCPropertyFromConnectionURL(url, "false"))
  }
}
