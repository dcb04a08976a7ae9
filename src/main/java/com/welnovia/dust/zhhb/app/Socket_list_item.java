/*
 * Holds one queued request: its packet and send length, the Handler to notify, the Message.what
 * codes for a reply and for failure, a receive size, and whether it may be resent after the
 * session drops.
 */
package com.welnovia.dust.zhhb.app;

import android.os.Handler;

public class Socket_list_item{
	/**
	 * Defaults to true; the login, history, password and version requests clear it, so they are
	 * dropped instead of being resent.
	 */
	private boolean	IsRepeat = true;//是否重复通讯
		
	private Handler Handler;
	private byte[]	SendBuf;
	private int		SendSize;
	private	int		OkCode;
	private	int		FileCode;
	private	int		RecvSize;
	
	public Socket_list_item(Handler msg_Handler,byte[] sendBuf, int sendSize,int p_okCode,int p_fileCode,int p_recvSize){
		Handler = msg_Handler;
		SendBuf = sendBuf;
		SendSize = sendSize;
		OkCode = p_okCode;
		FileCode = p_fileCode;
		RecvSize = p_recvSize;
	}
	
	public boolean isRepeat() {
		return IsRepeat;
	}
	public void setIsrepeat(boolean flag) {
		IsRepeat = flag;
	}
	
	public Handler getHandler(){
		return Handler;
	}
	public int getFileCode(){
		return FileCode;
	}
	public int getOkCode(){
		return OkCode;
	}
	public int getRecvSize(){
		return RecvSize;
	}
	public int getSendSize(){
		return SendSize;
	}
	public byte[]  getSendBuf(){
		return SendBuf;
	}
}
