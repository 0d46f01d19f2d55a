package com.dorralin.dssetl.lib.security

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.exceptions.security.DssGraphBadCredentialsException
import com.dorralin.dssetl.lib.nodes.inputs.CsvFileInputNode
import com.dorralin.dssetl.lib.nodes.outputs.CsvFileOutputNode
import com.dorralin.dssetl.lib.project.ProjectBuilder
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.io.Text
import org.apache.hadoop.security.UserGroupInformation
import org.apache.hadoop.security.token.{Token, TokenIdentifier}
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer
import org.apache.kerby.util.NetworkUtil
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class KerberosUserTest {

  @Test
  def passwordUserReadsAndWritesAfterAKdcLogin(): Unit = {
    val dir = TestSpark.tempDir("kerberos")
    val principal = "alice@DSSETL.TEST"
    val krb5Conf = System.getProperty("java.security.krb5.conf")
    val kdc = new SimpleKdcServer()
    kdc.setWorkDir(dir.toFile)
    kdc.setKdcRealm("DSSETL.TEST")
    kdc.setAllowUdp(false)
    kdc.setKdcTcpPort(NetworkUtil.getServerPort)
    kdc.init() // writes krb5.conf for this realm and KDC and sets java.security.krb5.conf to it
    kdc.start()
    kdc.createPrincipal(principal, "alice-secret")

    // The context is made while security is off: with it on, the context looks for the service
    // principal and keytab, which this test does not need.
    val context = TestSpark.newContext()
    val kerberos = new Configuration()
    kerberos.set("hadoop.security.authentication", "kerberos")
    UserGroupInformation.setConfiguration(kerberos)
    // With security on, Hadoop's file listing asks for the cluster's renewer principal (yarn-site.xml
    // on a cluster); the local file system then hands out no tokens.
    val hadoopConf = TestSpark.sparkContext.hadoopConfiguration
    hadoopConf.set("yarn.resourcemanager.principal", "rm@DSSETL.TEST")
    try {
      val input = Files.write(dir.resolve("in.csv"), "id,name\n1,a\n2,b\n".getBytes(UTF_8)).toString
      val output = dir.resolve("out").toString
      def project(password: String) = {
        val in = new CsvFileInputNode
        in.setInputPath(input)
        val out = new CsvFileOutputNode
        out.setOutputFile(output)
        new ProjectBuilder().addNode("in", in).addNode("out", out).addLink("in", "out")
          .withUser(principal, password).buildProject()
      }

      context.run(project("alice-secret"))
      assertEquals(Some(principal), context.getUserInfo.user)
      val written = new File(output).listFiles().filter(_.getName.endsWith(".csv"))
        .flatMap(f => Files.readAllLines(f.toPath, UTF_8).asScala.tail).sorted.toSeq
      assertEquals(Seq("1,a", "2,b"), written)

      val wrong = assertThrows(classOf[DssGraphBadCredentialsException], () => context.run(project("not-the-password")))
      assertEquals(principal, wrong.user)
    } finally {
      UserGroupInformation.setConfiguration(new Configuration())
      hadoopConf.unset("yarn.resourcemanager.principal")
      TestSpark.sparkContext.clearUser()
      kdc.stop()
      if (krb5Conf == null) System.clearProperty("java.security.krb5.conf")
      else System.setProperty("java.security.krb5.conf", krb5Conf)
    }
  }

  @Test
  def proxyUserCarriesItsTokensIntoTasks(): Unit = {
    val holder = UserGroupInformation.createRemoteUser("etl")
    holder.addToken(new Token[TokenIdentifier]("id-1".getBytes(UTF_8), "secret".getBytes(UTF_8),
      new Text("TEST_TOKEN"), new Text("test-service")))
    val proxy = KerberosUtils.createProxyUserWithTokens(UserGroupInformation.createRemoteUser("etl"), "bob",
      KerberosUtils.tokensToString(holder))
    assertEquals(("bob", "etl"), (proxy.getUserName, proxy.getRealUser.getUserName))

    // An RDD made while the user is set runs its partitions as a proxy of the executor's login user
    // holding the same tokens.
    val sc = TestSpark.sparkContext
    sc.setUserInfo(new UserInfo(Some(proxy)))
    val seen = try {
      sc.parallelize(Seq(1, 2), 2).mapPartitions { _ =>
        val user = UserGroupInformation.getCurrentUser
        Iterator((user.getUserName, user.getRealUser.getUserName,
          user.getTokens.asScala.map(t => (t.getKind.toString, new String(t.getIdentifier, UTF_8))).toList))
      }.collect().toSeq
    } finally sc.clearUser()
    val login = UserGroupInformation.getLoginUser.getUserName
    assertEquals(Seq.fill(2)(("bob", login, List(("TEST_TOKEN", "id-1")))), seen)
  }
}
