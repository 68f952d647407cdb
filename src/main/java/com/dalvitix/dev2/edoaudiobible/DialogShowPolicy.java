/*
 * Enumerates five policy values; their meaning depends on the code that reads them.
 */
package com.dalvitix.dev2.edoaudiobible;

public enum DialogShowPolicy
{

    RUN_BEFORE_SHOWING, RUN_AFTER_SHOWING, RUN_ON_CLOSED, RUN_ON_CLOSED_OR_FAILED, HANDLED_BY_SUBCLASS;

}
