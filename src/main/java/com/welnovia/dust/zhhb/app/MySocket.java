/*
 * Queues binary request packets and sends them one at a time over a single TCP connection from a
 * background thread, delivering each reply to the requester's Handler. The public request methods
 * build a packet with a 10-byte header and append a Socket_list_item to cmdSocketList. The thread
 * started in the constructor picks a queued login first, otherwise the head, and passes it to
 * SocketSendListItem. LinkId holds the session id from the login reply, and zero means no session.
 * Stored credentials let the thread and the reply handling queue a fresh login whenever the link
 * is lost.
 */
package com.welnovia.dust.zhhb.app;

import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MySocket {
	public MySocket() {
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						// Polls every 300 ms while the queue is empty instead of waiting on a
						// signal, so a newly queued request may wait up to that long before it is
						// sent.
						while(cmdSocketList.size()==0){
							sleep(300); //空闲时休眠，让出CPU给其他任务
						}
						Date date = new Date(System.currentTimeMillis());
						// After 180000 ms with no complete reply while a session is open, the
						// socket is closed and LinkId cleared. Queued items stay, the next send
						// opens a new socket, and the block below queues a login.
						if((date.getTime()-lastSockDate.getTime())>3*60*1000 && LinkId!=0){//3分钟没业务通讯，重建连接，队列保留
							mSocket.close();
							mSocket = null;
							LinkId = 0;
						}
						int i,v=0;
						// Queues a login only when credentials were stored by an earlier LongIn;
						// LongIn itself does nothing if a login is already queued.
						if (LinkId == 0 &&(loginName.length()!=0 && loginPas.length()!=0)) {
							LongIn(loginName,loginPas, null);  //下次开始尝试重新登录
						}
						//登录请求优先发送，否则发送队首
						for(i=0; i<cmdSocketList.size(); i++)
							if (cmdSocketList.get(i).getOkCode() == LOGINOK){
								v = 1;
								break;
							}
						// v is first a found flag and then reused as the index to send. For a
						// queue [A, login, B] the scan stops at i=1, so v=1 and the login goes out
						// before A.
						if(v==1)
							v = i;
						else
							v = 0;
						// Up to five attempts at queue index v. A failed send has already removed
						// its item, so each retry takes whatever item now sits at that index.
						for(i=0; i<5; i++){
							Socket_list_item socket_item = cmdSocketList.get(v);
							if(SocketSendListItem(socket_item)){
								// When the reply cleared LinkId and the item may repeat, it stays
								// queued so it is resent after the re-login; on the fifth attempt
								// it is removed anyway.
								if(LinkId==0 && i<5-1 && socket_item.isRepeat()){ //连接断开时保留该项，回到外层循环重新选择
									break;
								}
								cmdSocketList.remove(socket_item);
								break;
							}
						}
					} catch (Exception e) {
						// Any exception, such as an index past the end of the shrinking queue,
						// pauses 200 ms and restarts the outer loop.
						try {
							sleep(200);
						} catch (Exception e1) { }
					}
				}
			}
		}.start();
	}
	
	/**
	 * Closes the socket, drops every queued request without notifying its Handler, and clears the
	 * session. Stored credentials are kept, so the sender thread queues a login when the next
	 * request arrives.
	 */
	public void ResetSocket() {
		try {
			if (mSocket != null) {
				if(mSocket.isConnected())
					mSocket.close();
				mSocket = null;
			}
			cmdSocketList.clear();
			LinkId = 0; //链路有效标志
		} catch (Exception e) { }
	}
	
	/**
	 * Reads four bytes at offset as a big-endian signed int, e.g. 00 00 01 02 gives 258 and FF FF
	 * FF FF gives -1; offset+3 must lie within src.
	 */
	public static int bytesToInt2_MLB(byte[] src, int offset) {      
	    return (src[offset] & 0xFF) << 24 
	    		| (src[offset+1] & 0xFF) << 16  
	    		| (src[offset+2] & 0xFF) << 8  
	    		| (src[offset+3] & 0xFF); 
	}
	
	
	/**
	 * Sends one request and waits for its reply, returning true when a reply frame was read and
	 * false after a connection error. The reply is an 8-byte header of length and negated length,
	 * followed by that many payload bytes. A 4-byte payload is an error code; anything else is
	 * sent to the Handler under the item's ok code.
	 */
	public boolean SocketSendListItem(Socket_list_item socket_item) {
		int	recvSize = 0;
		int okCode;
		byte[] recvBuf=null;
		try {
			int n;
			if (mSocket == null){
				mSocket = new Socket();
			}
			// A closed socket cannot reconnect, so ResetSocket discards it. This also empties the
			// queue and clears LinkId, leaving this item to be sent without a session.
			if(mSocket.isClosed()){
				ResetSocket();
				if (mSocket == null){
					mSocket = new Socket();
				}
			}
			if(!mSocket.isConnected()){
				InetSocketAddress ISA = new InetSocketAddress(ServerIpaddr, ServerPort);
				mSocket.connect(ISA,5000);  //连接最多5秒
			}
			mSocket.setSoTimeout(5000);		
			// Once logged in, the command code in bytes 8–9 is re-encoded, so the link id and
			// check word match the session current at send time rather than at build time.
			if(LinkId != 0){
				byte[] buf = socket_item.getSendBuf();
				int v = buf[8]<<8 | buf[9];
				NetCmdFormat(buf,v);
			}
			
			OutputStream	oStream = mSocket.getOutputStream();
			InputStream		iStream = mSocket.getInputStream();
			DataInputStream dataInput = new DataInputStream(iStream);
			
			oStream.write(socket_item.getSendBuf(), 0, socket_item.getSendSize());
			oStream.flush();
			mSocket.setSoTimeout(60000);		
			byte[] echoBuf = new byte[8];
			int headLen=0,headChk=0;
			// A short read leaves headLen at 0, which the next check turns into a connection
			// error.
			if ((n = dataInput.read(echoBuf)) == 8){
				headLen = bytesToInt2_MLB(echoBuf, 0);
				headChk = bytesToInt2_MLB(echoBuf, 4);
			}
			// The second header word must be the negation of the length, e.g. length 12 pairs with
			// -12; a mismatch or a non-positive length is handled like a dropped connection.
			if(headLen <= 0 || (headLen+headChk) != 0){
				throw new java.io.EOFException(); //连接已断开，按连接错误处理
			}
			recvBuf = new byte[headLen];
			// Loops until exactly headLen bytes are read, since a single read may return fewer.
			do {
				n = dataInput.read(recvBuf, recvSize, headLen-recvSize);	
				recvSize +=n;
			} while(recvSize <  headLen);
			// Only a complete reply refreshes the idle timer checked by the sender thread.
			lastSockDate = new Date(System.currentTimeMillis());
			if(recvSize == 4){ //收到的是错误头
				int errorcode =	bytesToInt2_MLB(recvBuf,0);
				// For -1, a non-login request queues a re-login and returns true without notifying
				// its Handler, so the sender thread keeps the item for resending if it may repeat.
				if(errorcode==-1){  //会话超时或错误
					LinkId = 0;
					if(LOGINOK != socket_item.getOkCode()){
						LongIn(loginName,loginPas, null);//下次开始尝试重新登录
					}
					return true;
				}
				// A login error clears LinkId; for other requests only code 0 does, and it also
				// queues a re-login. In these cases the Handler gets the item's file code with an
				// empty string.
				if(LOGINOK == socket_item.getOkCode()){
					LinkId = 0;
				}else{
					if(errorcode == 0){
						LinkId = 0;
						if(loginName.length()!=0 && loginPas.length()!=0)
							LongIn(loginName, loginPas, null);  //下次开始尝试重新登录
					}
				}
				
				if(socket_item.getHandler() != null){
					Message msg = socket_item.getHandler().obtainMessage();
					msg.what = socket_item.getFileCode();
					msg.obj = "";
					socket_item.getHandler().sendMessage(msg);
				}
				return true;
			}
			okCode = socket_item.getOkCode();
			// A login reply is JSON whose id becomes LinkId and whose name and Position fill
			// UserName and UserPosition; a parse failure leaves LinkId as it was.
			if(LOGINOK == okCode){
				try{
					String obj = new String(recvBuf,0,recvSize);
					JSONObject jsonObjLogin = new JSONObject(obj);
					LinkId = jsonObjLogin.getInt("id");
					UserName = jsonObjLogin.getString("name");
					UserPosition = jsonObjLogin.getString("Position");
				}catch(Exception e){ }
			}
			
			try{
				// The whole payload is decoded with the platform default charset.
				if(socket_item.getHandler() != null){	
					String obj = new String(recvBuf,0,recvSize);
					Message msg = socket_item.getHandler().obtainMessage();
					msg.what = socket_item.getOkCode();
					msg.obj = obj;
					socket_item.getHandler().sendMessage(msg);
				}
			}catch(Exception e){}
			
		} catch (Exception e) {
			// Removes only this item and drops the socket. When a Handler is present, LinkId is
			// also cleared and the Handler receives the file code with a connection-error string.
			try{
				cmdSocketList.remove(socket_item); //只去掉失败的这一项，其他请求留在队列
				if (mSocket != null)
					mSocket.close();
				mSocket = null;
				Message	msg = socket_item.getHandler().obtainMessage();
				msg.what = socket_item.getFileCode();
				msg.obj = "连接错误";
				LinkId = 0;
				socket_item.getHandler().sendMessage(msg);
			}catch(Exception ee){}
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the header in place: bytes 0–3 are LinkId big-endian, 4–7 are LinkId×cmd_code as a
	 * check word that wraps on overflow, and 8–9 are the command code. For example, LinkId 5 with
	 * command 3 gives check 15 and bytes 8–9 = 00 03.
	 */
	void NetCmdFormat(byte [] buf,int cmd_code){			
			buf[0]= (byte)(LinkId>>24);
			buf[1]= (byte)(LinkId>>16);
			buf[2]= (byte)(LinkId>>8);
			buf[3]= (byte)(LinkId);
			int v = LinkId * cmd_code;
			buf[4]= (byte)(v>>24);
			buf[5]= (byte)(v>>16);
			buf[6]= (byte)(v>>8);
			buf[7]= (byte)(v);			
			buf[8]= (byte)(cmd_code>>8);
			buf[9]= (byte)(cmd_code);
	}
	
	/**
	 * Body length is two big-endian bytes at 10–11, followed by the string's bytes in the default
	 * charset, and the last 4 bytes stay zero. For example, "AB" gives 16 bytes, with 00 02 at
	 * 10–11 and the data at 12–13.
	 */
	byte[] NetCmdFormatString(int cmd_code, String str){
		   byte[] utf_8_buff = str.getBytes(); 
		   int j=utf_8_buff.length;
		   byte [] buf = new byte[10+j+4];
		   NetCmdFormat(buf,cmd_code);
		   buf[10]= (byte)(j>>8);
		   buf[11]= (byte)(j);
		   int i;
		   for(i=0;i<j;i++){
			  buf[12+i]= utf_8_buff[i];
		   }
		   return buf;
	}
	
	/**
	 * Builders only queue the request; the reply arrives later on the Handler under the ok
	 * constant, or under the invalid constant on error.
	 */
	public void GetRanKing(int unitId, Handler p_Handler) {
		byte[] buf = NetCmdFormatString(6,unitId+"");
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,GETRANKING_OK,GETRANKING_INVALID,PACKETSIZE);
		cmdSocketList.add(socket_item);
	}

	public void ReadDeviceRealtimeData(String szDeviceCode,
			Handler p_Handler) {
		byte[] buf = NetCmdFormatString(3,szDeviceCode);
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,READDEVICEREALTIME_OK,READDEVICEREALTIME_INVALID,PACKETSIZE);
		cmdSocketList.add(socket_item);
	}
	
	/**
	 * Commands without a body are a bare 10-byte header.
	 */
	public void LoadAllDeviceList(Handler p_Handler){
		byte[] buf = new byte[10];
		NetCmdFormat(buf, 4);
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,LOADALLDEVICE_OK,LOADALLDEVICE_INVALID,PACKETSIZE*64);
		cmdSocketList.add(socket_item);
	}

	public void LoadAllDeviceGrading(Handler p_Handler) {
		byte[] buf = new byte[10];
		NetCmdFormat(buf, 5);
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,LOADALLDEVICEGRADE_OK,LOADALLDEVICEGRADE_INVALID,PACKETSIZE*64);
		cmdSocketList.add(socket_item);
	}
	
	public void ReadUnWorkOrder(Handler p_Handler) {
		byte[] buf = new byte[10];
		NetCmdFormat(buf, 7);
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,READUNPRODEAL_OK,READUNPRODEAL_INVALID,PACKETSIZE*64);
		cmdSocketList.add(socket_item);
	}

	public void ReadUnReadMessage(Handler p_Handler) {
		byte[] buf = new byte[10];
		NetCmdFormat(buf, 9);
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,READUNREAD_OK,READUNREAD_INVALID,PACKETSIZE*64);
		cmdSocketList.add(socket_item);
	}
	
	public void ReadReadMessage(Handler p_Handler) {
		byte[] buf = new byte[10];
		NetCmdFormat(buf, 10);
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,READREAD_OK,READREAD_INVALID,PACKETSIZE*64);
		cmdSocketList.add(socket_item);
	}
		
	public void ReadOKWorkOrder(Handler p_Handler) {
		byte[] buf = new byte[10];
		NetCmdFormat(buf, 8);
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,READOKPRODEAL_OK,READOKPRODEAL_INVALID,PACKETSIZE*64);
		cmdSocketList.add(socket_item);
	}
	
	
	//====================================================================
	public static int getRealLength(String str){
		// Counts chars up to 0xFF as one unit and all others as two, e.g. "a中" gives 3.
		int len=0;
		char[] ch = str.toCharArray();  
		for(int j=0;j<ch.length;j++){
			if(ch[j]>=0x00 && ch[j]<=0x00ff) //汉字是>255的
				len+=1;
			else 
				len+=2;
		}
		return len;
	}
	
	/**
	 * Only command byte 9 of the header is set, and the link id and check word stay zero. Each
	 * length is kept to its low 8 bits. For example, name "ab" and password "xyz" give 17 bytes,
	 * with 2 and 3 at bytes 10–11.
	 */
	public byte[]  InitLogin(String szUserName, String szPass) {
		byte[] word_utf8 = szUserName.getBytes();
		byte[] pass_utf8 = szPass.getBytes();
		byte[] buf = new byte[10 + 2 + word_utf8.length + pass_utf8.length];
		buf[9] = 1;
		buf[10] = (byte) word_utf8.length;
		buf[11] = (byte) pass_utf8.length;

		int i;
		for (i = 0; i < word_utf8.length; i++) {
			buf[i + 12] = word_utf8[i];
		}

		for (i = 0; i < pass_utf8.length; i++) {
			buf[i + 12 + word_utf8.length] = pass_utf8[i];
		}
		return buf;
	}

	/**
	 * Stores the credentials and queues one non-repeating login. If a login is already queued, the
	 * call returns early and the new credentials are ignored.
	 */
	public  void LongIn(String szUserName, String szPass, Handler p_Handler) {
		int i;
		try{
			synchronized (cmdSocketList) { //查找与加入之间，发送线程不得改动队列
				for (i = 0; i < cmdSocketList.size(); i++) {
					if (cmdSocketList.get(i).getOkCode() == LOGINOK) {
						return; //已经登录了,正在登录，无需再尝试登录
					}
				}
				byte[] buf = InitLogin(szUserName, szPass);
				loginName=szUserName;
				loginPas=szPass;
				Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,LOGINOK,LOGINERROR,1024);
				socket_item.setIsrepeat(false);//登录不进行重复尝试
				cmdSocketList.add(socket_item);
			}
		}catch(Exception e){}
	}
	

	public void ReadDeviceHistData(String szDeviceCode, String szSensor,
			String szPeriod, String szEndTime, Handler p_Handler, int okCode,
			int errorCode) {
		try{
			// The four fields are joined with '$', and the caller supplies the ok and error codes.
			byte[] buf = NetCmdFormatString(14, szDeviceCode + "$" + szSensor + "$" + szPeriod + "$"	+ szEndTime);
			Socket_list_item socket_item = new Socket_list_item(p_Handler, buf,buf.length, okCode, errorCode, PACKETSIZE * 64);
			socket_item.setIsrepeat(false);//历史数据查询不进行重复尝试
			cmdSocketList.add(socket_item);
		}catch(Exception e){}
	}

	public void ChangePassword(String szOldPass, String szNewPass,
			Handler p_Handler, int okCode, int errorCode) {
		try{
			// Reuses the login layout with the old and new password in place of name and password.
			byte[] buf = InitLogin(szOldPass, szNewPass);
			buf[9] = 12;// 修改密码协议号
			Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,okCode,errorCode,1024);
			socket_item.setIsrepeat(false);
			cmdSocketList.add(socket_item);
		}catch(Exception e){}
	}

	public void CheckUpData(int thisVersion, Handler p_Handler) {
		byte[] buf = new byte[16];
		// Bytes 10–11 stay zero and the version goes big-endian into bytes 12–15.
		buf[9] = 2;// 检查版本协议号
		buf[12] = (byte)(thisVersion>>24);
		buf[13] = (byte)(thisVersion>>16);
		buf[14] = (byte)(thisVersion>>8);
		buf[15] = (byte)thisVersion;
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,CHECKVERSION_OK,CHECKVERSION_INVALID,1024*2);
		socket_item.setIsrepeat(false);
		cmdSocketList.add(socket_item);
	}


	public void ReadSiteInfoForSN(String szSN, Handler p_Handler, int okCode, int errorCode) {
		byte[] buf = NetCmdFormatString(11, szSN);
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,okCode,errorCode,PACKETSIZE*64);
		cmdSocketList.add(socket_item);
	}

	public void ReadVideoList(String szSN, Handler p_Handler, int okCode, int errorCode) {
		byte[] buf = NetCmdFormatString(13, szSN);
		Socket_list_item socket_item = new Socket_list_item(p_Handler,buf,buf.length,okCode,errorCode,PACKETSIZE*64);
		cmdSocketList.add(socket_item);
	}
	
	/**
	 * Codes sent as Message.what; apart from login, each invalid code is its ok code plus one.
	 */
	public static final int LOGINOK = 1112;
	public static final int LOGINERROR = 1111;
	
	public static final int READDEVICEREALTIME_OK = 12289;
	public static final int READDEVICEREALTIME_INVALID = 12290;
	
	public static final int	GETRANKING_OK = 24577;
	public static final int GETRANKING_INVALID = 24578;
	
	public static final int LOADALLDEVICE_OK = 16385;
	public static final int LOADALLDEVICE_INVALID = 16386;//加载所有设备列表信息
	
	public static final int LOADALLDEVICEGRADE_OK = 20481;
	public static final int LOADALLDEVICEGRADE_INVALID = 20482;
	
	public static final int READUNPRODEAL_OK = 28673;//读取未处理工单
	public static final int READUNPRODEAL_INVALID = 28674;
	
	public static final int READOKPRODEAL_OK = 32769;//读取已处理工单
	public static final int READOKPRODEAL_INVALID = 32770;
	
	public static final int READUNREAD_OK = 36865;
	public static final int READUNREAD_INVALID = 36866;
	
	public static final int READREAD_OK = 40961;
	public static final int READREAD_INVALID = 40962;
	
	public static final int CHECKVERSION_OK = 513;//版本更新反馈验证
	public static final int CHECKVERSION_INVALID = 514;//版本更新反馈验证
	
	private final int PACKETSIZE = 16384;

	private Socket mSocket = null;
	/**
	 * Session id from the login reply; 0 means no session.
	 */
	int   LinkId;
	private String  ServerIpaddr = "dust-monitor.example";
	private int		ServerPort = 2018;
	public String  UserName = "";
	public String  UserPosition = "";
	
	String  loginName = "";
	String  loginPas = "";
	
	/**
	 * Pending requests in send order. The synchronized list guards single calls, and LongIn locks
	 * it so its check-then-add cannot interleave with other queue changes.
	 */
	private List<Socket_list_item> cmdSocketList = Collections.synchronizedList(new ArrayList<Socket_list_item>());
	
	/**
	 * Time of the last complete reply, checked against the 3-minute idle limit.
	 */
	Date lastSockDate = new Date(System.currentTimeMillis());
}
