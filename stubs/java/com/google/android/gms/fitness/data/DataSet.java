// Stand-in for Google Fit's DataSet: the data points of one data source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> points = new ArrayList<>();

    private DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    public static DataSet create(DataSource source) {
        return new DataSet(source.getDataType());
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataType);
    }

    /**
     * Adds without checks; Google Fit's add throws for an invalid point.
     */
    public void add(DataPoint point) {
        points.add(point);
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }
}
