/*
 * Keeps one TCP connection to a LAN device, sends UTF-8 text as framed packets, and posts the text
 * of each received frame as an OnLANMsg event tagged with the Gid. Each frame has a 5-byte header:
 * three fixed bytes, then a 16-bit length, then the payload. InitSocketThread connects and starts
 * a ReadThread, which fills the LoopBuffer ring buffer and drains the complete frames from it. A
 * heartbeat on the main thread runs every 60 seconds and reconnects when nothing has been sent for
 * that long, and sendLANMsg also reconnects and retries once when a send fails. The reader loop,
 * the heartbeat and socketStop all share the isStartSocket flag.
 */
package com.selnevik.pt180.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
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
import java.net.SocketException;

public class PT180Socket {

    private static final Log LOG = Log.getLog();
    /**
     * A new reader is created on each connect; the heartbeat and sendLANMsg release the current
     * one before starting a new InitSocketThread.
     */
    private ReadThread mReadThread;
    byte[] DateBuff;
    private Socket mSocket;
    private Handler mHandler;
    private LoopBuffer mLoopBuffer;
    /**
     * Time of the last successful send, in epoch milliseconds. It stays 0 until a send succeeds,
     * so the first heartbeat check always treats the link as idle if nothing has been sent.
     */
    private long sendTime = 0;
    private int PORT = 20003;
    private static final long HEART_BEAT_RATE = 60 * 1000;//每隔60秒進行一次對長连接的心跳检测
    private String IP = "";
    private boolean isStartSocket = false;

    /**
     * Runs on the main looper. If the last successful send is at least HEART_BEAT_RATE old, it
     * drops the reader and the socket, reconnects on a new thread, and then reschedules itself.
     */
    private Runnable heartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            if (isStartSocket) {
                if ((System.currentTimeMillis() - sendTime) >= HEART_BEAT_RATE) {
                    mHandler.removeCallbacks(heartBeatRunnable);
                    mReadThread.release();
                    releaseLastSocket(mSocket);
                    new InitSocketThread().start();
                }
                mHandler.postDelayed(this, HEART_BEAT_RATE);
            }
        }
    };
    private String Gid;

    /**
     * The Handler is bound to the main looper, so the heartbeat runs on the UI thread. Both
     * buffers hold 10240 bytes, and no connection is attempted when the IP is null or empty.
     */
    public PT180Socket(String mIP, String mGid, Context mContext) {
        mHandler = new Handler(mContext.getMainLooper());
        isStartSocket = true;
        IP = mIP;
        Gid = mGid;
        DateBuff = new byte[1024 * 10];
        mLoopBuffer = new LoopBuffer(1024 * 10);
        if (IP != null && IP.length() > 0) {
            new InitSocketThread().start();
        }
    }


    /**
     * Sends on a new thread, so the caller never blocks during sendMsg's wait of up to 10 seconds.
     * On any negative result it tears down the connection, starts a reconnect and calls sendMsg
     * once more, without checking that second result.
     */
    public void sendLANMsg(final String sendMsg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sendMsg(sendMsg) < 0) {
                    mHandler.removeCallbacks(heartBeatRunnable);
                    if (mReadThread != null) {
                        mReadThread.release();
                    }
                    releaseLastSocket(mSocket);
                    new InitSocketThread().start();
                    sendMsg(sendMsg);
                }
            }
        }).start();
    }

    public int sendMsg(String msg) {
        int test = 0;
        // Waits up to 20 × 500 ms = 10 s for a socket to exist, for example while a reconnect is
        // under way.
        while (test < 20 && mSocket == null) {
            SystemClock.sleep(500);
            test++;
        }
        // The local copy keeps a concurrent release, which nulls mSocket, from changing the socket
        // used below.
        Socket socket = mSocket;
        // Result codes: 0 means sent, -1 no socket after waiting, -2 socket closed or output shut
        // down, -3 write failed.
        if (socket == null) {
            return -1;
        }
        try {
            if (!socket.isClosed() && !socket.isOutputShutdown()) {
                LOG.e("sendMsg ---》");
                OutputStream os = socket.getOutputStream();
                byte[] msgbytes = msg.getBytes("utf-8");
                // the header carries the payload length in bytes
                short len = (short) msgbytes.length;
                // The frame is these three marker bytes, then the length bytes from MyUtil.toHH,
                // then the payload. The (short) cast above keeps only the low 16 bits of the byte
                // count.
                byte[] headMsg = {0x1, 0x3, 0x2};
                byte[] bMsgLen = MyUtil.toHH(len);
                byte[] bMsgHead = new byte[(headMsg.length + bMsgLen.length)];
                System.arraycopy(headMsg, 0, bMsgHead, 0, headMsg.length);
                System.arraycopy(bMsgLen, 0, bMsgHead, headMsg.length, bMsgLen.length);
                byte[] sendbuff = new byte[bMsgHead.length + msgbytes.length];
                System.arraycopy(bMsgHead, 0, sendbuff, 0, bMsgHead.length);
                System.arraycopy(msgbytes, 0, sendbuff, bMsgHead.length, msgbytes.length);
                os.write(sendbuff);
                os.flush();
                // Only a successful write refreshes sendTime, which is what the heartbeat measures
                // idleness against.
                sendTime = System.currentTimeMillis();
                return 0;
            } else {
                return -2;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -3;
        }
    }

    private void initSocket() throws SocketException {
        // mSocket is set before connecting, so it is non-null during the connect attempt. A failed
        // connect is only logged, and setup continues.
        mSocket = new Socket();
        try {
            // The device's fixed AP address and port can be pointed elsewhere with the system
            // properties selnevik.lan.<ip> and selnevik.lan.<ip>.port; the defaults are unchanged.
            mSocket.connect(new InetSocketAddress(System.getProperty("selnevik.lan." + IP, IP),
                    Integer.getInteger("selnevik.lan." + IP + ".port", PORT)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mSocket == null) {
            return;
        }
        mSocket.setKeepAlive(true);
        // setSoTimeout is in milliseconds, so a blocking read waits at most 60 ms. ReadThread
        // reads only what available() reports.
        mSocket.setSoTimeout(60);
        isStartSocket = true; // release() cleared it: the new reader and the heartbeat run again
        mReadThread = new ReadThread(mSocket);
        mReadThread.start();

        // The first heartbeat check comes one HEART_BEAT_RATE after connecting.
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
    }

    /**
     * Closes s if it is still open and then sets mSocket to null, whichever socket s is, so
     * sendMsg waits for the next connection. A close failure leaves mSocket as it is.
     */
    private void releaseLastSocket(Socket s) {
        if (s != null) {
            try {
                if (!s.isClosed()) {
                    s.close();
                }
                this.mSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears isStartSocket first so that the reader loop and any pending heartbeat stop. It then
     * cancels the heartbeat, stops the reader, empties the ring buffer and closes the socket.
     */
    public void socketStop() {
        isStartSocket = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(heartBeatRunnable);
        }

        if (mReadThread != null) {
            mReadThread.release();
        }
        if (mLoopBuffer != null) {
            mLoopBuffer.clear();
        }
        releaseLastSocket(mSocket);
    }

    public class ReadThread extends Thread {
        private InputStream inputStream;
        private Socket socket;
        int available;
        private boolean isStart = true;

        public ReadThread(Socket socket) {
            this.socket = socket;
        }

        /**
         * Besides stopping this reader, it clears the shared isStartSocket flag, which initSocket
         * sets again on the next connect.
         */
        public void release() {
            isStart = false;
            isStartSocket = false;
            releaseLastSocket(socket);
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            super.run();
            try {
                // Polls with available() and sleeps 200 ms when nothing is waiting. The loop ends
                // when either flag is cleared, when the socket is closed or null, or when an
                // IOException occurs.
                while (isStart && isStartSocket) {
                    if (socket != null && !socket.isClosed()) {
                        inputStream = socket.getInputStream();
                        available = inputStream.available();
                        LOG.e("getInputStream ---》");
                        if (available > 0) {
                            // Example: with 9000 bytes buffered and 3000 available, only 10240 -
                            // 9000 = 1240 bytes are read.
                            byte[] recBuff = new byte[Math.min(available,
                                    mLoopBuffer.buf_size - mLoopBuffer.available_bytes)];
                            inputStream.read(recBuff);
                            // The chunk is capped at the ring buffer's free space; the rest stays
                            // in the stream for the next pass.
                            mLoopBuffer.write_data(recBuff);
                            // Drains every complete frame now buffered. A partial frame makes
                            // read_data return null and is left to wait for more bytes.
                            while (isStart) {
                                byte[] buffer = mLoopBuffer.read_data();
                                if (buffer != null) {
                                    // Strips the 5-byte header and decodes the payload as UTF-8.
                                    int length = buffer.length - 5;
                                    byte[] dat = new byte[length];
                                    System.arraycopy(buffer, 5, dat, 0, dat.length);
                                    String content = new String(dat, "utf-8");
                                    EventBusFactory.getInstance().post(new OnLANMsg(Gid, content));
                                } else {
                                    break;
                                }
                            }
                        } else {
                            SystemClock.sleep(200);
                        }
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fixed-size ring buffer. r_pos and w_pos wrap around buf_size, and available_bytes counts the
     * unread bytes. Reads and writes both lock LoopBuffer.class, a single lock shared by every
     * instance.
     */
    class LoopBuffer {
        private byte[] buf;
        private int r_pos;
        private int w_pos;
        private int buf_size;
        public int available_bytes;

        public LoopBuffer(int buf_size) {
            this.buf = new byte[buf_size];
            this.buf_size = buf_size;
            this.r_pos = 0;
            this.w_pos = 0;
            this.available_bytes = 0;
        }

        public void clear() {
            this.r_pos = 0;
            this.w_pos = 0;
            this.available_bytes = 0;
        }

        public byte[] read_data() {
            int data_size = 0;
            if (available_bytes > 4) {//檢查緩存中的剩餘數據夠不夠滿足至少一個命令的大小
                // The length is big-endian in header bytes 3 and 4, indexed modulo buf_size so
                // that a header split across the end still parses; for example, 0x01 0x2C gives
                // 300.
                data_size = ((buf[(r_pos + 3) % buf_size] & 0xFF) << 8);
                data_size = data_size | (buf[(r_pos + 4) % buf_size] & 0xFF);
            }

            // A length that can never fit, 10236 or more with a 10240-byte buffer, discards
            // everything buffered instead of waiting forever.
            if(5 + data_size > buf_size){
                clear();
                return null;
            }

            // With four or fewer bytes buffered, data_size stays 0 and this check returns null.
            if (available_bytes < 5 + data_size) {//如果剩餘的數據，構不成一個完整的命令，就返回null
                return null;
            }
            /*
             * 最壞的情況是，剩余數據長度大於命令的總長度(這個總長度，就是(data_size+5))
             * 如果緩存讀指針的位置爲r_pos,那麽可以讀的長度爲(buf_size-r_pos)；
             * 也就是說，在不移動讀指針的情況下，我們最多可以讀的長度是(buf_size-r_pos)。
             * 那麽就需要拆分兩段拷貝內存，先從r_pos到buf_size之間拷貝(buf_size-r_pos),再從buf的零點位置
             * 拷貝total_length-(buf_size-r_pos)個字節；拷貝完後，把讀指針指向新的位置(total_length-(buf_size-r_pos))；
             * */
            byte[] buffer;
            int total_length = 5 + data_size;
            buffer = new byte[total_length];

            synchronized (LoopBuffer.class) {
                if (r_pos + total_length <= buf_size) {//需要讀取的數據，在緩存指針後面
                    System.arraycopy(buf, r_pos, buffer, 0, total_length);
                    r_pos += total_length;
                } else {//需要讀取的數據，需要拆兩次讀
                    // Wrap example: with r_pos 10238 and total_length 7, 2 bytes come from the end
                    // and 5 from index 0, and r_pos becomes 5.
                    int len = buf_size - r_pos;
                    System.arraycopy(buf, r_pos, buffer, 0, len);
                    System.arraycopy(buf, 0, buffer, len, total_length - len);
                    r_pos = total_length - len;
                }
                // A read that ends exactly at the end of the array leaves r_pos equal to buf_size,
                // so it is wrapped back to 0.
                if (r_pos == buf_size) {
                    r_pos = 0;
                }
            }

            available_bytes -= total_length;

            return buffer;
        }

        /*
         * 最壞的情況是，剩余數據長度 + 欲寫入的長度大於緩存大小
         * */
        public void write_data(byte[] buffer) {
            synchronized (LoopBuffer.class) {
                // An over-long write is dropped whole rather than partly stored; ReadThread sizes
                // its chunks to the free space to stay within this limit.
                if ((available_bytes + buffer.length) > buf_size) {//緩存溢出了
                    return;
                }
                if (w_pos + buffer.length <= buf_size) {//把數據寫在寫指針後面
                    System.arraycopy(buffer, 0, buf, w_pos, buffer.length);
                    w_pos += buffer.length;
                } else {//拆兩次寫
                    // The first branch can leave w_pos equal to buf_size. The next write then
                    // takes this branch with len 0 and copies everything from index 0.
                    int len = buf_size - w_pos;
                    System.arraycopy(buffer, 0, buf, w_pos, len);
                    System.arraycopy(buffer, len, buf, 0, buffer.length - len);
                    w_pos = buffer.length - len;
                }
                available_bytes += buffer.length;//計算剩余數據的長度
            }
        }
    }

    /**
     * Connects off the caller's thread, since Socket.connect blocks. A SocketException from
     * setting the socket options is only logged.
     */
    class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                initSocket();//初始化Socket
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }
}
