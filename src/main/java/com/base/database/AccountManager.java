/*
 * Keeps the in-memory device accounts in three collections that its mutators update together: an
 * ordered list and two maps keyed by gid, where the second, the tmp map, survives
 * clearAccountList. Cloud devices, shared device ids and feedback bitmaps sit in separate lists
 * with no link to the accounts. Every getter hands back the live collection itself, so changes a
 * caller makes show up in the manager. setAccountList and setAccountMap swap a single collection
 * and leave the rest untouched.
 */
package com.base.database;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.base.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AccountManager {
    private ArrayList<Account> mAccountList;
    private HashMap<String, Account> mAccountMap;
    private HashMap<String, Account> mAccountTmpMap;
    public ArrayList<Bitmap> mfeedBacktList;

    private ArrayList<String> mShareDeviceList;
    private List<SelnevikCloudDeviceListBean.DeviceListBean> DeviceList;
    private int k1andk1Size;
    private static final Log LOG = Log.Companion.getLog();

    public AccountManager() {
        mAccountList = new ArrayList<Account>();
        mAccountMap = new HashMap<String, Account>();
        mAccountTmpMap = new HashMap<String, Account>();
        mShareDeviceList = new ArrayList<String>();
        DeviceList = new ArrayList<SelnevikCloudDeviceListBean.DeviceListBean>();
        mfeedBacktList = new ArrayList<>();
        k1andk1Size = 0;
    }

    public synchronized ArrayList<Bitmap> getFeedBacktList() {
        return mfeedBacktList;
    }

    /**
     * 增加账号，增加到一个list和两个map，替换相同gid的旧账号
     */
    public synchronized void addAccount(Account account) {

        if (mAccountList != null) {
            // Drops every entry whose gid equals the new one; TextUtils.equals also treats two
            // null gids as equal.
            for (Iterator<Account> iterator = mAccountList.iterator(); iterator.hasNext(); ) {
                Account tmpAcc = iterator.next();
                String gid = tmpAcc.getGid();
                if (TextUtils.equals(account.getGid(), gid)) {
                    iterator.remove();
                }
            }
        }
        // The account is appended, so a replaced account moves to the end until sortAccountList
        // runs; gids A, B, C with B re-added become A, C, B.
        mAccountList.add(account);
        mAccountMap.put(account.getGid(), account);
        mAccountTmpMap.put(account.getGid(), account);
    }

    public synchronized void addCloudAccount(SelnevikCloudDeviceListBean.DeviceListBean unit) {

        if (DeviceList != null) {
            // Same replace-by-id rule as addAccount, keyed on getDeviceID, and the unit always
            // lands at the end of the cloud list.
            for (Iterator<SelnevikCloudDeviceListBean.DeviceListBean> iterator = DeviceList.iterator(); iterator.hasNext(); ) {
                SelnevikCloudDeviceListBean.DeviceListBean tmpAcc = iterator.next();
                String gid = tmpAcc.getDeviceID();
                if (TextUtils.equals(unit.getDeviceID(), gid)) {
                    iterator.remove();
                }
            }
        }
        DeviceList.add(unit);
    }

    public synchronized List<SelnevikCloudDeviceListBean.DeviceListBean> getCloudAccountList() {
        return DeviceList;
    }

    /**
     * sort the account list by position, ascending
     */
    public synchronized void sortAccountList() {
        if (mAccountList != null && mAccountList.size() > 0) {
            // Collections.sort is stable, so accounts with equal positions keep their current
            // relative order; positions 3, 1, 3 become 1, 3, 3 with the two 3s in their old order.
            Collections.sort(mAccountList, new Comparator<Account>() {
                public int compare(Account account1, Account account2) {
                    return Integer.compare(account1.getPosition(), account2.getPosition());
                }
            });
        }
    }

    /**
     * get the account list
     *
     * @return
     */
    public synchronized ArrayList<Account> getAccountList() {
        return mAccountList;
    }

    /**
     * get the map
     *
     * @return
     */
    public synchronized HashMap<String, Account> getAccountMap() {
        return mAccountMap;
    }

    public synchronized ArrayList<String> getShareDeviceList() {
        return mShareDeviceList;
    }

    public synchronized void setAccountMap(HashMap<String, Account> map) {
        // Swaps only the map reference; the list and the tmp map are not rebuilt to match.
        this.mAccountMap = map;
    }

    public synchronized void setAccountList(ArrayList<Account> list) {
        this.mAccountList = list;
    }

    public synchronized void setShareDeviceList(ArrayList<String> list) {
        this.mShareDeviceList = list;
    }

    /**
     * replace the account with the same gid in the list and store it in the maps
     *
     * @param account
     *            new device
     */
    public synchronized void updateAccount(String gid, Account account) {

        if (mAccountList != null) {
            int size = mAccountList.size();
            for (int i = 0; i < size; i++) {
                // Matches on the account's own gid, not on the gid argument, and replaces every
                // matching entry; if none matches, the list is unchanged while both maps below
                // still receive the account under gid.
                if (mAccountList.get(i).getGid().equals(account.getGid())) {
                    mAccountList.set(i, account);
                }
            }
        }
        mAccountMap.put(gid, account);
        mAccountTmpMap.put(gid, account);
    }

    public synchronized Account setAccount(String gid, Account a) {
        // Writes only mAccountMap and returns what was stored under gid before, or null; the list
        // and tmp map stay as they were.
        return mAccountMap.put(gid, a);
    }

    /**
     * clear the list, the map and the share list, keeping the tmp map
     */
    public synchronized void clearAccountList() {
        mAccountList.clear();
        mAccountMap.clear();
        mShareDeviceList.clear();
    }

    /**
     * clear all account data
     */
    public synchronized void clear() {
        mAccountList.clear();
        mAccountMap.clear();
        mAccountTmpMap.clear();
        mShareDeviceList.clear();
    }

    /**
     * Unlike the other accessors these two are not synchronized, and no other method here reads or
     * changes the value.
     */
    public int getK1andk1Size() {
        return k1andk1Size;
    }

    public void setK1andk1Size(int k1andk1Size) {
        this.k1andk1Size = k1andk1Size;
    }

    /**
     * get the account stored under the key
     *
     * @param contactId
     * @return
     */
    public synchronized Account getAccount(String contactId) {

        return mAccountMap.get(contactId);
    }

    /**
     * Reads the tmp map, which still holds accounts after clearAccountList has emptied the main
     * map.
     */
    public synchronized Account getTmpAccount(String contactId) {
        return mAccountTmpMap.get(contactId);
    }

    public synchronized void removeAccount(Account account) {

        if (mAccountList != null) {
            int size = mAccountList.size();
            // Only the first list entry with a matching gid is removed, and the method returns at
            // once, so the loop never indexes past the shortened list. If the gid is not in the
            // list, both maps are left alone even when they hold it.
            for (int i = 0; i < size; i++) {
                Account acc = mAccountList.get(i);
                if (acc.getGid().equals(account.getGid())) {
                    mAccountList.remove(acc);
                    mAccountMap.remove(acc.getGid());
                    mAccountTmpMap.remove(acc.getGid());
                    return;
                }
            }
        }
    }

    public synchronized void removeAccount(String gid) {

        if (mAccountList != null) {
            int size = mAccountList.size();
            for (int i = 0; i < size; i++) {
                Account acc = mAccountList.get(i);
                // Same steps as the overload above, comparing against the given gid string.
                if (acc.getGid().equals(gid)) {
                    mAccountList.remove(acc);
                    mAccountMap.remove(acc.getGid());
                    mAccountTmpMap.remove(acc.getGid());
                    return;
                }

            }
        }
    }

}
