/*
 * Parses JSON messages pushed over MQTT for the currently selected gateway and turns them into
 * shared app state and event-bus notifications. AnalyzeMsg filters by gateway id and routes by
 * substring to one of four parsers, or forwards the raw text as a ResponseMessageEvent. Every
 * parser first unwraps the same envelope: an outer object whose "message" object holds a
 * "response" string that is itself JSON. Device lists are merged into the group map, group list
 * and notice list kept in SystemUy and into the sensor manager, while record and association
 * results go out as events, posted after the state is stored. The two static flags let screens
 * take raw device-list and delete messages instead.
 */
package com.base.mqttServer;

import android.content.Context;

import com.base.data.CM;
import com.base.database.K1Assoc;
import com.base.database.K1DeviceListCache;
import com.base.database.K1ManagerSensor;
import com.base.database.K1Sensor;
import com.base.database.SelnevikManager;
import com.base.event.K1AccessDeviceEvent;
import com.base.event.K1AssocDeviceEvent;
import com.base.event.K1AssocEvent;
import com.base.event.K1HsensorEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.k1LastNRecordsEvent;
import com.base.event.k1RecordsEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.Log;
import com.module.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制器解析主类
 */
public class k1AnalyzeMsg {
	//mqtt 推送数据 解析
	private List<K1DeviceListCache> mAllDevice = new ArrayList<K1DeviceListCache>();
	/**
	 * Used only to log replacements in addDeviceListCache.
	 */
	private static final Log LOG = Log.Companion.getLog();
	private int subDeviceId;
	private PushMsgService ctx;
	/**
	 * When true, device-list messages are posted raw as ResponseMessageEvent instead of being
	 * parsed into the shared caches; nothing in this class assigns it.
	 */
	public static boolean K1AccessoriesDetectorCommonLinkageGuideFragment_flags = false;
	/**
	 * When true, both device-list and Del_Device messages are forwarded raw instead of parsed, so
	 * the caches are left untouched.
	 */
	public static boolean K1AccessoriesListFragment_flags = false;

	/**
	 * Sensor and association store obtained once in the constructor; every parser in this class
	 * reads and writes it.
	 */
	public K1ManagerSensor k1MgerSensor;


	/**
	 * The service doubles as the Context for string resources and for the K1DeviceListCache and
	 * K1Sensor objects built while parsing.
	 */
	public k1AnalyzeMsg(PushMsgService context) {
		ctx = context;
		k1MgerSensor = SelnevikManager.getK1ManagerSensor(ctx);
	}

	/**
	 * Messages whose gid is null or differs from the cached gateway id are dropped without notice.
	 * Routing uses substring checks on the whole raw text, tested in order, so the first match
	 * wins: a message containing both "DevicesList" and "RecordsList" goes to the device-list
	 * branch.
	 */
	public void AnalyzeMsg(String gid, String msg) {
		String gidt = CM.Companion.getMCache().getGid();
		if (gid != null && gidt != null && gidt.equals(gid)) {
			if (msg.contains("DevicesList")) {
				if (K1AccessoriesDetectorCommonLinkageGuideFragment_flags || K1AccessoriesListFragment_flags) {
					EventBusFactory.postEvent(new ResponseMessageEvent(gid, msg));
				} else {
					this.parseDevicesListMsg(gid, msg);
				}
			} else if (msg.contains("Del_Device")) {
				if (K1AccessoriesListFragment_flags) {
					EventBusFactory.postEvent(new ResponseMessageEvent(gid, msg));
				} else {
					this.parseDevicesDeleteMsg(msg);
				}
			} else if (msg.contains("UpdateSmartAssocs")) {
				this.parseUpdateSmartAssocsMsg(gid, msg);
			} else if (msg.contains("RecordsList")) {
				this.parseRecordListMsg(gid, msg);
			} else {
				// Anything not matched is forwarded unparsed for other subscribers.
				EventBusFactory.postEvent(new ResponseMessageEvent(gid, msg));
			}
		}
	}


	// 匹配关系处理
	private void parseUpdateSmartAssocsMsg(String Gid, String msgcontent) {
		JSONObject jsonobj = null;
		JSONObject jsonobj2 = null;
		String key, val;
		try {
			jsonobj = new JSONObject(msgcontent);
			jsonobj = jsonobj.getJSONObject("message");
			// "response" is a string holding JSON, so it is parsed a second time.
			msgcontent = jsonobj.getString("response");

			jsonobj2 = new JSONObject(msgcontent);
			JSONArray jsonArray = jsonobj2.getJSONArray("AssocList");
			int listCnt = jsonArray.length();
			// Cleared before the loop, so each message replaces the whole list rather than adding
			// to it; an empty AssocList leaves it empty.
			k1MgerSensor.K1AssocListclear();

			for (int i = 0; i < listCnt; i++) {
				msgcontent = jsonArray.getString(i);
				jsonobj = new JSONObject(msgcontent);
				// Keys are matched by name, so an entry may list Aid, Trigger and Responder in any
				// order; other keys are ignored.
				Iterator it = jsonobj.keys();

				K1Assoc k1a = new K1Assoc();
				while (it.hasNext()) {
					key = it.next() + "";
					val = jsonobj.getString(key);
					if (key == null)
						key = "";
					if (val == null)
						val = "";

					if (key.equals("Aid")) {
						k1a.setAid(val);
					} else if (key.equals("Trigger")) {
						// Sub-keys missing from the Trigger object stay as empty strings.
						String trigger_UUID = "";
						String t_Condition = "";
						String t_Value = "";
						String t_Unit = "";
						jsonobj2 = new JSONObject(val);
						Iterator it2 = jsonobj2.keys();
						while (it2.hasNext()) {
							key = it2.next() + "";
							val = jsonobj2.getString(key);
							if (key == null)
								key = "";
							if (val == null)
								val = "";

							if (key.equals("UUID")) {
								trigger_UUID = val;
							} else if (key.equals("Condition")) {
								t_Condition = val;
							} else if (key.equals("Value")) {
								t_Value = val;
							} else if (key.equals("Unit")) {
								t_Unit = val;
							}
						}

						// A UUID unknown to the manager leaves the trigger unset; otherwise the
						// condition, value and unit are written onto the sensor object the manager
						// returns.
						K1Sensor k1s = k1MgerSensor.getSensor(trigger_UUID);
						if (k1s != null) {
							k1s.setAssocCondition(t_Condition);
							k1s.setAssocValue(t_Value);
							k1s.setAssocUnit(t_Unit);
							k1a.setTrigger(k1s);
						}
					} else if (key.equals("Responder")) {
						String re_UUID = "";
						String r_Condition = "";
						String r_Value = "";
						String r_Unit = "";
						jsonobj2 = new JSONObject(val);
						Iterator it2 = jsonobj2.keys();
						while (it2.hasNext()) {
							key = it2.next() + "";
							val = jsonobj2.getString(key);
							if (key == null)
								key = "";
							if (val == null)
								val = "";

							if (key.equals("UUID")) {
								re_UUID = val;
							} else if (key.equals("Condition")) {
								r_Condition = val;
							} else if (key.equals("Value")) {
								r_Value = val;
							} else if (key.equals("Unit")) {
								r_Unit = val;
							}
						}
						// As with the trigger, an unknown UUID leaves the responder unset.
						K1Sensor k1s = k1MgerSensor.getSensor(re_UUID);
						if (k1s != null) {
							k1s.setAssocCondition(r_Condition);
							k1s.setAssocValue(r_Value);
							k1s.setAssocUnit(r_Unit);
							k1a.setResponder(k1s);
						}
					}
				}
				// Called after all keys are read, so it sees the final trigger and responder.
				k1a.setViewStatus();
				k1MgerSensor.addAssocAid(k1a);
			}
			// Posted once after the whole list is stored, not once per entry.
			EventBusFactory.getInstance().post(new K1AssocEvent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Forwards a page of records only when QueryId equals one of the three SystemUy constants;
	 * other queries, and actions other than the three named, produce no event.
	 */
	public void parseRecordListMsg(String gid, String msgcontent) {
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(msgcontent);
			jsonobj = jsonobj.getJSONObject("message");
			msgcontent = jsonobj.getString("response");
			// Each field read re-parses the response string, since no parsed object is kept.
			int QueryId = new JSONObject(msgcontent).getInt("QueryId");
			String action = new JSONObject(msgcontent).getString("action");

			if (QueryId == SystemUy.getFixLenth || QueryId == SystemUy.getFixLenth2 || QueryId == SystemUy.getFixLenth3) {
				// Read before the action is checked, so a missing EndFlag, CurrentPage or
				// RecordsList throws even for an action that would be ignored, and the exception
				// is only printed.
				int endFlag = new JSONObject(msgcontent).getInt("EndFlag");
				int CurrentPage = new JSONObject(msgcontent).getInt("CurrentPage");
				JSONArray jsonArray = new JSONObject(msgcontent).getJSONArray("RecordsList");

				if (action.equals("AllRecordsReport") || action.equals("QueryRecordsReport")) {
					EventBusFactory.getInstance().post(new k1RecordsEvent(jsonArray, endFlag, CurrentPage));
				} else if (action.equals("LastNRecordsReport")) {
					// For LastNRecordsReport only the first constant routes to the general records
					// event; the other two go to k1LastNRecordsEvent.
					if (QueryId == SystemUy.getFixLenth) {
						EventBusFactory.getInstance().post(new k1RecordsEvent(jsonArray, endFlag, CurrentPage));
					} else {
						EventBusFactory.getInstance().post(new k1LastNRecordsEvent(jsonArray, endFlag, CurrentPage));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 管理所有的控制器及设备列表展示
	public void parseDevicesListMsg(String gid, String msgcontent) {
		JSONObject jsonobj = null;
		List<String> mGroupList = null;
		Map<String, List<K1DeviceListCache>> mLGroupD = null;
		List<K1DeviceListCache> mLDeviceListK1 = null;
		try {
			jsonobj = new JSONObject(msgcontent);
			jsonobj = jsonobj.getJSONObject("message");
			msgcontent = jsonobj.getString("response");

			String action = new JSONObject(msgcontent).getString("action");
			String subDeviceId;

			// The notice list, group map and group list come from SystemUy; a null one is replaced
			// by a new empty collection.
			mLDeviceListK1 = SystemUy.getk1DeviceList();
			if (mLDeviceListK1 == null) {
				mLDeviceListK1 = new ArrayList<>();
			}

			mLGroupD = SystemUy.getK1DeviceList();
			// An empty stored map is also replaced by a new one, which putK1DeviceList stores back
			// at the end.
			if (mLGroupD == null || mLGroupD.size() == 0) {
				mLGroupD = new HashMap<>();
			}

			mGroupList = SystemUy.getGroupList();
			if (mGroupList == null) {
				mGroupList = new ArrayList<>();
			}

			// Only get_all_devices carries page_flag; for other actions it stays empty, so the
			// caches are never reset and entries merge into what is held. Add_Device messages are
			// ignored here.
			String page_flag = "";
			if (action.equals("get_all_devices")) {
				page_flag = new JSONObject(msgcontent).getString("page_flag");
			} else if (action.equals("Add_Device")) {
				return;
			}

			JSONArray jsonArray = new JSONObject(msgcontent).getJSONArray("DevicesList");
			// Page "1" starts a fresh listing, so every cache is cleared before its devices are
			// merged; later pages append.
			if (page_flag.equals("1")) {
				mLGroupD.clear();
				mGroupList.clear();
				mLDeviceListK1.clear();
				SelnevikManager.getK1Manager(ctx).clear();

				k1MgerSensor.K1AssocSensorListclear();
				k1MgerSensor.K1AssocCtrlListclear();
				k1MgerSensor.HomeSensorClear();
				k1MgerSensor.K1SubDevsListclear();
				k1MgerSensor.K1SubDevsOthersListclear();
				k1MgerSensor.K1ZwaveListclear();

			}
			int listCnt = jsonArray.length();
			//无设备
			if (listCnt == 0) {
				mLGroupD.clear();
				mGroupList.clear();
				mLDeviceListK1.clear();
				SelnevikManager.getK1Manager(ctx).clear();
				k1MgerSensor.K1AssocSensorListclear();
				k1MgerSensor.K1AssocCtrlListclear();
				k1MgerSensor.HomeSensorClear();
				k1MgerSensor.K1SubDevsListclear();
				k1MgerSensor.K1SubDevsOthersListclear();
				k1MgerSensor.K1ZwaveListclear();

				SystemUy.setGroupList(mGroupList);
				SystemUy.putK1DeviceList(mLGroupD);
				EventBusFactory.getInstance().post(new K1HsensorEvent());
				return;
			}
			//逐个解析设备
			for (int i = 0; i < listCnt; i++) {

				String key;
				String val;
				msgcontent = jsonArray.getString(i);
				jsonobj = new JSONObject(msgcontent);
				Iterator it = jsonobj.keys();
				K1DeviceListCache dev = new K1DeviceListCache(ctx);
				// Keys are handled in the object's own order and unknown ones are skipped;
				// attribute keys hold objects whose AttrValue (trimmed) and AttrID are stored as a
				// pair.
				while (it.hasNext()) {
					key = it.next() + "";
					val = jsonobj.getString(key);

					if (key == null) {
						key = "";
					}
					if (val == null) {
						val = "";
					}

					if (key.equals("DevId")) {
						dev.setmDeviceId(val);
					} else if (key.equals("SubDevs"))
						dev.setmSubDevs(val);
					else if (key.equals("EpId"))
						dev.setmEpId(val);
					else if (key.equals("DevName"))
						dev.setmDevName(val);
					else if (key.equals("Icon"))
						dev.setmIconName(val);
					else if (key.equals("DevDefaultName"))
						dev.setmDevDefaultName(val);
					else if (key.equals("RF"))
						dev.setmDevType(val);
					else if (key.equals("NoticeFlag"))
						dev.setmNoticeFlag(val);
					else if (key.equals("OFFLine"))
						dev.setmStatus(val);
					else if (key.equals("GID"))
						dev.setmGid(val);
					else if (key.equals("DisPush")) {
						dev.setmDisPush(val);
					} else if (key.equals("Signal")) {
						// Signal and Battery keep only AttrValue, untrimmed, and no AttrID.
						dev.setmSignal(new JSONObject(val).getString("AttrValue"));
					} else if (key.equals("Battery")) {
						dev.setmBattery(new JSONObject(val).getString("AttrValue"));
					} else if (key.equals("SoundTime")) {
						JSONObject obj = new JSONObject(val);
						dev.setmSoundTime(obj.getString("AttrValue").trim());
						dev.setmSoundTimeID(obj.getString("AttrID"));
					} else if (key.equals("Sensitivity")) {
						JSONObject obj = new JSONObject(val);
						dev.setmSensitivity(obj.getString("AttrValue").trim());
						dev.setmSensitivityID(obj.getString("AttrID"));
					} else if (key.equals("IndicateBell")) {
						JSONObject obj = new JSONObject(val);
						dev.setmIndicateBell(obj.getString("AttrValue").trim());
						dev.setmIndicateBellID(obj.getString("AttrID"));
					} else if (key.equals("TamperEnable")) {
						JSONObject obj = new JSONObject(val);
						dev.setmTamperEnable(obj.getString("AttrValue").trim());
						dev.setmTamperEnableID(obj.getString("AttrID"));
					} else if (key.equals("AlarmLedEn")) {
						JSONObject obj = new JSONObject(val);
						dev.setmAlarmLedEn(obj.getString("AttrValue").trim());
						dev.setmAlarmLedEnID(obj.getString("AttrID"));
					} else if (key.equals("LowPowerLedEn")) {
						JSONObject obj = new JSONObject(val);
						dev.setmLowPowerLedEn(obj.getString("AttrValue").trim());
						dev.setmLowPowerLedEnID(obj.getString("AttrID"));
					} else if (key.equals("LED")) {
						JSONObject obj = new JSONObject(val);
						dev.setmLed(obj.getString("AttrValue").trim());
						dev.setmLedID(obj.getString("AttrID"));
					} else if (key.equals("CommonSensitivity")) {
						JSONObject obj = new JSONObject(val);
						dev.setmCommonSensitivity(obj.getString("AttrValue").trim());
						dev.setmCommonSensitivityID(obj.getString("AttrID"));
					} else if (key.equals("Volume")) {
						JSONObject obj = new JSONObject(val);
						dev.setmVolume(obj.getString("AttrValue").trim());
						dev.setmVolumeID(obj.getString("AttrID"));
					} else if (key.equals("SensorVolume")) {
						JSONObject obj = new JSONObject(val);
						dev.setmVolume(obj.getString("AttrValue").trim());
						dev.setmVolumeID(obj.getString("AttrID"));
					} else if (key.equals("RespSpeed")) {
						JSONObject obj = new JSONObject(val);
						dev.setmRespSpeed(obj.getString("AttrValue").trim());
						dev.setmRespSpeedID(obj.getString("AttrID"));
					} else if (key.equals("Assoc")) {
						JSONObject obj = new JSONObject(val);
						dev.setmAssoc(obj.getString("AttrValue").trim());
						dev.setmAssocID(obj.getString("AttrID"));
					} else if (key.equals("AssocMulti")) {
						JSONObject obj = new JSONObject(val);
						dev.setmAssocMulti(obj.getString("AttrValue").trim());
						dev.setmAssocMultiID(obj.getString("AttrID"));
					} else if (key.equals("Tamper")) {
						JSONObject obj = new JSONObject(val);
						dev.setmTamper(obj.getString("AttrValue").trim());
						dev.setmTamperID(obj.getString("AttrID"));
					} else if (key.equals("PC")) {
						JSONObject obj = new JSONObject(val);
						dev.setmPC(obj.getString("AttrValue").trim());
						dev.setmPCID(obj.getString("AttrID"));
					} else if (key.equals("PV")) {
						JSONObject obj = new JSONObject(val);
						dev.setmPV(obj.getString("AttrValue").trim());
						dev.setmPVID(obj.getString("AttrID"));
					} else if (key.equals("PW")) {
						JSONObject obj = new JSONObject(val);
						dev.setmPW(obj.getString("AttrValue").trim());
						dev.setmPWID(obj.getString("AttrID"));
					} else if (key.equals("PM")) {
						JSONObject obj = new JSONObject(val);
						dev.setmPM(obj.getString("AttrValue").trim());
						dev.setmPMID(obj.getString("AttrID"));
					} else if (key.equals("O_READ_ATTRS")) {
						// Chooses the field by a substring test on the raw object text, checked in
						// this order, so only the first match is stored. When the text contains
						// "Power", both "Power" and "Power Meter" keys must exist or the
						// JSONException ends the whole message.
						JSONObject obj = new JSONObject(val);
						if (val.contains("Power")) {
							dev.setmPower(obj.getString("Power").trim());
							dev.setmPowerMeter(obj.getString("Power Meter"));
						} else if (val.contains("Air temperature")) {
							dev.setmAirTemperature(obj.getString("Air temperature").trim());
						} else if (val.contains("Thermostat_fan_state")) {
							dev.setmThermostatFanState(obj.getString("Thermostat_fan_state"));
						} else if (val.contains("Thermostat_operate_state")) {
							dev.setmThermostatOperateState(obj.getString("Thermostat_operate_state"));
						}
					} else if (key.equals("NodesList")) {
						// Each node becomes a K1Sensor; the device keeps the list and the manager
						// also indexes each node by UUID.
						JSONArray nodelist = new JSONArray(val);
						int n = nodelist.length();

						List<K1Sensor> k1sl = new ArrayList<K1Sensor>();
						for (int j = 0; j < n; j++) {
							String nodelist_key;
							String nodelist_val;
							msgcontent = nodelist.getString(j);
							JSONObject nodeobj = new JSONObject(msgcontent);
							Iterator nodelist_it = nodeobj.keys();

							K1Sensor k1s = new K1Sensor(ctx);
							while (nodelist_it.hasNext()) {
								nodelist_key = nodelist_it.next() + "";
								nodelist_val = nodeobj.getString(nodelist_key).trim();

								if (nodelist_key == null) {
									nodelist_key = "";
								}
								if (nodelist_val == null) {
									nodelist_val = "";
								}
								nodelist_val = nodelist_val.trim();
								if (nodelist_key.equals("RF")) {
									k1s.setRfType(nodelist_val);
								} else if (nodelist_key.equals("FTCode")) {
									// FTCode is read as an int straight from the object; a
									// non-numeric value throws.
									k1s.setFTCode(nodeobj.getInt(nodelist_key));
								} else if (nodelist_key.equals("UUID")) {
									k1s.setUid(nodelist_val);
								} else if (nodelist_key.equals("FuncType")) {
									k1s.setFuncType(nodelist_val);
								} else if (nodelist_key.equals("Value")) {
									k1s.setValue(nodelist_val);
								} else if (nodelist_key.equals("Unit")) {
									k1s.setUnit(nodelist_val);
								} else if (nodelist_key.equals("ModeEnableList")) {
									k1s.setModeEnableList(nodelist_val);
								} else if (nodelist_key.equals("Chime")) {
									k1s.setChime(nodelist_val);
								} else if (nodelist_key.equals("AlarmDelayEnable")) {
									k1s.setAlarmDelay(nodelist_val);
								} else if (nodelist_key.equals("UserName")) {
									k1s.setUserName(nodelist_val);
								} else if (nodelist_key.equals("Update")) {
									k1s.setUpdate(nodelist_val);
								} else if (nodelist_key.equals("Index")) {
									k1s.setIndex(nodelist_val);
								} else if (nodelist_key.equals("Ver")) {
									k1s.setVer(nodelist_val);
								} else if (nodelist_key.equals("THmode")) {
									k1s.setTHmode(nodelist_val);
								} else if (nodelist_key.equals("noRepaetCheck")) {
									k1s.setNoRepaetCheck(nodelist_val);
								} else if (nodelist_key.equals("newNick")) {
									// A newNick of "0" replaces the user name with the localized
									// default for the node's FuncType, using the FuncType and
									// UserName already read, so those keys must come earlier in
									// the node object; an unknown FuncType keeps the current name.
									if (nodelist_val.equals("0")) {
										k1s.setUserName(getDevDefaultName(ctx, k1s.getFuncType(), k1s.getUserName()));
									}
								}
							}
							//设备下的列表
							k1sl.add(k1s);
							// Refreshes the cached node when it has the same UUID, so whoever
							// holds that cache sees the new values.
							K1Sensor sensorche = SystemUy.getK1DevNodeChache();
							if (sensorche != null && sensorche.getUid().equals(k1s.getUid())) {
								SystemUy.setK1DevNodeChache(k1s);
							}
							int ftCode = k1s.getFTCode();

							// FTCode 1 to 35 marks a trigger node and anything above 36 a
							// responder node; 36, 0 and negative codes go to neither list.
							// Example: FTCode 40 with FuncType "PS" lands in both the responder
							// and home lists.
							if (ftCode > 0 && ftCode < 36) {
								k1MgerSensor.addAssocSensor(k1s);//触发设备
							} else if (ftCode > 36) {
								k1MgerSensor.addAssocStrl(k1s);//相应设备
								if (k1s.getFuncType().equals("DM")
										|| k1s.getFuncType().equals("LC")
										|| k1s.getFuncType().equals("PS")) {
									k1MgerSensor.addSensorHome(k1s);//主页设备
								}
							}
							// SD nodes with Value "1" are kept in SystemUy.SDDevNodes, replacing
							// an entry with the same UUID; any other value removes them from it.
							if (k1s.getFuncType().equals("SD")) {
								List<K1Sensor> sdDevNodes = SystemUy.SDDevNodes;
								if (k1s.getValue() != null && k1s.getValue().equals("1")) {
									boolean isAdd = false;
									for (int k = 0; k < sdDevNodes.size(); k++) {
										if (sdDevNodes.get(k).getUid().equals(k1s.getUid())) {
											sdDevNodes.set(k, k1s);
											isAdd = true;
										}
									}
									if (!isAdd) {
										sdDevNodes.add(k1s);
									}

								} else {
									for (int k = 0; k < sdDevNodes.size(); k++) {
										if (sdDevNodes.get(k).getUid().equals(k1s.getUid())) {
											sdDevNodes.remove(k);
										}
									}
								}
							}
							// Stored by UUID after all list updates, so later getSensor lookups,
							// such as in the association parser, return this object.
							k1MgerSensor.setSensor(k1s.getUid(), k1s);
						}
						dev.setmDevNodeslist(k1sl);
					}
				}
				// Any device carrying SubDevs is listed as a parent; RF "0" also puts it in the
				// Zwave list.
				if (dev.getmSubDevs() != null) {
					k1MgerSensor.addSubDevsSensor(dev);
				}
				if (dev.getmDevType().equals("0")) {
					k1MgerSensor.addZwave(dev);
				}
				// A positive EpId marks an endpoint device: it joins the other-sub-devices list
				// and skips the notice list and grouping. EpId must be numeric text, since
				// Integer.valueOf throws NumberFormatException, which the JSONException handler
				// does not catch.
				subDeviceId = dev.getmEpId();
				if (subDeviceId != null && Integer.valueOf(subDeviceId) > 0) {
					k1MgerSensor.addSubDevsSensorOthers(dev);
				} else {
					// Entries with the same DevId are removed, then NoticeFlag "1" appends the
					// device to the notice list.
					for (int k = mLDeviceListK1.size() - 1; k >= 0; k--) {
						if (mLDeviceListK1.get(k).getmDeviceId().equals(dev.getmDeviceId())) {
							mLDeviceListK1.remove(k);
						}
					}
					if (dev.getmNoticeFlag() != null && dev.getmNoticeFlag().equals("1")) {
						mLDeviceListK1.add(dev);
					}

					// The device's GID joins the group list once; its map entry is made in the
					// loop below.
					if (!mGroupList.contains(dev.getmGid())) {
						mGroupList.add(dev.getmGid());
					}

					// Stored straight away, before grouping.
					SystemUy.setk1DeviceList(mLDeviceListK1);

					//分好组的 设备列表
					for (int k = 0; k < mGroupList.size(); k++) {
						List<K1DeviceListCache> ldevicetk1 = mLGroupD.get(mGroupList.get(k));
						if (ldevicetk1 == null) {
							ldevicetk1 = new ArrayList<K1DeviceListCache>();
						}
						// 考虑重复添加的问题
						boolean isAdd = false;
						for (int m = 0; m < ldevicetk1.size(); m++) {
							// isAdd is set below for every entry of another group, which keeps the
							// device out of that group; in its own group only a DevId match sets
							// it.
							if (!mGroupList.get(k).equals(dev.getmGid())) {
								if (ldevicetk1.get(m).getmDeviceId().equals(dev.getmDeviceId())) {
									ldevicetk1.remove(m);
								}
								if (ldevicetk1.size() == 0) {
									mGroupList.remove(k);
									k--;
								}
							} else {
								if (!ldevicetk1.get(m).getmDeviceId().equals(dev.getmDeviceId())) {
									continue;
								}
								ldevicetk1.set(m, dev);

								// If the cached accessory is this device, the cache is refreshed
								// and K1AssocDeviceEvent is posted.
								K1DeviceListCache accessitem = SystemUy.getK1AccessChache();
								if (accessitem != null && accessitem.getmDeviceId().equals(dev.getmDeviceId())) {
									SystemUy.setK1AccessChache(dev);
									EventBusFactory.getInstance().post(new K1AssocDeviceEvent());
								}
							}
							isAdd = true;
						}
						// A group with no entries, such as the device's own new group, gets the
						// device appended.
						if (!isAdd) {
							ldevicetk1.add(dev);
						}
						if (ldevicetk1 != null && ldevicetk1.size() != 0) {
							// comparator2 orders the group's devices by RF type as strings.
							Collections.sort(ldevicetk1, comparator2);
						}
						if (ldevicetk1.size() != 0) {
							mLGroupD.put(mGroupList.get(k), ldevicetk1);
						}
					}
				}
			}

			// Group ids are sorted as plain strings before being stored.
			if (mGroupList != null && mGroupList.size() != 0) {
				Collections.sort(mGroupList, comparator);
			}
			SystemUy.setGroupList(mGroupList);
			SystemUy.putK1DeviceList(mLGroupD);
			// K1AccessDeviceEvent is posted only when some device has NoticeFlag "1";
			// K1HsensorEvent always follows.
			if (mLDeviceListK1.size() != 0) {
				EventBusFactory.getInstance().post(new K1AccessDeviceEvent());
			}

			EventBusFactory.getInstance().post(new K1HsensorEvent());
			// Rebuilds each parent's list of endpoint devices, only when both the parent list and
			// the other-sub-devices list are non-empty; otherwise SystemUy.lDeviceListSubDevs is
			// left as it was. Both manager lists keep growing across pages until a reset.
			int subCnt = k1MgerSensor.getK1SubDevsList().size();
			int subOtherCnt = k1MgerSensor.getK1SubDevsOthersList().size();
			if (subCnt > 0 && subOtherCnt > 0) {
				for (int i = 0; i < subCnt; i++) {
					int DevId = Integer.valueOf(k1MgerSensor.getK1SubDevsList().get(i).getmDeviceId());
					List<K1DeviceListCache> LDeviceListK1Sub = new ArrayList<K1DeviceListCache>();
					for (int j = 0; j < subOtherCnt; j++) {
						K1DeviceListCache subItem = k1MgerSensor.getK1SubDevsOthersList().get(j);
						// 子设备ID = (EpId << 16) | 父设备ID
						int start = Integer.valueOf(subItem.getmEpId()) << 16;
						// Example: parent DevId 3 and EpId 2 give (2 << 16) | 3 = 131072 | 3 =
						// 131075, so an item with DevId "131075" is added to parent 3.
						if ((start | DevId) == Integer.valueOf(subItem.getmDeviceId())) {
							LDeviceListK1Sub = addDeviceListCache(LDeviceListK1Sub, subItem);
						}
					}

					// Keyed by the parent id as a decimal string; each parent gets a fresh list,
					// so a parent with no matches maps to an empty list.
					SystemUy.lDeviceListSubDevs.put(DevId + "", LDeviceListK1Sub);
				}
			}

			return;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Replaces the first entry with the same DevId or appends subItem, so ids stay unique; the
	 * list is edited in place and returned. A replacement is logged at error level.
	 */
	public List<K1DeviceListCache> addDeviceListCache(List<K1DeviceListCache> LDeviceListK1Sub, K1DeviceListCache subItem) {
		int length = LDeviceListK1Sub.size();
		boolean isSame = false;
		for (int i = 0; i < length; i++) {
			K1DeviceListCache k1DeviceListCache = LDeviceListK1Sub.get(i);
			if (k1DeviceListCache.getmDeviceId().equals(subItem.getmDeviceId())) {
				isSame = true;
				LOG.e(k1DeviceListCache.getmDeviceId() + "/////--->" + subItem.getmDeviceId());
				LDeviceListK1Sub.set(i, subItem);
				break;
			}
		}
		if (!isSame) {
			LDeviceListK1Sub.add(subItem);
		}
		return LDeviceListK1Sub;
	}

	/**
	 * Maps a FuncType code to its localized default device name; unknown codes return name
	 * unchanged. funcType must not be null, since a switch on a null String throws
	 * NullPointerException.
	 */
	public static String getDevDefaultName(Context ct, String funcType, String name) {
		String result = name;
		switch (funcType) {
			case "SD":
				result = ct.getString(R.string.k1_dev_name_sensor_door);
				break;
			case "SI":
				result = ct.getString(R.string.k1_dev_name_sensor_pir);
				break;
			case "SM":
				result = ct.getString(R.string.k1_dev_name_sensor_smoking);
				break;
			case "SC":
				result = ct.getString(R.string.k1_dev_name_sensor_gas);
				break;
			case "SF":
				result = ct.getString(R.string.k1_dev_name_sensor_flood);
				break;
			case "SG":
				result = ct.getString(R.string.k1_dev_name_sensor_grating);
				break;
			case "PS":
				result = ct.getString(R.string.k1_dev_name_switch);
				break;
			case "DM":
				result = ct.getString(R.string.k1_dev_name_dimmer);
				break;
			case "CS":
				result = ct.getString(R.string.k1_dev_name_siren);
				break;
			case "KP":
				result = ct.getString(R.string.k1_dev_name_key_pad);
				break;
			case "RF":
				result = ct.getString(R.string.k1_dev_name_rfid_reader);
				break;
			case "LC":
				result = ct.getString(R.string.k1_dev_name_lock);
				break;

		}
		return result;
	}

	/**
	 * 删除某个设备
	 */
	public void parseDevicesDeleteMsg(String msgcontent) {
		JSONObject jsonobj = null;
		List<String> mGroupList = null;
		Map<String, List<K1DeviceListCache>> mLGroupD = null;

		try {
			jsonobj = new JSONObject(msgcontent);
			jsonobj = jsonobj.getJSONObject("message");
			msgcontent = jsonobj.getString("response");
			String action = new JSONObject(msgcontent).getString("action");

			mLGroupD = SystemUy.getK1DeviceList();
			if (mLGroupD == null || mLGroupD.size() == 0) {
				mLGroupD = new HashMap<>();
			}

			mGroupList = SystemUy.getGroupList();
			if (mGroupList == null) {
				mGroupList = new ArrayList<>();
			}

			// Other actions are ignored; only here is the map stored and K1HsensorEvent posted.
			if (action.equals("Del_Device")) {
				String DevId = new JSONObject(msgcontent).getString("DevId");
				for (int k = 0; k < mGroupList.size(); k++) {
					List<K1DeviceListCache> ldevicetk1 = mLGroupD.get(mGroupList.get(k));
					for (int m = 0; m < ldevicetk1.size(); m++) {
						if (ldevicetk1.get(m).getmDeviceId().equals(DevId)) {
							ldevicetk1.remove(m);
						}
					}

					if (ldevicetk1.size() == 0) {
						mLGroupD.remove(mGroupList.get(k));
						mGroupList.remove(k);
						// The group list is stored each time a group is dropped; the map is stored
						// once after the loop.
						SystemUy.setGroupList(mGroupList);
					} else {
						mLGroupD.put(mGroupList.get(k), ldevicetk1);
					}
				}
				SystemUy.putK1DeviceList(mLGroupD);
				EventBusFactory.getInstance().post(new K1HsensorEvent());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Orders group ids by natural String order, as used after merging a device list.
	 */
	Comparator<String> comparator = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			return lhs.compareTo(rhs);
		}
	};

	/**
	 * Orders devices by their RF type string lexicographically, so "10" sorts before "2".
	 */
	Comparator<K1DeviceListCache> comparator2 = new Comparator<K1DeviceListCache>() {
		@Override
		public int compare(K1DeviceListCache lhs, K1DeviceListCache rhs) {
			return lhs.getmDevType().compareTo(rhs.getmDevType());
		}
	};

}
