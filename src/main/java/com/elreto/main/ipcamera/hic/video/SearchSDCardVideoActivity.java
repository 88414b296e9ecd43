/*
 * Lets the user pick one day plus a start and end time of day, and returns both as epoch
 * milliseconds to the activity that started it for a result. onCreate preselects today from
 * midnight to the current minute. onSearchClicked combines the chosen date with each picker
 * through timeOf, then finishes with RESULT_OK.
 */
package com.elreto.main.ipcamera.hic.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sdaj.smarthic.app.R;

import java.util.Calendar;

/**
 * 选择搜索录像的日期与起止时间，返回 "data" Bundle（START TIME / END TIME，毫秒）
 */
public class SearchSDCardVideoActivity extends Activity {
    private DatePicker mDate;
    private TimePicker mStart;
    private TimePicker mEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sdcard_video);
        mDate = (DatePicker) findViewById(R.id.search_date);
        mStart = (TimePicker) findViewById(R.id.search_start);
        mEnd = (TimePicker) findViewById(R.id.search_end);
        mStart.setIs24HourView(true);
        mEnd.setIs24HourView(true);
        // 默认：今天 0 点到现在
        Calendar now = Calendar.getInstance();
        mDate.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        mStart.setCurrentHour(0);
        mStart.setCurrentMinute(0);
        mEnd.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        mEnd.setCurrentMinute(now.get(Calendar.MINUTE));
    }

    /**
     * Calendar.getInstance starts from the current instant in the default time zone. The set call
     * then overwrites the date with the date picker's day and the time with this picker's hour and
     * minute, with seconds set to 0.
     */
    private long timeOf(TimePicker time) {
        Calendar cal = Calendar.getInstance();
        cal.set(mDate.getYear(), mDate.getMonth(), mDate.getDayOfMonth(),
                time.getCurrentHour(), time.getCurrentMinute(), 0);
        // Without this line the result would keep the current millisecond from getInstance. With
        // it, picking 08:30 yields exactly 08:30:00.000.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Both values go into one nested Bundle under the "data" extra, so the caller reads them
     * through getBundleExtra("data").
     */
    public void onSearchClicked(View view) {
        Bundle bundle = new Bundle();
        bundle.putLong("START TIME", timeOf(mStart));
        bundle.putLong("END TIME", timeOf(mEnd));
        setResult(RESULT_OK, new Intent().putExtra("data", bundle));
        finish();
    }
}
