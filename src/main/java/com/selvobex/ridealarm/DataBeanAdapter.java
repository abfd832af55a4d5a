/*
 * Shows a list of DataBean alarms in a RecyclerView and lets each row's checkbox turn its alarm on
 * or off. onCreateViewHolder inflates the row layout given to the constructor. ViewHolder finds
 * its views and routes row clicks, checkbox clicks and context menu requests to itself.
 * onBindViewHolder copies one bean into those views and tags the checkbox with that bean. A
 * checkbox click finds the database id for the row position, then either schedules through
 * SetAlarm or cancels through cancelAlarm, and records the new state with
 * RideAlarmDBAdapter.updateRow.
 */
package com.selvobex.ridealarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DataBeanAdapter extends RecyclerView.Adapter<DataBeanAdapter.ViewHolder> {
    RideAlarmDBAdapter dBHelper;
    private List<DataBean> items;
    private int itemLayout;

/**
 * Leaves items null, so only getColor and cancelAlarm work on such an instance. ViewHolder.onClick
 * creates one just to call cancelAlarm.
 */
public DataBeanAdapter(){}
    /**
     * Keeps the given list itself, so delete changes the caller's list too.
     */
    public DataBeanAdapter(List<DataBean> items, int itemLayout){
        Log.i("BAS", "DataBeanAdapter method being called");
        this.items = items;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("BAS", "onCreateViewHolder running");
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        // Passing parent still lets the layout's size parameters apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener{
            public TextView alarmType;
            public TextView hour;
            public TextView min;
            public TextView ampm;
            public TextView sun;
            public TextView mon;
            public TextView tues;
            public TextView wed;
            public TextView thurs;
            public TextView fri;
            public TextView sat;
            public TextView dest;
            public TextView start;
            public LinearLayout row;
            public CheckBox checkBox;



            public ViewHolder(View itemView) {

                super(itemView);
                Log.i("BAS", "ViewHolder running");
                alarmType = (TextView) itemView.findViewById(R.id.alarmType);
                hour = (TextView) itemView.findViewById(R.id.hour);
                min = (TextView) itemView.findViewById(R.id.min);
                ampm = (TextView) itemView.findViewById(R.id.ampm);
                sun = (TextView) itemView.findViewById(R.id.sun);
                mon = (TextView) itemView.findViewById(R.id.mon);
                tues = (TextView) itemView.findViewById(R.id.tues);
                wed = (TextView) itemView.findViewById(R.id.weds);
                thurs = (TextView) itemView.findViewById(R.id.thurs);
                fri = (TextView) itemView.findViewById(R.id.fri);
                sat = (TextView) itemView.findViewById(R.id.sat);
                dest = (TextView) itemView.findViewById(R.id.dest);
                start = (TextView) itemView.findViewById(R.id.start);
                row = (LinearLayout) itemView.findViewById(R.id.entireRow);

                // The row (for long-press menus and taps) and the checkbox all report to this
                // holder. onClick tells them apart by comparing the view with checkBox.
                itemView.setOnCreateContextMenuListener(this);
                itemView.setOnClickListener(this);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                checkBox.setOnClickListener(this);
                Log.i("BAS", "TESTING ID" + getItemId());

            }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            Log.i("BAS", "onCreateContextMenu  in DataBeanAdapter called");

            // Both items are in group 2, with id 1 for delete and id 2 for edit. Each uses the
            // row's adapter position as its order, so a menu handler can read the position back
            // from the selected item.
            menu.setHeaderTitle(MainActivity.getContext().getString(R.string.select));
            menu.add(2, 1, this.getAdapterPosition(), MainActivity.getContext().getString(R.string.delete));
            menu.add(2, 2, this.getAdapterPosition(), MainActivity.getContext().getString(R.string.edit));

        }

        @Override
        public void onClick(View v) {
            if(v == checkBox){
                int row = this.getAdapterPosition();
                RideAlarmDBAdapter dbAdapter = new RideAlarmDBAdapter(MainActivity.getContext());
                // getSQLID maps the list position to the stored row id that scheduling, cancelling
                // and updateRow all key on.
                long id = dbAdapter.getSQLID(row);
                // The row's bean, tagged on bind, keeps the new state for the next bind.
                ((DataBean) checkBox.getTag()).onOff = checkBox.isChecked();
                if(checkBox.isChecked()){
                    Log.i("BAS", "Checkbox checked ON row" + row);
                    SetAlarm setAlarm = new SetAlarm();
                    setAlarm.setAlarm(id);
                    RideAlarmDBAdapter rideAlarmDBAdapter = new RideAlarmDBAdapter(MainActivity.getContext());
                    rideAlarmDBAdapter.updateRow(id, true);

                }else{
                    Log.i("BAS", "Checkbox checked OFF in row " + row);
                    DataBeanAdapter dataBeanAdapter = new DataBeanAdapter();
                    dataBeanAdapter.cancelAlarm(id);
                    RideAlarmDBAdapter rideAlarmDBAdapter = new RideAlarmDBAdapter(MainActivity.getContext());
                    rideAlarmDBAdapter.updateRow(id, false);
                }
            }else{
                Log.i("BAS", "onClick called from position " + this.getAdapterPosition());

            }
        }
    }

    /**
     * Active days show in white and inactive ones in black.
     */
    public int getColor(boolean day){
        int color = Color.BLACK;
        if(day){
            color = Color.WHITE;
        }
        return color;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Log.i("BAS", "onBindViewHolder being called");
        DataBean item = items.get(position);
        holder.alarmType.setText(item.getAlarmType());
        // getDisplayHour may rewrite the bean's stored hour when it converts to 12-hour form.
        holder.hour.setText("" + item.getDisplayHour());
        holder.min.setText(item.getDisplayMin());
        holder.ampm.setText(item.getAmPm());
        holder.sun.setTextColor(getColor(item.getSun()));
        holder.mon.setTextColor(getColor(item.getMon()));
        holder.tues.setTextColor(getColor(item.getTues()));
        holder.wed.setTextColor(getColor(item.getWed()));
        holder.thurs.setTextColor(getColor(item.getThurs()));
        holder.fri.setTextColor(getColor(item.getFri()));
        holder.sat.setTextColor(getColor(item.getSat()));

        // The checkbox state is set from the bean on every bind, because a recycled holder still
        // shows the state of the row it displayed before.
        holder.checkBox.setChecked(item.getOnOff());
        holder.checkBox.setTag(item);

            Log.i("BAS","ACTUAL SQLite ID is " + item.getID());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Removes the row from the list and animates it out. It does not touch the database or cancel
     * any alarm.
     */
    public void delete(int position) {
        Log.i("BAS", "DO I REALLY NEED THIS?????????????");
        items.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Cancels every PendingIntent this alarm may have: one activity intent for AlarmRec, then, in
     * the loop, FirstCheck, PreSetAlarm and MapAlarm. Each is looked up with the row id as the
     * request code, which must match the code used when it was created.
     */
    public void cancelAlarm(long id) {
        Context context = MainActivity.getContext();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmRec.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        {
            // FLAG_NO_CREATE yields null when no such alarm exists; the resulting error is caught below
            try {

                PendingIntent pIntent = PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.set(AlarmManager.RTC_WAKEUP, 0, pIntent);
                alarmMgr.cancel(pIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("BAS", "Caught error trying to delete a null alarm..");
            }
        }
        // x runs from 1 to 4: 1 and 2 both build the FirstCheck intent, 3 builds PreSetAlarm and 4
        // builds MapAlarm. The try sits inside the loop, so a missing PendingIntent for one kind
        // skips only that kind and the others are still cancelled.
        for (int x = 1; x < 5; x++) {

            try {


                AlarmManager alarmMgr2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent2;

            if (x == 1 || x == 2) {
                intent2 = new Intent(context, FirstCheck.class);
            } else if (x == 3) {
                intent2 = new Intent(context, PreSetAlarm.class);

            } else {
                intent2 = new Intent(context, MapAlarm.class);

            }

            PendingIntent pIntent2;
            // x from 1 to 3 looks up service PendingIntents and x = 4 looks up an activity one.
            // The lookup must use the same kind as the one that created the PendingIntent, or no
            // match is found.
            if (x < 4) {
                pIntent2 = PendingIntent.getService(context, (int) id, intent2, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pIntent2 = PendingIntent.getActivity(context, (int) id, intent2, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            alarmMgr2.set(AlarmManager.RTC_WAKEUP, 0, pIntent2);
            alarmMgr2.cancel(pIntent2);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("BAS", "Caught error trying to delete a null alarm..");
        }
    }
}
}
