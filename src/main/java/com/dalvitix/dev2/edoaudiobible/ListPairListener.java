/*
 * Callback interface that delivers two lists in a single call.
 */
package com.dalvitix.dev2.edoaudiobible;

import java.util.List;

public interface ListPairListener 
{
	public void onListsUpdated(List list1, List list2);
}
