/*
 * Queues accounts and has one background thread connect them one at a time. A lazily created
 * single instance holds a queue of up to 50 accounts and one worker thread. onStartLogin adds the
 * account unless an equal one is already queued, then starts the worker if it is new or has
 * terminated. For each account the worker pauses 100 ms and sets its arm record to an empty
 * string. It then skips a gid of "noDevices", marks the account offline and saves it when its
 * command IP is shorter than two characters, and otherwise hands gid and IP to
 * PushMsgService.onConnectMqtt. The caller and the worker share the isRun flag.
 */
package com.base.mqttServer;

import android.os.SystemClock;

import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.utils.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class StartLogin {
    private static final Log LOG = Log.Companion.getLog();
    private static StartLogin startLogin;
    /**
     * Holds at most 50 accounts; put blocks the caller while the queue is full.
     */
    private BlockingQueue<Account> jidQueue = new ArrayBlockingQueue<Account>(50);
    private LoginThread loginThread = new LoginThread();
    /**
     * Cleared by shutDown and set again by StartLoginThread; the worker checks it before each
     * take.
     */
    private boolean isRun = true;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static StartLogin getInstance() {

        if (startLogin == null) {
            startLogin = new StartLogin();
        }
        return startLogin;
    }

    public void onStartLogin(Account accountCache) {
        StartLoginThread(accountCache);
    }

    public class LoginThread extends Thread {
        private Account account;

        public void shutDown() {
            isRun = false;
            LOG.e("------>>>>>>SHUTDOWN");
        }

        public void run() {
            super.run();
            while (isRun == true) {

                // take() waits for the next account, so the thread stays for later accounts (one
                // queued while a thread was ending on an empty queue was never connected). Only
                // an interrupt ends it; the next onStartLogin then sees TERMINATED.
                try {
                    account = jidQueue.take();
                } catch (InterruptedException e) {
                    // An interrupt leaves account null, which sends the loop to shutDown and ends
                    // the thread.
                    account = null;
                }
                if (account != null) {

                    SystemClock.sleep(100);
                    try {
                        String gid = account.getGid();
                        String ip = account.getCmdIP();
                        LOG.e("------>>>>>> gid" + gid + " host " + ip);
                        account.setArmRecord("");
                        if (gid.equals("noDevices")) {
                            // no device to connect

                        } else {
                            // An IP of "" or of one character counts as no host: the account is
                            // saved under its gid with online set to 0, and no connection is
                            // tried.
                            if (ip.length() < 2) {
                                account.setOnline(0);
                                SelnevikManager.getAccountManager().updateAccount(gid, account);

                            } else {
                                PushMsgService.onConnectMqtt(gid, ip);
                            }

                        }


                    } catch (Exception e) {
                        // Any exception for one account, such as a null gid failing at equals, is
                        // printed, and the loop goes on to the next account.
                        e.printStackTrace();
                    }

                } else {
                    shutDown();
                    break;
                }
            }

        }
    }

    /**
     * A Thread cannot be started twice, so a TERMINATED worker is replaced by a new one. A worker
     * in any other state is left alone, and its running loop takes the newly queued account.
     */
    private void StartLoginThread(Account accountCache) {
        isRun = true;
        putJidToQueue(accountCache);
        Thread.State state = loginThread.getState();
        if (state == Thread.State.NEW) {
            loginThread.start();
        } else if (state == Thread.State.TERMINATED) {
            loginThread = new LoginThread();
            loginThread.start();
        }
    }

    private void putJidToQueue(Account accountCache) {

        // contains compares with equals, so an account equal to one still waiting is dropped
        // rather than queued twice.
        if (!jidQueue.contains(accountCache)) {
            try {
                jidQueue.put(accountCache);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
