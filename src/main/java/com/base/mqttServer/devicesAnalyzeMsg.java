/*
 * Turns a JSON device-list message into the accounts held by the AccountManager, replacing the
 * previous set. Each "list" entry fills a new Account from the fields it recognizes. The device ID
 * then decides the model, model index and default nickname. Client id, model and online state
 * carry over from a known account before the account is added and its login is started. An
 * optional "share" array yields the shared device IDs, and the method then stores the K1/K2 count,
 * sorts the list and posts a DeviceListEvent after 1000 ms.
 */
package com.base.mqttServer;

import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.DeviceListEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.base.utils.Log;
import com.module.base.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class devicesAnalyzeMsg {
	private PushMsgService	ctx;
	private AccountManager	acMger;
	/**
	 * IDs of entries classed as PT180H, "gw", DB20 or DB30; cleared at each parse, so it holds
	 * only the latest message's devices.
	 */
	private ArrayList<String>pt180HList = new ArrayList<String>();
	
	public devicesAnalyzeMsg(PushMsgService _ctx, AccountManager acManager){
		ctx = _ctx;
		this.acMger = acManager;
	}
	private final static Log LOG = Log.Companion.getLog();
	/**
	 * Requires msg to be a JSON object with a "list" array; otherwise getJSONArray throws and
	 * nothing after it runs, and the JSONException is only printed.
	 */
	protected void AnalyzeMsg(String msg){
		try {

			LOG.e("---response----"+msg);

			JSONObject jsonObj = new JSONObject(msg);
			JSONArray jsonArray = jsonObj.getJSONArray("list");
			int length = jsonArray.length();
			int k1andk2_size = 0;
			// Both lists are cleared before any entry is read, so each message replaces the
			// previous device set instead of merging into it.
			acMger.clearAccountList();
			pt180HList.clear();
			for (int i = 0; i < length; i++) {
				// Each element is read as a string and parsed again into its own object.
				String temp = jsonArray.getString(i);
				JSONObject jsonObject;
				jsonObject = new JSONObject(temp);
				Iterator<String> it = jsonObject.keys();
				Account tmpAc = new Account();
				while (it.hasNext()) {
					String keyName = "", keyValue = "";
					keyName = it.next().toString();
					// getString turns non-string values into text; keys not matched below are
					// ignored.
					keyValue = jsonObject.getString(keyName);
					if (keyName == null)
						keyName = "";
					if (keyValue == null)
						keyValue = "";
					if (keyName.equals("deviceID")) {
						tmpAc.setGid(keyValue);

					} else if (keyName.equals("deviceAlias")) {
						tmpAc.setNickName(keyValue);

					} else if (keyName.equals("auth")) {
						
						// Three independent checks; if none matches, auth keeps the Account's
						// default value.
						if(keyValue.equals(SystemUy.AM_AUTH_ADMIN))
							tmpAc.setAuth(0);
						
						if(keyValue.equals(SystemUy.AM_AUTH_ADVANCE))
							tmpAc.setAuth(1);
						
						if(keyValue.equals(SystemUy.AM_AUTH_GENERAL))
							tmpAc.setAuth(2);
						
						
					} else if (keyName.equals("enu_modelid")) {
						tmpAc.setModel(keyValue);

					} else if (keyName.equals("productID")) {
						tmpAc.setProductID(keyValue);
					} else if (keyName.equals("deviceOrder")) {
						// Empty order means position 0; non-numeric text throws
						// NumberFormatException, which leaves this method because only
						// JSONException is caught.
						if (keyValue == null || keyValue.equals(""))
							tmpAc.setPosition(0);
						else
							tmpAc.setPosition(Integer.valueOf(keyValue));
					} else if (keyName.equals("cmdDomain")) {
						tmpAc.setCmdDomain(keyValue);
					} else if (keyName.equals("cmdIP")) {
						tmpAc.setCmdIP(keyValue);
					} else if (keyName.equals("period")) {
						tmpAc.setmPeriod(keyValue);
					} else if (keyName.equals("time")) {
						tmpAc.setmTime(keyValue);
					} else if (keyName.equals("day")) {
						tmpAc.setmDay(keyValue);
					}
				}
				String G_id = tmpAc.getGid();
				
				// IDs that are absent or shorter than five characters produce no account.
				if (G_id != null && G_id.length() >= 5){
					
					// Families are tested in this order and the first match wins, so an ID
					// containing "gw" is taken as a gateway before the DB20 and DB30 checks.
					if(SystemUy.isPT180HDevice(G_id)){
						
						NativeAgent.getInstance().AddLocalDevice(G_id);
						tmpAc.setModel("PT180H");
						tmpAc.setModelIndex("b");
						pt180HList.add(G_id);
						if(tmpAc.getNickName() == null || tmpAc.getNickName().length() == 0)
							tmpAc.setNickName(ctx.getResources().getString(R.string.pt180_name));
					}
					else if(SystemUy.isK1Device(G_id)){
						
						k1andk2_size++;
						tmpAc.setModel("001");
						tmpAc.setModelIndex("a");
						if(tmpAc.getNickName() == null || tmpAc.getNickName().length() == 0)
							tmpAc.setNickName(ctx.getResources().getString(R.string.k1_name));
					}
					else if(SystemUy.isK2Device(G_id)){
						k1andk2_size++;
						tmpAc.setModel("001");
						tmpAc.setModelIndex("a");
						if(tmpAc.getNickName() == null || tmpAc.getNickName().length() == 0)
							tmpAc.setNickName(ctx.getResources().getString(R.string.k2_name));
					}
					else if(G_id.contains("gw")){
						pt180HList.add(G_id);
						tmpAc.setModelIndex("b");
						if(tmpAc.getNickName() == null || tmpAc.getNickName().length() == 0)
							tmpAc.setNickName(ctx.getResources().getString(R.string.pt180_name));
						
					}
					else if(SystemUy.isDB20Device(G_id)){
						
						NativeAgent.getInstance().AddLocalDevice(G_id);
						tmpAc.setModel("DB20");
						tmpAc.setModelIndex("c");
						pt180HList.add(G_id);
						if(tmpAc.getNickName() == null || tmpAc.getNickName().length() == 0)
							tmpAc.setNickName(ctx.getResources().getString(R.string.db20_name));
					}
					else if(SystemUy.isDB30Device(G_id)){
						NativeAgent.getInstance().AddLocalDevice(G_id);
						
						tmpAc.setModel("DB30");
						tmpAc.setModelIndex("d");
						pt180HList.add(G_id);
						if(tmpAc.getNickName() == null || tmpAc.getNickName().length() == 0)
							tmpAc.setNickName(ctx.getResources().getString(R.string.db30_add_device));
					}
					else
						continue;
				
					
					// Reuse client id, model and online state of an already known account
					Account ac = acMger.getTmpAccount(G_id);
					String clientId= null;
					if(ac != null){
						clientId = ac.getClientId();
						int online = ac.getOnline();
						// A known account's model overrides the model set above.
						tmpAc.setModel(ac.getModel());
						tmpAc.setOnline(online);
					}
					else{
						// Devices with no known account start with online state 3.
						tmpAc.setOnline(3);
					}
					
					if(clientId == null){
						// New ids are "android_" plus an integer from 0 to 999999, e.g.
						// Math.random() of 0.1234567 gives "android_123456".
						clientId = "android_"+(int)(Math.random()*1000000);
					}
					tmpAc.setClientId(clientId);
					
					acMger.addAccount(tmpAc);
					LOG.e("------>>>>>> " + clientId);
					StartLogin.getInstance().onStartLogin(tmpAc);
					
				}
			}
			ArrayList<String>list;
			 if(jsonObj.has("share")){
	               jsonArray = jsonObj.getJSONArray("share");
	               length = jsonArray.length();
	               list = new ArrayList<String>();
	               for(int i = 0; i < length; i++){
	                   String temp = jsonArray.getString(i);
	                   JSONObject jsonObject;
	                   jsonObject = new JSONObject(temp);
	                   Iterator<String> it = jsonObject.keys();
	                   String deviceID = "", shared = "";
	                   while(it.hasNext()){
	                       String keyName = "", keyValue = "";
	                       keyName = it.next().toString();
	                       keyValue = jsonObject.getString(keyName);
	                       if(keyName == null){
	                           keyName ="";
	                       }
	                       if(keyValue == null){
	                           keyValue = "";
	                       }
	                       if(keyName.equals("deviceID")){
	                           deviceID = keyValue;
	                       }else if(keyName.equals("shared")){
	                           shared = keyValue;
	                       }
	                   }
	                   // Share entries need an ID longer than five characters, stricter than the
	                   // check above, and one of five families; "gw" IDs are not among them.
	                   if(deviceID != null && deviceID.length() > 5 &&
	                           (SystemUy.isPT180HDevice(deviceID) ||
	                                   SystemUy.isK1Device(deviceID) ||
	                                   SystemUy.isK2Device(deviceID) ||
	                                   SystemUy.isDB30Device(deviceID) ||
	                                   SystemUy.isDB20Device(deviceID)
	                                   )
	                                   ){
	                       // shared must be numeric and above zero, so "2" is accepted while "0"
	                       // or "" is not.
	                       if(shared != null && shared .length() > 0 && SystemUy.isNumeric(shared) && Integer.valueOf(shared) > 0)
	                           list.add(deviceID);
	                   }
	               }

	               // An empty result leaves the previously stored share list unchanged.
	               if(list.size() > 0)
	                   acMger.setShareDeviceList(list);
	           }			
			// Passes the combined count of K1 and K2 entries found in this message.
			acMger.setK1andk1Size(k1andk2_size);
			acMger.sortAccountList();
			LOG.e("---response---- 88888888888888");
			
			EventBusFactory.getInstance().postDelayed(new DeviceListEvent(), 1000);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		
	}

}
