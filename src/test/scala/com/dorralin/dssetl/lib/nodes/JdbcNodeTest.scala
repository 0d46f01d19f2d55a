/*
 * Tests the JDBC input and output nodes against PostgreSQL and MariaDB test databases. Each check
 * runs a small two-node project on a fresh test context. connect fills in a node's connection
 * settings, and input links a configured JdbcInputNode to a DataFrameOutputNode and returns the
 * frame it captured. pairs turns a two-column frame into sorted tuples, so the row order the
 * database returns does not matter. The output test writes through JdbcOutputNode and then reads
 * the table back with input, so its checks depend on the read path working.
 */
package com.dorralin.dssetl.lib.nodes

import com.dorralin.drjdbc.TestDatabases._
import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.common.utils.crypto.Encryption
import com.dorralin.dssetl.lib.exceptions.DssMutuallyExclusiveParametersException
import com.dorralin.dssetl.lib.nodes.inputs.{DataFrameInputNode, JdbcInputNode}
import com.dorralin.dssetl.lib.nodes.outputs.{DataFrameOutputNode, JdbcOutputNode}
import com.dorralin.dssetl.lib.project.ProjectBuilder
import org.apache.spark.sql.DataFrame
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class JdbcNodeTest {
  /**
   * These rows are both the seeded table contents and the expected result; as (id, name) tuples
   * sorted by id, they compare directly with pairs output.
   */
  private val Rows = Seq((1, "a"), (2, "b"), (3, "c"), (4, "d"))

  /** A node of the url, with the password in the encrypted form a project stores. */
  private def connect[T <: JdbcNode](node: T, url: String, driver: String = PgDriver): T = {
    node.setUrl(url)
    node.setDriver(driver)
    node.setUser(User)
    node.setPassword(Encryption.encrypt(Password))
    node
  }

  /**
   * getDataFrame is read only after run returns, and .get fails the test if the run left no frame
   * captured.
   */
  private def input(configure: JdbcInputNode => Unit, url: String = PgUrl, driver: String = PgDriver): DataFrame = {
    val node = connect(new JdbcInputNode, url, driver)
    configure(node)
    val output = new DataFrameOutputNode
    TestSpark.newContext().run(new ProjectBuilder().addNode("in", node).addNode("out", output).addLink("in", "out").buildProject())
    output.getDataFrame.get
  }

  /**
   * Assumes column 0 is an integer and column 1 a string; sorting removes any dependence on
   * partition or database row order.
   */
  private def pairs(df: DataFrame): Seq[(Int, String)] = df.collect().map(r => (r.getInt(0), r.getString(1))).toSeq.sorted

  @Test
  def inputNodeReadsTablesQueriesAndPartitions(): Unit = {
    // Both databases get the same table and rows, so the MariaDB read at the end can expect the
    // same Rows.
    for (url <- Seq(PgUrl, MariaDbUrl)) {
      execute(url, Seq("DROP TABLE IF EXISTS jdbc_in", "CREATE TABLE jdbc_in (id integer, name varchar(10))"))
      execute(url, Seq("INSERT INTO jdbc_in VALUES (?, ?)"), Rows.map(r => Seq(r._1, r._2)): _*)
    }
    assertEquals(Rows, pairs(input(_.setDbtable("jdbc_in"))))
    assertEquals(Seq(10, 20, 30, 40),
      input(_.setQuery("SELECT id * 10 AS tens FROM jdbc_in")).collect().map(_.getInt(0)).toSeq.sorted)

    val partitioned = input { node =>
      node.setDbtable("jdbc_in")
      node.setPartitionColumn("id")
      node.setNumOfPartitions(2)
      node.setDumpToHdfs(false)
    }
    // With ids 1 to 4 and two partitions requested, the read splits into exactly two partitions,
    // and the pairs check below shows that no row is lost or duplicated by the split.
    assertEquals(2, partitioned.rdd.getNumPartitions)
    assertEquals(Rows, pairs(partitioned))
    // An empty table has no bounds to split on, and is read as one partition.
    execute(PgUrl, Seq("DROP TABLE IF EXISTS jdbc_empty", "CREATE TABLE jdbc_empty (id integer, name varchar(10))"))
    assertEquals(Seq(), pairs(input { node =>
      node.setDbtable("jdbc_empty")
      node.setPartitionColumn("id")
      node.setDumpToHdfs(false)
    }))

    // Reads MariaDB with MySqlDriver instead of the default PgDriver.
    assertEquals(Rows, pairs(input(_.setDbtable("jdbc_in"), MariaDbUrl, MySqlDriver)))
  }

  @Test
  def outputNodeOverwritesAndAppends(): Unit = {
    val spark = TestSpark.session
    import spark.implicits._
    // The table starts with a single text column, unlike the written id and name. The first
    // overwrite must therefore replace its shape for the read-back to yield (Int, String) pairs.
    execute(PgUrl, Seq("DROP TABLE IF EXISTS jdbc_out", "CREATE TABLE jdbc_out (other text)"))
    def write(saveMode: String, credentials: Map[String, String] = null): Unit = {
      val node = connect(new JdbcOutputNode, PgUrl)
      node.setDbtable("jdbc_out")
      node.setSaveMode(saveMode)
      // Option(...).orNull keeps a missing map as null, so the node gets credentials only when a
      // call passes them.
      node.setCredentials(Option(credentials).map(_.asJava).orNull)
      val in = new DataFrameInputNode(Rows.take(2).toDF("id", "name"))
      TestSpark.newContext().run(new ProjectBuilder().addNode("in", in).addNode("out", node).addLink("in", "out").buildProject())
    }

    write("overwrite")
    assertEquals(Rows.take(2), pairs(input(_.setDbtable("jdbc_out"))))
    write("append")
    assertEquals((Rows.take(2) ++ Rows.take(2)).sorted, pairs(input(_.setDbtable("jdbc_out"))))
    // Credentials given alongside the user and password that connect sets must be rejected as
    // mutually exclusive.
    assertThrows(classOf[DssMutuallyExclusiveParametersException],
      () => write("append", Map("credential_type" -> "basic", "username" -> User)))
  }
}
