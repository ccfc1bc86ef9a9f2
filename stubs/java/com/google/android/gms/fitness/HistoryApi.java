// Stand-in for Google Fit's History API. It keeps, for the life of the process, every data point
// inserted with insertData (the way for the app and tests to record steps), and answers from them:
// readDailyTotal sums the steps of the points ending today; readData cuts the requested time range
// into buckets of the requested length, each holding one aggregate point (the steps of the points
// ending in it, spanning their times) or nothing when none end in it. The client is not used.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryApi {
    private static final TimeUnit MS = TimeUnit.MILLISECONDS;
    private static final List<DataPoint> points = new ArrayList<>();

    HistoryApi() {
    }

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        synchronized (points) {
            points.addAll(dataSet.getDataPoints());
        }
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new PendingResult<>(new DailyTotalResult(new Status(0),
                aggregate(dataType, c.getTimeInMillis(), Long.MAX_VALUE)));
    }

    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        List<Bucket> buckets = new ArrayList<>();
        long step = request.getBucketDuration(MS);
        long end = request.getEndTime(MS);
        for (long t = request.getStartTime(MS); step > 0 && t < end; t += step) {
            List<DataSet> sets = new ArrayList<>();
            sets.add(aggregate(request.getAggregatedDataType(), t, Math.min(t + step, end)));
            buckets.add(new Bucket(sets));
        }
        return new PendingResult<>(new DataReadResult(buckets));
    }

    // The steps of the points that end in [from, to), as one point of the given type.
    private static DataSet aggregate(DataType type, long from, long to) {
        DataSet set = DataSet.create(new DataSource.Builder().setDataType(type).build());
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        int steps = 0;
        synchronized (points) {
            for (DataPoint p : points) {
                long e = p.getEndTime(MS);
                if (e < from || e >= to || !p.getDataType().getFields().contains(Field.FIELD_STEPS)) continue;
                steps += p.getValue(Field.FIELD_STEPS).asInt();
                first = Math.min(first, p.getStartTime(MS));
                last = Math.max(last, e);
            }
        }
        if (last != Long.MIN_VALUE) {
            DataPoint p = set.createDataPoint().setTimeInterval(first, last, MS);
            p.getValue(Field.FIELD_STEPS).setInt(steps);
            set.add(p);
        }
        return set;
    }
}
