package com.bytedance.sdk.account.time;

public final class R {

   private R() {
   }

   public static final class string {
      public static final int hours_ago = 2131689795;
      public static final int just_now = 2131689982;
      public static final int minutes_ago = 2131690084;

      private string() {
      }
   }
}
