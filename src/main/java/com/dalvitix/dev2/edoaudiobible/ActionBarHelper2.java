/*
 * Computes on the first call whether the home button should act as Up and caches the answer, so
 * later calls return it whatever arguments they pass.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.Activity;

public final class ActionBarHelper2
{
  private boolean useHomeAsUp;
  private boolean checked;

  public final boolean shouldUseHomeAsUp(Activity paramActivity, String paramString)
  {
    if (!this.checked)
    {
      String str = "shouldUseHomeAsUp called from " + paramActivity;
      // A null or non-"none" string alone makes the result true.
      this.useHomeAsUp = (!"none".equals(paramString)) || (ActionBarHelper.getParentActivityName(paramActivity) != null);
      this.checked = true;
    }
    return this.useHomeAsUp;
  }
}
