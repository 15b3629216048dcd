/*
 * Callbacks for the full room bookmark list and for single bookmark changes, registered through
 * setMucRosterListener.
 */
package com.syrotra.yiim.sdk.core.listener;

import com.syrotra.yiim.sdk.util.YiParamsExt;

import java.util.List;

public interface YiMucRosterListener {
	void handleMucRoster(List<YiParamsExt> rosterList);
	void handleMucRosterUpdated(YiParamsExt item);
	void handleMucRosterRemoved(YiParamsExt item);
}
