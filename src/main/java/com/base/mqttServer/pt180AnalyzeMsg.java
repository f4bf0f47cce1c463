/*
 * Stores the PushMsgService given to its constructor and defines no other behavior.
 */
package com.base.mqttServer;

public class pt180AnalyzeMsg {
	private PushMsgService	ctx;

	public pt180AnalyzeMsg(PushMsgService _ctx){
		ctx = _ctx;
	}
	
}
