/*
 * Wraps a Properties object and turns its URL templates into request URLs by filling them in with
 * MessageFormat. The debug and immersive flags are read once, in the constructor. Every other
 * lookup goes to the stored Properties on each call, so later changes to that object show through
 * getProperty but not through the two flags.
 */
package com.zalterel.android.model.http;

import java.text.MessageFormat;
import java.util.Properties;

public final class ApiConfig
{
   public final boolean debug;
   public final boolean immersive;
   private Properties properties;

   public ApiConfig(Properties properties)
   {
      this.properties = properties;
      // parseBoolean gives true only for "true" in any case; a missing key yields null, which
      // parses as false.
      this.debug = Boolean.parseBoolean(properties.getProperty("debug"));
      this.immersive = Boolean.parseBoolean(properties.getProperty("immersive"));
   }

   public final String getProperty(String property)
   {
      return this.properties.getProperty(property);
   }

   public final String getLoginUrl()
   {
      // In the template, {0} is the login base and {1} the tokens path; for example "{0}/{1}" with
      // "A" and "B" gives "A/B".
      return formatProperty("url.login", getProperty("url.login.base"), getProperty("path.tokens"));
   }

   /**
    * The property must take institutionUuid, personUuid and role as {1}, {2}, {3}, in that order, not
    * the parameter order.
    */
   public final String getNewsUrl(String personUuid, String institutionUuid, String role)
   {
      return formatProperty("url.news", getProperty("url.api.base"), institutionUuid, personUuid, role);
   }

   public final String getNotificationUrl(String notificationId, String personUuid)
   {
      // {1} is personUuid and {2} is notificationId, the reverse of the parameter order.
      return formatProperty("url.notifications.one", getProperty("url.api.base"), personUuid, notificationId);
   }

   public final String getNotificationsUrl(String personUuid)
   {
      return formatProperty("url.notifications", getProperty("url.api.base"), personUuid);
   }

   /**
    * The arguments fill {0}, {1}, … in the order given. Single quotes in a template are
    * MessageFormat escapes, so a literal apostrophe must be written twice.
    */
   public final String formatProperty(String property, String... arguments)
   {
      return MessageFormat.format(getProperty(property), (Object[]) arguments);
   }
}
