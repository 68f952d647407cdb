/*
 * Holds four static int tables that turn enum constants into small case numbers. Each table is
 * sized to its enum's value count and filled by ordinal with numbers from 1 upward, in the order
 * listed; constants not listed stay 0. The PlaylistError table is filled from PlaylistStatus
 * constants.
 */
package com.dalvitix.dev2.edoaudiobible;

// Lookup tables mapping enum ordinals to switch case indices.
final class SwitchMapHolder5 {
   /**
    * Sized at class initialization before the static block runs, because field initializers and
    * static blocks run in textual order.
    */
   static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder = new int[PlayOrder.values().length];
   static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError;
   static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState;
   static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode;

   static {
      // Each entry has its own try, so a constant missing from the enum at run time raises
      // NoSuchFieldError that leaves only that slot at 0, and the other entries are still filled.
      try {
         // Example: SEQUENTIAL maps to 1 and SHUFFLE to 2, whatever their ordinals are.
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      // The other three tables are created inside the block, and each must exist before its
      // entries are written.
      $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError = new int[PlaylistStatus.values().length];

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState = new int[PlayerState.values().length];

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
