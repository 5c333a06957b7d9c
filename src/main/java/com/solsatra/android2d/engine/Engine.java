/*
 * A single shared Engine is created lazily, and its static methods forward to one
 * AnalyticsSession. The first getInstance call creates both the Engine and the session. Every
 * other static method calls straight through to the session, so getInstance must run first; before
 * that, service is null and any other call throws NullPointerException.
 */
package com.solsatra.android2d.engine;

import com.solsatra.android.GAND.GloftFIEF.AnalyticsSession;

public final class Engine extends EngineBase {
   private static Engine instance = null;
   private static AnalyticsSession service = null;

   protected Engine() {}

   public static void dispatchCommand(int command, String[] args) {
      service.dispatchCommand(command, args);
   }

   /**
    * Only the first call uses its arguments to create the session. Later calls return the same
    * instance and ignore whatever values they pass.
    */
   public static Engine getInstance(String ggi, String version, String clientId, String eventDefinitions) {
      if(instance == null) {
         instance = new Engine();
         service = AnalyticsSession.create(ggi, version, clientId, eventDefinitions);
      }

      return instance;
   }

   public static void release() {
      service.release();
   }

   public static void flush() {
      service.flush();
   }

   public static void refresh() {
      service.refresh();
   }

   public static int queryStatus() {
      return service.queryStatus();
   }

   public static String resolveString(String key, String fallback) {
      return service.resolveString(key, fallback);
   }
}
