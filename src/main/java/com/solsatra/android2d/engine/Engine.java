package com.solsatra.android2d.engine;

import com.solsatra.android.GAND.GloftFIEF.AnalyticsSession;

public final class Engine extends EngineBase {
   private static Engine instance = null;
   private static AnalyticsSession service = null;

   protected Engine() {}

   /**
    * Every static wrapper forwards to service, so getInstance must have run before any of them.
    */
   public static void dispatchCommand(int command, String[] args) {
      service.dispatchCommand(command, args);
   }

   /**
    * Only the first call creates the instance and the service. Later calls return the same
    * instance and ignore their four arguments.
    */
   public static Engine getInstance(String first, String second, String third, String fourth) {
      if(instance == null) {
         instance = new Engine();
         service = AnalyticsSession.create(first, second, third, fourth);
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

   public static String resolveString(String first, String second) {
      return service.resolveString(first, second);
   }
}
