/*
 * Feeds an ExpandableListView whose groups are the key strings in groupList and whose children are
 * the K1DeviceListCache entries stored under each key in k1DeviceMapList. Group rows show how many
 * entries a key holds, an arrow for the expanded state, and a background and name picked from the
 * key. Child rows show a device's name, icon, door state and battery, styled by its status, and
 * pass trash, icon, click and long-click events to the fragment or to an optional
 * OnSwipeChildClickListener. The list and the map are read together on every bind, and
 * updateMyAdapter swaps both before it calls notifyDataSetChanged so the rows never mix old and
 * new data. Each entity's isOpen field holds its swipe state, so the state stays with the data
 * when row views are reused.
 */
package com.selnevik.custom.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseExpandableListAdapter {
    private static final Log LOG = Log.getLog();
    private K1AccessoriesListFragment k1AccessoriesListFragment;

    private LayoutInflater inflater = null;

    private List<String> groupList;
    private Map<String , List<K1DeviceListCache>> k1DeviceMapList;
    private List<String> groupOpenList = new ArrayList<String>();

    private PullToRefreshExpandableListView mPullRefreshListView;
    private Context context;

    /**
     * Keeps the caller's list and map themselves rather than copies, so later changes to them show
     * once the list is refreshed; the system inflater is fetched once here and used for child
     * rows.
     */
    public MyAdapter( Context context, List<String> groupList,K1AccessoriesListFragment k1AccessoriesListFragment
            ,Map<String,List<K1DeviceListCache>> k1DeviceMapList) {
        this.context = context;
        this.groupList = groupList;
        this.k1DeviceMapList = k1DeviceMapList;
        this.k1AccessoriesListFragment = k1AccessoriesListFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Replaces both sources before notifying, because getGroupCount and getChildrenCount read them
     * on the next layout pass and must agree with each other.
     */
    public void updateMyAdapter(Map<String , List<K1DeviceListCache>> k1DeviceMapList, List<String> groupList){
       this.groupList = groupList;
       this.k1DeviceMapList = k1DeviceMapList;
       notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key with no map entry counts as an empty group, so the list shows the group header
        // with no children.
        if(k1DeviceMapList.get(groupList.get(groupPosition)) == null){
            return 0;
        }
        return k1DeviceMapList.get(groupList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public K1DeviceListCache getChild(int groupPosition, int childPosition) {
        return k1DeviceMapList.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Delegates to the combined id, so each child id encodes its group and child positions
        // together rather than an id from the entity.
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returns the field itself, so a caller that adds or removes keys changes the adapter's own
     * list.
     */
    public List<String> getGroupOpenList(){
        return groupOpenList;
    }

    /**
     * Only calls the BaseExpandableListAdapter version, which packs the group and child ids into
     * one long; render uses it to pass an id to the swipe listener.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // Inflates and caches the views in a holder only when the list has no recycled row;
        // otherwise it reuses the holder stored in the view's tag, which avoids repeated
        // findViewById calls.
        if(convertView == null){
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.k1_ac_wherelist_itme, null);
            holder.name_tv = convertView.findViewById(R.id.group_name_tv);
            holder.count_tv = convertView.findViewById(R.id.seneors_tv);
            holder.directionIcon = convertView.findViewById(R.id.show_icon);
            holder.GroupLayout = convertView.findViewById(R.id.where_rl);
            convertView.setTag(holder);
        }else {
            holder =  (GroupViewHolder) convertView.getTag();
        }

        // A position outside the current list skips all binding, so the row keeps whatever a
        // recycled view last showed.
        if(groupList.size() > 0 && groupPosition < groupList.size()){
            String group = groupList.get(groupPosition);
            if(k1DeviceMapList.get(group) != null) {
                // The count is the size of the key's list, for example a key holding three entries
                // shows "3".
                holder.count_tv.setText("" + k1DeviceMapList.get(group).size());
            } else {
                // A group with no list shows a count of zero.
                holder.count_tv.setText("0");
            }
            // The down arrow marks an expanded group and the up arrow a collapsed one.
            if (isExpanded) {
                holder.directionIcon.setImageResource(R.drawable.k1_a_underarrow);
            } else {
                holder.directionIcon.setImageResource(R.drawable.k1_a_uparrow);
            }
            String[] whereDataArray = context.getResources().getStringArray(com.module.base.R.array.where);
            // group keys "1".."11" map to the room names in the "where" array
            switch (group){
                // Key "0" and any key not listed below both get the default background and the
                // default group name, so an unknown key still renders.
                case "0":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_default));
                    holder.name_tv.setText(context.getString(com.module.base.R.string.k1_group_default));
                    break;
                case "1":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_basement));
                    // Each numbered key reads the entry one below it, for example key "3" shows
                    // whereDataArray[2] on the bathroom background.
                    holder.name_tv.setText(whereDataArray[0]);
                    break;
                case "2":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_bedroom));
                    holder.name_tv.setText(whereDataArray[1]);
                    break;
                case "3":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_bathroom));
                    holder.name_tv.setText(whereDataArray[2]);
                    break;
                case "4":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_livingroom));
                    holder.name_tv.setText(whereDataArray[3]);
                    break;
                case "5":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_kid_sroom));
                    holder.name_tv.setText(whereDataArray[4]);
                    break;
                case "6":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_studyroom));
                    holder.name_tv.setText(whereDataArray[5]);
                    break;
                case "7":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_diningroom));
                    holder.name_tv.setText(whereDataArray[6]);
                    break;
                case "8":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_staircase));
                    holder.name_tv.setText(whereDataArray[7]);
                    break;
                case "9":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_entrance));
                    holder.name_tv.setText(whereDataArray[8]);
                    break;
                case "10":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_garage));
                    holder.name_tv.setText(whereDataArray[9]);
                    break;
                case "11":
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_hallway));
                    holder.name_tv.setText(whereDataArray[10]);
                    break;
                default:
                    holder.GroupLayout.setBackground(context.getResources().getDrawable(R.drawable.k1_a_default));
                    holder.name_tv.setText(context.getString(com.module.base.R.string.k1_group_default));
                    break;
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // Reuses the holder from a recycled view or inflates a new row and caches its child views;
        // a reused row still carries the last entity's text, colours and listeners, so every
        // branch below sets them again.
        if(convertView != null){
            holder = (ChildViewHolder) convertView.getTag();
        }else {
            convertView = inflater.inflate(R.layout.child_status_item, null);
            holder = new ChildViewHolder();
            holder.swipeLayout = (SwipeDragLayout)convertView.findViewById(R.id.sample);
            holder.iv_star = (ImageView) convertView.findViewById(R.id.star);
            holder.iv_trash = (ImageView) convertView.findViewById(R.id.trash);
            holder.name_tv = convertView.findViewById(R.id.name_tv);
            holder.electricity_tv = convertView.findViewById(R.id.electricity_tv);
            holder.electricity_off_tv = convertView.findViewById(R.id.electricity_off_tv);
            holder.electricity_iv = convertView.findViewById(R.id.electricity_iv);
            holder.ac_icon = convertView.findViewById(R.id.ac_icon);
            holder.custom_rl = convertView.findViewById(R.id.custom_rl);

            holder.access_door_state_tv = convertView.findViewById(R.id.access_door_state_tv);
            holder.next_icon = convertView.findViewById(R.id.next_icon);
            holder.sample_llt = convertView.findViewById(R.id.sample_llt);
            convertView.setTag(holder);
        }
        // A position beyond the current data gets a dimmed placeholder "Sensor" row. It clears the
        // row, icon and trash click listeners and returns early.
        if(groupList.size() <= groupPosition || k1DeviceMapList.get(groupList.get(groupPosition)).size() <= childPosition){
            holder.ac_icon.setOnClickListener(null);
            holder.iv_trash.setOnClickListener(null);
            holder.swipeLayout.addListener(null);
            holder.ac_icon.setImageResource(R.drawable.k1_accesory_zwave_unknown_controller);
            holder.name_tv.setText("Sensor");
            holder.electricity_off_tv.setVisibility(View.VISIBLE);
            holder.electricity_tv.setVisibility(View.GONE);
            holder.name_tv.setTextColor(context.getResources().getColor(R.color.smasnos_cancel_color));
            holder.next_icon.setVisibility(View.INVISIBLE);
            holder.ac_icon.setAlpha(0.5f);
            holder.electricity_iv.setVisibility(View.GONE);
            holder.access_door_state_tv.setVisibility(View.GONE);
            return convertView;
        }
        final K1DeviceListCache entity = k1DeviceMapList.get(groupList.get(groupPosition)).get(childPosition);
        // A null entry in the list gets the same dimmed placeholder look, but its earlier
        // listeners are not cleared here.
        if(entity == null){
            holder.ac_icon.setImageResource(R.drawable.k1_accesory_zwave_unknown_controller);
            holder.name_tv.setText("Sensor");
            holder.electricity_off_tv.setVisibility(View.VISIBLE);
            holder.electricity_tv.setVisibility(View.GONE);
            holder.name_tv.setTextColor(context.getResources().getColor(R.color.smasnos_cancel_color));
            holder.next_icon.setVisibility(View.INVISIBLE);
            holder.ac_icon.setAlpha(0.5f);
            holder.electricity_iv.setVisibility(View.GONE);
            holder.access_door_state_tv.setVisibility(View.GONE);
            return convertView;
        }
        // render runs before the trash listener below is set, so that listener replaces the empty
        // one render attaches; reversing the two calls would leave the trash icon doing nothing.
        render(holder, entity, groupPosition, childPosition, convertView, parent);
        holder.name_tv.setText(entity.getmDevName());
        // An empty or null custom name falls back to the default name.
        if(entity.getmDevName() == null || entity.getmDevName().length() == 0){
            holder.name_tv.setText(entity.getmDevDefaultName());
        }
        // The star icon is hidden on every row, and its click does nothing.
        holder.iv_star.setVisibility(View.GONE);

        holder.iv_star.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {

            }
        });
        holder.iv_trash.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // The positions come from this bind, so the fragment receives the group and child
                // indexes that the row showed when it was bound.
                k1AccessoriesListFragment.onDeleteCallBack(groupPosition, childPosition);
            }
        });
        List<K1Sensor> sensors = entity.getmDevNodeslist();
        // A device with no sensors and no custom name starts with a blank name; the "Most" branch
        // below may still replace it.
        if(sensors.size() == 0 && (entity.getmDevName()==null || entity.getmDevName().length() == 0)){
            holder.name_tv.setText("");
        }

        // battery may come as "NN%" or "NN"
        Integer battery = null;
        // Parses the battery text into a number, for example "45%" keeps the part before the sign
        // and gives 45, and " 80 " gives 80; text that is not a whole number makes Integer.valueOf
        // throw NumberFormatException.
        if(entity.getmBattery() != null ){
            if(entity.getmBattery().contains("%")){
                if(entity.getmBattery().trim().length() > 0){
                    battery = Integer.valueOf(entity.getmBattery().substring(0,entity.getmBattery().indexOf("%")).trim());
                }
            }else {
                if(entity.getmBattery().trim().length() > 0){
                    battery = Integer.valueOf(entity.getmBattery().trim());
                }
            }
        }else{
            // With no battery text, the battery icon and label are hidden up front; the offline
            // branch hides them again.
            holder.electricity_iv.setVisibility(View.GONE);
            holder.electricity_tv.setVisibility(View.GONE);
        }
        // The type comes from the sensor only when there is exactly one, so a device with zero or
        // several sensors keeps "Most".
        String lepuType = "Most";
        if(sensors.size() == 1){
            lepuType = sensors.get(0).getFuncType();
        }

        holder.access_door_state_tv.setVisibility(View.GONE);
        // Device type "0" takes its icon from the entity and always shows the fixed Z-Wave label
        // in the state field, whatever its sensors report.
        if(entity.getmDevType().equals("0")){
            holder.ac_icon.setImageResource(entity.getIcon());
            holder.access_door_state_tv.setVisibility(View.VISIBLE);
            holder.access_door_state_tv.setText(com.module.base.R.string.k1_setting_z_wave_zwave_str);
        }else{
            // Other types use the first sensor's icon when one exists; with none, the recycled
            // row's icon stays unless the "Most" branch sets one.
            if(sensors.size() > 0){
                holder.ac_icon.setImageResource(sensors.get(0).getIcon());
            }
            // For type "SD" the state field shows the first sensor's value: "0" gives the closed
            // text in the normal colour, and any other value gives the open text in the open
            // colour.
            if(lepuType.equals("SD")){
                holder.access_door_state_tv.setVisibility(View.VISIBLE);
                if(sensors.size() > 0){
                    if(sensors.get(0).getValue().equals("0")){
                        holder.access_door_state_tv.setTextColor( context.getResources().getColor(R.color.k1_ac_text));
                        holder.access_door_state_tv.setText(context.getResources().getString(com.module.base.R.string.k1_close));
                    }else{
                        holder.access_door_state_tv.setTextColor(context.getResources().getColor(R.color.access_door_open));
                        holder.access_door_state_tv.setText(context.getResources().getString(com.module.base.R.string.k1_open));
                    }
                }

            } else if(lepuType.equals("Most")){
                // "Most" always shows the unknown-sensor icon, replacing the sensor icon set
                // above, and gives an unnamed device the multifunctional label; for example, a
                // device with no sensors and no name ends up with that label, not blank.
                holder.ac_icon.setImageResource(R.drawable.k1_accesory_zwave_unknown_sensor);
                if(entity.getmDevName() == null || entity.getmDevName().length() == 0){
                    holder.name_tv.setText(context.getString(com.module.base.R.string.k1_group_multifunctional));
                }
            }
        }

        // Status "0" gets the full-strength look: white background, normal name colour, visible
        // next arrow, opaque icon and 12sp non-bold battery text.
        if(entity.getmStatus().equals("0")){
            holder.electricity_off_tv.setVisibility(View.GONE);
            holder.custom_rl.setBackgroundColor(context.getResources().getColor(com.module.base.R.color.white));
            holder.name_tv.setTextColor(context.getResources().getColor(com.module.base.R.color.k1_set_text));

            holder.next_icon.setVisibility(View.VISIBLE);
            holder.ac_icon.setAlpha(1.0f);
            holder.electricity_tv.setTextSize(12);
            holder.electricity_tv.getPaint().setFakeBoldText(false);
            // Type "SM" never shows a battery, even if the battery text parsed.
            if(lepuType != null && lepuType.equals("SM")){
                holder.electricity_iv.setVisibility(View.GONE);
                holder.electricity_tv.setVisibility(View.GONE);
            }else{
                // The battery views only appear when a number was parsed; a negative number
                // matches none of the bands, so the icon and colours keep what the recycled row
                // had.
                if(battery != null){
                    holder.electricity_iv.setVisibility(View.VISIBLE);
                    holder.electricity_tv.setVisibility(View.VISIBLE);
                    holder.electricity_tv.setText(battery + "%");
                    // Bands map to icons: 0–20 → battery05 with alert colours, 21–40 → 04, 41–60 →
                    // 03, 61–80 → 02, above 80 → 01.
                    if(battery >= 0 && battery <= 20){
                        holder.electricity_iv.setImageResource(R.drawable.k1_a_battery05);
                        holder.electricity_tv.setTextColor(context.getResources().getColor(R.color.access_door_open));
                        holder.name_tv.setTextColor(context.getResources().getColor(R.color.access_door_open));
                    }else if(battery > 20 && battery <= 40){
                        holder.electricity_tv.setTextColor(context.getResources().getColor(R.color.smasnos_cancel_color));
                        holder.name_tv.setTextColor(context.getResources().getColor(com.module.base.R.color.k1_set_text));
                        holder.electricity_iv.setImageResource(R.drawable.k1_a_battery04);
                    }else if(battery > 40 && battery <= 60){
                        holder.electricity_tv.setTextColor(context.getResources().getColor(R.color.smasnos_cancel_color));
                        holder.name_tv.setTextColor(context.getResources().getColor(com.module.base.R.color.k1_set_text));
                        holder.electricity_iv.setImageResource(R.drawable.k1_a_battery03);
                    }else if(battery > 60 && battery <= 80){
                        holder.electricity_tv.setTextColor(context.getResources().getColor(R.color.smasnos_cancel_color));
                        holder.name_tv.setTextColor(context.getResources().getColor(com.module.base.R.color.k1_set_text));
                        holder.electricity_iv.setImageResource(R.drawable.k1_a_battery02);
                    }else if(battery > 80){
                        holder.electricity_tv.setTextColor(context.getResources().getColor(R.color.smasnos_cancel_color));
                        holder.name_tv.setTextColor(context.getResources().getColor(com.module.base.R.color.k1_set_text));
                        holder.electricity_iv.setImageResource(R.drawable.k1_a_battery01);
                    }
                }
            }
        }else {
            // Any status other than "0" dims the row, hides the battery and door state, and uses
            // the offline background.
            holder.electricity_off_tv.setVisibility(View.VISIBLE);
            holder.electricity_tv.setVisibility(View.GONE);
            holder.name_tv.setTextColor(context.getResources().getColor(R.color.smasnos_cancel_color));

            holder.next_icon.setVisibility(View.INVISIBLE);
            holder.ac_icon.setAlpha(0.5f);
            holder.electricity_iv.setVisibility(View.GONE);
            holder.access_door_state_tv.setVisibility(View.GONE);
            holder.custom_rl.setBackgroundColor(context.getResources().getColor(R.color.offline));
            // While offline, a battery value of 255 or more turns the name the open colour;
            // smaller values keep the dimmed colour.
            if(battery != null){
                if(battery >= 255){
                    holder.name_tv.setTextColor(context.getResources().getColor(R.color.access_door_open));
                }else{
                    holder.name_tv.setTextColor(context.getResources().getColor(R.color.smasnos_cancel_color));
                }
            }
        }
        // The icon tap sends this bind's positions to the fragment's pick callback.
        holder.ac_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                k1AccessoriesListFragment.onPickCallBack(groupPosition, childPosition);
            }
        });
        return convertView;
    }
    /**
     * Brings the swipe layout into line with entity.isOpen, because the view may last have shown
     * another entity, then records open and close events back onto that same entity so the state
     * follows the data.
     */
    private void render(ChildViewHolder holder, final K1DeviceListCache entity, final int groupPosition, final int childPosition, final View convertView, final ViewGroup parent) {
        if (entity.isOpen) {
            holder.swipeLayout.smoothOpen(false);
        } else {
            holder.swipeLayout.smoothClose(false);
        }

        // A listener is added on each bind, with the entity and positions of this bind captured by
        // the callbacks.
        holder.swipeLayout.addListener(new SwipeDragLayout.SwipeListener() {
            @Override public void onStartOpen(SwipeDragLayout layout) {
            }

            @Override public void onOpened(SwipeDragLayout layout) {

                entity.isOpen = true;
            }

            @Override public void onStartClose(SwipeDragLayout layout) {
            }

            @Override public void onClosed(SwipeDragLayout layout) {
                entity.isOpen = false;
            }

            @Override public void onUpdate(SwipeDragLayout layout, float offset) {

            }


            @Override public void onCancel(SwipeDragLayout layout) {
            }

            // Forwards the swipe layout's click only when a listener is set, casting parent to
            // ExpandableListView, so the adapter must be attached to one; the id passed is the
            // combined child id.
            @Override public void onClick(SwipeDragLayout layout) {
                if (mOnSwipeChildClickListener != null) {
                    mOnSwipeChildClickListener.onChildClick((ExpandableListView) parent, convertView,groupPosition ,childPosition,
                            getCombinedChildId(groupPosition, childPosition));
                }
            }

            // Long clicks follow the same path as clicks, into onChildLongClick.
            @Override public void onLongClick(SwipeDragLayout layout) {
                if (mOnSwipeChildClickListener != null) {
                    mOnSwipeChildClickListener.onChildLongClick((ExpandableListView) parent, convertView, groupPosition ,childPosition,
                            getCombinedChildId(groupPosition, childPosition));
                }
            }
        });

        // The star and trash listeners set here do nothing; getChildView sets the trash listener
        // again after this call.
        holder.iv_star.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
            }
        });
        holder.iv_trash.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
            }
        });
    }
    /**
     * Shows a short Toast with the given text in the adapter's context.
     */
    private void toast(String strings) {
        Toast.makeText(context, strings, Toast.LENGTH_SHORT).show();
    }

    private OnSwipeChildClickListener mOnSwipeChildClickListener;

    /**
     * A null listener is allowed; the swipe click and long-click handlers then do nothing.
     */
    public void setOnSwipeChildClickListener(OnSwipeChildClickListener mOnSwipeChildClickListener) {
        this.mOnSwipeChildClickListener = mOnSwipeChildClickListener;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the views of one group row; it is stored in the row's tag so a recycled row skips its
     * lookups.
     */
    static class GroupViewHolder {
        private TextView name_tv;
        private TextView count_tv;
        private ImageView directionIcon;
        private RelativeLayout GroupLayout;

    }
    /**
     * Caches the views of one child row, including the swipe layout and the star and trash icons
     * on it; it is stored in the row's tag.
     */
    static class ChildViewHolder {
        private TextView name_tv;
        private TextView electricity_tv;
        private TextView electricity_off_tv;
        private TextView access_door_state_tv;
        private ImageView ac_icon;
        public SwipeDragLayout swipeLayout;
        public ImageView iv_star;
        public ImageView iv_trash;
        private ImageView electricity_iv;
        private ImageView next_icon;
        private RelativeLayout custom_rl;
        public LinearLayout sample_llt;
    }

    /**
     * Receives clicks and long clicks raised by a child row's swipe layout, along with the row
     * view, its positions and its combined id.
     */
    public interface OnSwipeChildClickListener {

        boolean onChildClick(ExpandableListView parent, View v,  int groupPosition, int childPosition, long id);

        boolean onChildLongClick(ExpandableListView parent, View v,  int groupPosition, int childPosition, long id);
    }


}
