/*
 * Sends one text message to a LAN device over TCP and posts the reply on the event bus. Each
 * onLanSocket call starts a new LanSocketThread. That thread connects, writes a framed message and
 * polls until at least five bytes arrive. It then reads a header of type, command, result and a
 * two-byte big-endian length, and posts the UTF-8 payload as an OnLANMsg tagged with the gid. I/O
 * errors are printed, and the socket is closed in a finally block.
 */
package com.selnevik.pt180.utils;

import android.os.SystemClock;

import com.base.event.OnLANMsg;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LanSocket {
    private static final Log LOG = Log.getLog();
	/**
	 * Holds only the most recently started thread; earlier threads keep running on their own.
	 */
	private LanSocketThread sendThread;
	private BlockingQueue<String> msgQueue = new ArrayBlockingQueue<String>(50);
	public void onLanSocket(String ip, String gid, String msg) {
		sendThread = new LanSocketThread(ip, gid, msg);
		sendThread.start();

	}

	public class LanSocketThread extends Thread {

		private String sendMsg, mip, mgid;
		private InputStream is;
		private OutputStream os;
		private int available;

		public LanSocketThread(String ip, String gid, String msg) {
			this.sendMsg = msg;
			this.mip = ip;
			this.mgid = gid;

		}

		@Override
		public void run() {
			super.run();
			try {
				{

					Socket socket = new Socket();
					try {
						// Devices are reached on TCP port 20003 (the system properties
						// selnevik.lan.<ip> and selnevik.lan.<ip>.port point them elsewhere).
						socket.connect(new InetSocketAddress(System.getProperty("selnevik.lan." + mip, mip),
								Integer.getInteger("selnevik.lan." + mip + ".port", 20003)));
						os = socket.getOutputStream();
						is = socket.getInputStream();
						byte[] byteMsg = sendMsg.getBytes("utf-8");
						short size = (short) byteMsg.length;
						// Header: three fixed bytes followed by the big-endian message length
						byte[] byte1 = { 0x01, 0x03, 0x02 };
						byte[] byte2 = MyUtil.toHH(size);
						byte[] byte3 = new byte[byte1.length + byte2.length];
						System.arraycopy(byte1, 0, byte3, 0, byte1.length);
						System.arraycopy(byte2, 0, byte3, byte1.length,
								byte2.length);
						// The frame is the header followed by the payload; for a 4-byte message,
						// byte4 is 3 + byte2.length + 4 bytes long.
						byte[] byte4 = new byte[byte3.length + byteMsg.length];
						System.arraycopy(byte3, 0, byte4, 0, byte3.length);
						System.arraycopy(byteMsg, 0, byte4, byte3.length,
								byteMsg.length);

						os.write(byte4);
						os.flush();
						// Wait up to about 5 seconds for a reply
						for (int i = 0; i < 500; i++) {
							// available() counts the bytes readable without blocking. The loop
							// stops at five, which is the header size, or after 500 polls of 10 ms
							// each.
							available = is.available();
							if (available >= 5)
								break;
							SystemClock.sleep(10);
						}
						// If fewer than five bytes are available here, no complete reply came in
						// time and nothing is posted.
						if (available >= 5) {
							byte[] data = new byte[available];
							// A single read of the bytes counted so far; bytes arriving afterwards
							// are not read.
							is.read(data);

							byte msgType = data[0];
							byte cmd = data[1];
							byte result = data[2];
							byte[] dataLength = {data[3],data[4]};
							// Length is built from bytes 3 and 4 as big-endian, so 0x01, 0x2C
							// gives 300.
							int size1 = ((data[3] & 0xff) << 8)
									| (data[4] & 0xff);
							byte[] data1 = new byte[size1];
							System.arraycopy(data, 5, data1, 0,
									size1 > available - 5 ? available - 5 : size1);
							String result2 = new String(data1, "utf-8");

							EventBusFactory
									.getInstance()
									.post(new OnLANMsg(mgid, result2));


						}
						is.close();
						os.close();
					} catch (SocketTimeoutException aa) {
					} finally {
						socket.close();
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

    /**
     * Logs each byte as two upper-case hex digits on its own log line, so 0x0A becomes 0A.
     */
    public static void printHexString(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
            Log.e("", hex.toUpperCase() + "");
		}

	}
}
