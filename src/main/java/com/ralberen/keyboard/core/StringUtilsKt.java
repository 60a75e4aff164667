package com.ralberen.keyboard.core;

import kotlin.Metadata;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.Nullable;

@Metadata(
   mv = {1, 1, 13},
   bv = {1, 0, 3},
   k = 2,
   d1 = {"\0\f\n\0\n\u0002\u0010\u000b\n\u0002\u0010\u000e\n\0\u001a\u000f\u0010\0\u001a\u00020\u0001*\u0004\u0018\u00010\u0002H\u0086\b\u00a8\u0006\u0003"},
   d2 = {"trimToEmptyNull", "", "", "app_miyuRelease"}
)
public final class StringUtilsKt {
   /**
    * Returns true when the string is null, blank, or equal to "null" ignoring case after trimming.
    */
   public static final boolean trimToEmptyNull(@Nullable String $receiver) {
      if ($receiver == null) {
         return true;
      } else {
         String trimmed = StringsKt.trim((CharSequence) $receiver).toString();
         if (trimmed.length() == 0) {
            return true;
         } else {
            return StringsKt.equals("null", trimmed, true);
         }
      }
   }
}
