package com.dalvitix.dev2.edoaudiobible;

/**
 * Asked before a chosen activity is started; returning true consumes the choice.
 */
interface OnChooseActivityListener
{
	boolean onChooseActivity();
}
