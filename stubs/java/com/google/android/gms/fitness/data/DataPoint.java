// Stand-in for Google Fit's DataPoint: a time interval and a value per field. Its timestamp is its end time.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final Map<Field, Value> values = new HashMap<>();
    private long start, end;

    DataPoint(DataType dataType) {
        this.dataType = dataType;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit unit) {
        start = unit.toMillis(startTime);
        end = unit.toMillis(endTime);
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Makes a Value for any field on first use, whereas Google Fit throws for a field outside the
     * point's data type.
     */
    public Value getValue(Field field) {
        Value v = values.get(field);
        if (v == null) values.put(field, v = new Value());
        return v;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(start, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(end, TimeUnit.MILLISECONDS);
    }

    public long getTimestamp(TimeUnit unit) {
        return getEndTime(unit);
    }

    @Override
    public String toString() {
        return "DataPoint{" + dataType + " " + start + "-" + end + " " + values + "}";
    }
}
