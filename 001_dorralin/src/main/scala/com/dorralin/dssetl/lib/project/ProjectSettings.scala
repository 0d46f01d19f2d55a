package com.dorralin.dssetl.lib.project

import scala.beans.BeanProperty
// Reserved for project global settings
class ProjectSettings {

  @BeanProperty var user: String = _
  @BeanProperty var proxyUser: String = _
  /**
   * withUser stores the encrypted form here.
   */
  @BeanProperty var password: String = _
}
